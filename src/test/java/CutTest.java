/*
 * Opening a file, the cut form, and VBR and CBR cuts.
 */
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CutTest extends PhoneTest {

    /** 150 frames of 24 ms, 3.6 seconds, alternating 128 and 64 kbps. */
    private static final int[] VBR = new int[150];

    static {
        // Even frames are 128 kbps and odd ones 64 kbps; at 1152 samples and 48000 Hz each frame
        // lasts 24 ms, so 150 frames give 3.6 s.
        for (int i = 0; i < VBR.length; i++) {
            VBR[i] = i % 2 == 0 ? 128 : 64;
        }
    }

    /**
     * Opens name with "Buka", waits for its Cutter, then presses "Potong!" and waits for a Form
     * that is not the Cutter, which is the cut form.
     */
    private void openCutForm(String name) {
        press("Buka", name);
        await(() -> shown() instanceof Cutter && name.equals(shown().getTitle()));
        press("Potong!");
        await(() -> shown() instanceof Form && !(shown() instanceof Cutter));
    }

    @Test
    public void openingShowsTheCutterAndAFileThatCantBeOpenedLeavesTheList() throws Exception {
        write("c/mobile/audio/song.mp3", audio(VBR));
        write("c/mobile/audio/gone.mp3", audio(128));
        launch();
        browse("/c/", "mobile/", "audio/");
        press("Buka", "song.mp3");
        await(() -> shown() instanceof Cutter && "song.mp3".equals(shown().getTitle()));
        press("Back");
        await(() -> shown() == MP3Tools.mainList);

        // The file is removed after the list was read, so load throws on "Buka" and the list must
        // still be shown 200 ms later.
        assertTrue(file("c/mobile/audio/gone.mp3").delete());
        press("Buka", "gone.mp3");
        Thread.sleep(200);
        assertTrue(shown() == MP3Tools.mainList);
    }

    @Test
    public void theCutFormShowsKbpsAndTheWholeLength() throws Exception {
        // An ID3v2 tag of 20 bytes before the frames is skipped.
        byte[] tag = {'I', 'D', '3', 3, 0, 0, 0, 0, 0, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // tagLength reads the synchsafe size 10 from bytes 6 to 9 and adds the 10-byte header, so
        // open starts the frame walk at byte 20.
        write("c/mobile/audio/song.mp3", join(tag, audio(VBR)));
        write("c/mobile/audio/short.mp3", audio(128));
        launch();
        browse("/c/", "mobile/", "audio/");
        openCutForm("song.mp3");
        assertTrue(((ChoiceGroup) ((Form) shown()).get(0)).isSelected(0));
        // The first frame is an even one, so the bitrate field shows 128.
        assertEquals("128", field(1));
        assertEquals("0", field(2));
        // Cutter.prepare sums 150 frames of 1152 samples, 172800 in all, and 172800 / 48000
        // truncates to 3.
        assertEquals("3", field(3));

        // "Potong!" on the file list fills the form from the selected file, not the one last opened.
        press("Back");
        await(() -> shown() == MP3Tools.mainList);
        press("Potong!", "short.mp3");
        // The end field changes to 0 once short.mp3's frames, under a second in all, are summed.
        await(() -> shown() instanceof Form && "0".equals(field(3)));
    }

    @Test
    public void aVbrCutKeepsTheFramesStartingInTheSpan() throws Exception {
        write("c/mobile/audio/song.mp3", audio(VBR));
        launch();
        browse("/c/", "mobile/", "audio/");
        openCutForm("song.mp3");
        type(2, "1");
        type(3, "3");
        press("Cut");
        awaitDone("c/mobile/audio/song.mp3x");
        // Frame k starts at 1152 * k samples of 48000 a second.
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        for (int k = 0; k < VBR.length; k++) {
            // Frame 42 starts at 48384 samples and frame 124 at 142848, while frame 125 starts at
            // exactly 144000, so frames 42 to 124 are kept.
            if (1152 * k >= 48000 && 1152 * k < 3 * 48000) {
                expected.write(frame(VBR[k], k % 100));
            }
        }
        assertArrayEquals(expected.toByteArray(), read("c/mobile/audio/song_cut.mp3"));
        // finish lists the new name right after the selected row, which is the source.
        assertEquals(indexOf(MP3Tools.mainList, "song.mp3") + 1, indexOf(MP3Tools.mainList, "song_cut.mp3"));
        press("Back");
        await(() -> shown() == MP3Tools.mainList);
    }

    @Test
    public void aCbrCutCopiesTheByteSpan() throws Exception {
        // Each 128 kbps frame at 48000 Hz is 1152 / 8 * 1000 * 128 / 48000 = 384 bytes, so 700
        // frames give 268800 bytes, well past the 48000 the cut needs.
        int[] cbr = new int[700];
        Arrays.fill(cbr, 128);
        byte[] audio = audio(cbr);
        write("c/mobile/audio/song.mp3", audio);
        launch();
        browse("/c/", "mobile/", "audio/");
        openCutForm("song.mp3");
        ((ChoiceGroup) ((Form) shown()).get(0)).setSelectedIndex(0, false);
        type(2, "1");
        type(3, "3");
        press("Cut");
        awaitDone("c/mobile/audio/song.mp3x");
        // 1 s at 128 kbps is 16000 bytes.
        assertArrayEquals(Arrays.copyOfRange(audio, 16000, 48000), read("c/mobile/audio/song_cut.mp3"));
        press("Back");
        await(() -> shown() == MP3Tools.mainList);
        assertTrue(indexOf(MP3Tools.mainList, "song_cut.mp3") > 0);
    }

    /**
     * Returns a's bytes followed by b's.
     */
    private static byte[] join(byte[] a, byte[] b) {
        byte[] joined = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, joined, a.length, b.length);
        return joined;
    }
}
