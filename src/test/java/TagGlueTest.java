/*
 * Editing and saving tags, and gluing files from the glue list.
 */
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TagGlueTest extends PhoneTest {

    /**
     * Three frames of 384, 192 and 384 bytes (960 in all), shared so a saved file can be checked
     * around the same audio.
     */
    private static final byte[] AUDIO = audio(128, 64, 128);

    /** An ID3v2.4 tag of three encodings, the audio, then an ID3v1 tag. */
    private void writeTaggedSong() throws Exception {
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        byte[] artist = "Añjali".getBytes("UTF-8");
        // Encoding 1 text: a little-endian byte order mark, "Ti" in UTF-16 and a two-byte
        // terminator.
        byte[] title = {(byte) 0xFF, (byte) 0xFE, 'T', 0, 'i', 0, 0, 0};
        // The size covers three 10-byte frame headers, one encoding byte each and the 'B' of the
        // album: 30 + 3 + 1 = 34, plus both texts.
        file.write(new byte[] {'I', 'D', '3', 4, 0, 0, 0, 0, 0, (byte) (34 + artist.length + title.length)});
        // Encoding byte 3 is UTF-8, so "Añjali" takes 7 bytes.
        file.write(new byte[] {'T', 'P', 'E', '1', 0, 0, 0, (byte) (1 + artist.length), 0, 0, 3});
        file.write(artist);
        file.write(new byte[] {'T', 'I', 'T', '2', 0, 0, 0, (byte) (1 + title.length), 0, 0, 1});
        file.write(title);
        // Encoding 0 album of one byte, 'B'.
        file.write(new byte[] {'T', 'A', 'L', 'B', 0, 0, 0, 2, 0, 0, 0, 'B'});
        file.write(AUDIO);
        // ID3v1 layout: "TAG", a 30-byte title from byte 3, the artist from byte 33 and the album
        // from byte 63; the title's trailing spaces are expected to be dropped when read.
        byte[] v1 = new byte[128];
        System.arraycopy("TAGOld title  ".getBytes(), 0, v1, 0, 14);
        System.arraycopy("Old artist".getBytes(), 0, v1, 33, 10);
        System.arraycopy("Old album".getBytes(), 0, v1, 63, 9);
        file.write(v1);
        write("c/mobile/audio/song.mp3", file.toByteArray());
        launch();
        browse("/c/", "mobile/", "audio/");
    }

    private void editTag() {
        press("Edit Tag", "song.mp3");
        await(() -> shown() instanceof Form);
    }

    /**
     * Values go artist, title, album for ID3v1 then ID3v2; the first three map to form items 1 to
     * 3 and the rest to items 5 to 7, skipping items 0 and 4.
     */
    private void assertFields(String... values) {
        for (int i = 0; i < 6; i++) {
            assertEquals(values[i], field(i < 3 ? 1 + i : 2 + i));
        }
    }

    @Test
    public void editTagReadsBothTagsAndItsCommandsClearAndCopy() throws Exception {
        writeTaggedSong();
        editTag();
        assertFields("Old artist", "Old title", "Old album", "Añjali", "Ti", "B");
        // These commands change only the form fields, so each step is checked right away without
        // saving.
        press("Hapus tag ID3v1.");
        assertFields("", "", "", "Añjali", "Ti", "B");
        press("ID3v2 -> ID3v1");
        assertFields("Añjali", "Ti", "B", "Añjali", "Ti", "B");
        press("Hapus tag ID3v2.");
        assertFields("Añjali", "Ti", "B", "", "", "");
        press("ID3v1 -> ID3v2");
        assertFields("Añjali", "Ti", "B", "Añjali", "Ti", "B");
    }

    @Test
    public void savedTagsReadBackAroundTheSameAudio() throws Exception {
        writeTaggedSong();
        editTag();
        press("Hapus tag ID3v1.");
        // Items 5 and 6 are the ID3v2 artist and title under the mapping above.
        type(5, "Ωmega");
        type(6, "New title");
        press("Terima");
        // Saving writes song.mp3x first; done means the gauge is full and that name is gone.
        awaitDone("c/mobile/audio/song.mp3x");
        byte[] saved = read("c/mobile/audio/song.mp3");
        // With ID3v1 cleared, nothing follows the audio, so the file must end with exactly AUDIO.
        assertArrayEquals(AUDIO, Arrays.copyOfRange(saved, saved.length - AUDIO.length, saved.length));
        press("Back");
        await(() -> shown() == MP3Tools.mainList);
        editTag();
        assertFields("", "", "", "Ωmega", "New title", "B");

        press("Hapus tag ID3v2.");
        type(1, "An artist");
        press("Terima");
        awaitDone("c/mobile/audio/song.mp3x");
        saved = read("c/mobile/audio/song.mp3");
        // With ID3v2 cleared, the file is the audio followed only by the 128-byte ID3v1 tag: 960 +
        // 128 = 1088 bytes.
        assertEquals(AUDIO.length + 128, saved.length);
        assertArrayEquals(AUDIO, Arrays.copyOf(saved, AUDIO.length));
        press("Back");
        await(() -> shown() == MP3Tools.mainList);
        editTag();
        assertFields("An artist", "", "", "", "", "");
    }

    @Test
    public void glueJoinsTheQueuedFilesInOrder() throws Exception {
        write("c/mobile/audio/a.mp3", audio(128));
        write("c/mobile/audio/b.mp3", audio(64, 64));
        launch();
        browse("/c/", "mobile/", "audio/");
        // b is queued before a, opposite to the list order, so the output shows the queue order is
        // kept.
        press("Tambahkan ke daftar", "b.mp3");
        press("Tambahkan ke daftar", "a.mp3");
        press("Ikutkan data.");
        await(() -> shown() instanceof List && shown() != MP3Tools.mainList);
        press("Ikut");
        awaitDone("c/mobile/audio/glue.mp3x");
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        joined.write(audio(64, 64));
        joined.write(audio(128));
        assertArrayEquals(joined.toByteArray(), read("c/mobile/audio/glue.mp3"));
        press("Back");
        await(() -> shown() == MP3Tools.mainList);
        assertTrue(indexOf(MP3Tools.mainList, "glue.mp3") >= 0);
    }

    @Test
    public void queueEntriesAreRemovedAndCleared() throws Exception {
        write("c/mobile/audio/a.mp3", audio(128));
        write("c/mobile/audio/b.mp3", audio(64));
        launch();
        browse("/c/", "mobile/", "audio/");
        press("Tambahkan ke daftar", "a.mp3");
        press("Tambahkan ke daftar", "b.mp3");
        press("Ikutkan data.");
        await(() -> shown() instanceof List && shown() != MP3Tools.mainList);
        List queue = (List) shown();
        assertEquals(2, queue.size());
        // Queue rows hold full paths, not the names shown in the file list.
        press("Buang dari data.", "/c/mobile/audio/a.mp3");
        assertEquals(1, queue.size());
        assertEquals("/c/mobile/audio/b.mp3", queue.getString(0));
        // "Buang data" empties the whole queue at once.
        press("Buang data");
        assertEquals(0, queue.size());
    }
}
