/*
 * The "Pilihan File" entries: delete, rename, inspect, move and clearing the tone databases.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FileOptionsTest extends PhoneTest {

    /**
     * Selects the row, presses "Pilihan File", then waits for the option list before picking the
     * entry, because press reads the commands of whatever screen is shown at that moment.
     */
    private void option(String row, String entry) {
        press("Pilihan File", row);
        await(() -> "Pilihan File".equals(shown().getTitle()));
        press("Ok", entry);
    }

    @Test
    public void deleteAsksAndCancelKeepsTheFile() throws Exception {
        write("c/mobile/audio/song.mp3", audio(128));
        // The file inside makes "full/" a folder that is not empty, for the last part of this
        // test.
        write("c/mobile/audio/full/inside.mp3", audio(128));
        launch();
        browse("/c/", "mobile/", "audio/");
        option("song.mp3", "Hapus.");
        // "Hapus." first asks with an alert, and "Batal." on it goes back to the list and leaves
        // the file in place.
        await(() -> shown() instanceof Alert);
        press("Batal.");
        await(() -> shown() == MP3Tools.mainList);
        assertTrue(file("c/mobile/audio/song.mp3").exists());

        option("song.mp3", "Hapus.");
        await(() -> shown() instanceof Alert);
        press("Hapus.");
        await(() -> shown() == MP3Tools.mainList);
        assertFalse(file("c/mobile/audio/song.mp3").exists());
        // A result of -1 shows the row itself was taken out of the list, not just the file from
        // the drive.
        assertEquals(-1, indexOf(MP3Tools.mainList, "song.mp3"));

        // A folder that is not empty can't be deleted: the alert stays up to say so.
        option("full/", "Hapus.");
        await(() -> shown() instanceof Alert);
        // Holding the question alert lets the wait below tell the second alert apart from it.
        Alert question = (Alert) shown();
        press("Hapus.");
        await(() -> shown() instanceof Alert && shown() != question);
        // After the pause the second alert must still be shown, so it is not a screen that passes
        // on its own.
        Thread.sleep(300);
        assertTrue(shown() instanceof Alert && shown() != question);
        assertTrue(file("c/mobile/audio/full/inside.mp3").exists());
    }

    @Test
    public void renameReplacesTheRowAndATakenNameIsRefused() throws Exception {
        write("c/mobile/audio/song.mp3", audio(128));
        write("c/mobile/audio/taken.mp3", audio(64));
        launch();
        browse("/c/", "mobile/", "audio/");
        option("song.mp3", "Rename");
        await(() -> shown() instanceof TextBox);
        ((TextBox) shown()).setString("taken.mp3");
        press("Ok");
        await(() -> shown() instanceof Alert);
        // The two files hold frames of different sizes (384 and 192 bytes), so these checks would
        // fail if either one had been overwritten.
        assertArrayEquals(audio(128), read("c/mobile/audio/song.mp3"));
        assertArrayEquals(audio(64), read("c/mobile/audio/taken.mp3"));
        dismiss();

        option("song.mp3", "Rename");
        await(() -> shown() instanceof TextBox);
        ((TextBox) shown()).setString("new.mp3");
        press("Ok");
        await(() -> shown() == MP3Tools.mainList);
        assertArrayEquals(audio(128), read("c/mobile/audio/new.mp3"));
        assertFalse(file("c/mobile/audio/song.mp3").exists());
        // The renamed row stays selected under its new text.
        assertEquals("new.mp3", MP3Tools.mainList.getString(MP3Tools.mainList.getSelectedIndex()));
    }

    @Test
    public void inspectShowsTheFirstFrameAndTheSize() throws Exception {
        // Tag header of version 3 that declares 20 bytes after its 10-byte header, so the audio
        // starts at byte 30 and bytes 10 to 29 stay zero.
        byte[] tag = {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 20};
        byte[] audio = audio(128, 128, 128);
        byte[] file = new byte[30 + audio.length];
        System.arraycopy(tag, 0, file, 0, 10);
        System.arraycopy(audio, 0, file, 30, audio.length);
        write("c/mobile/audio/song.mp3", file);
        launch();
        browse("/c/", "mobile/", "audio/");
        option("song.mp3", "Memeriksa.");
        await(() -> shown() instanceof Form);
        // These four fields come from the first frame header, which frame() writes as 128 kbps,
        // MPEG 1, Layer III and joint stereo.
        assertEquals("128 kbps", field(0));
        assertEquals("MPEG 1", field(1));
        assertEquals("Layer III", field(2));
        assertEquals("Joint stereo", field(3));
        // The size is the whole file, tag included, in whole kilobytes: 30 + 3 * 384 = 1182 bytes,
        // and 1182 / 1024 gives "1 kb".
        assertEquals(file.length / 1024 + " kb", field(4));
    }

    @Test
    public void moveToAMissingFolderKeepsTheFileAndAMoveCopiesIt() throws Exception {
        write("a/mobile/audio/song.mp3", audio(128, 64, 128));
        // startPhone made this folder empty, so deleting it succeeds and the move below has no
        // target.
        assertTrue(file("c/mobile/audio").delete());
        launch();
        browse("/a/", "mobile/", "audio/");
        option("song.mp3", "Simpan> /c/mobile/audio");
        await(() -> shown() instanceof Alert);
        assertTrue(file("a/mobile/audio/song.mp3").exists());
        dismiss();

        // With the folder made again, the same entry now moves the file.
        assertTrue(file("c/mobile/audio").mkdir());
        option("song.mp3", "Simpan> /c/mobile/audio");
        // A move that succeeds leaves the option list up.
        press("Back");
        await(() -> shown() == MP3Tools.mainList);
        assertEquals(-1, indexOf(MP3Tools.mainList, "song.mp3"));
        // Frames of mixed sizes make the byte check show the whole file arrived in order.
        assertArrayEquals(audio(128, 64, 128), read("c/mobile/audio/song.mp3"));
        assertFalse(file("a/mobile/audio/song.mp3").exists());
    }

    @Test
    public void theToneDatabasesAreCleared() throws Exception {
        // The databases sit on drive a while drive c is browsed, so the entry clears them whatever
        // folder is open.
        write("a/mobile/audio/MyToneDB.db", new byte[10]);
        write("a/mobile/audio/TempToneDB.db", new byte[10]);
        write("c/mobile/audio/song.mp3", audio(128));
        launch();
        browse("/c/", "mobile/", "audio/");
        // The entry is reached from a file's options, yet the selected song must survive.
        option("song.mp3", "Hapus, ''MyToneDB.db'' dan ''TempToneDB.db''");
        await(() -> shown() == MP3Tools.mainList);
        assertFalse(file("a/mobile/audio/MyToneDB.db").exists());
        assertFalse(file("a/mobile/audio/TempToneDB.db").exists());
        assertTrue(file("c/mobile/audio/song.mp3").exists());
    }
}
