/*
 * Runs the real MP3Tools in MicroEmulator's headless runtime, the phone's storage in a temporary
 * folder with drives a/ and c/, and presses the commands of the screen shown, as a user would.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public abstract class PhoneTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();
    protected File drives;
    protected MP3Tools midlet;

    @Before
    public void startPhone() throws Exception {
        System.setProperty("user.home", home.getRoot().getPath());
        drives = new File(home.getRoot(), ".microemulator/filesystem");
        assertTrue(new File(drives, "a/mobile/audio").mkdirs() && new File(drives, "c/mobile/audio").mkdirs());
    }

    /** Starts a new MP3Tools and waits for its drive list. */
    protected void launch() {
        MP3Tools.mainList = null;
        Headless.main(new String[] {"--impl", "org.microemu.cldc.file.FileSystem", "--appclassloader", "system", "--rms", "file", "MP3Tools"});
        midlet = (MP3Tools) MIDletBridge.getCurrentMIDlet();
        await(() -> MP3Tools.mainList != null && shown() == MP3Tools.mainList);
    }

    protected static Displayable shown() {
        return MP3Tools.display.getCurrent();
    }

    protected static void await(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ex) {
                throw new RuntimeException(ex);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Presses the command of that label on the screen shown, which hands it to its listener. */
    protected void press(String label) {
        Displayable screen = shown();
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        for (Object ui : display.getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                display.commandAction(command, screen);
                return;
            }
        }
        fail("no " + label + " on " + screen.getTitle());
    }

    /** Dismisses the alert shown, back to the file list. */
    protected void dismiss() {
        press("OK");
        await(() -> shown() == MP3Tools.mainList);
    }

    /** Selects the row of that text in the list shown and presses label. */
    protected void press(String label, String row) {
        List list = (List) shown();
        list.setSelectedIndex(indexOf(list, row), true);
        press(label);
    }

    protected static int indexOf(List list, String row) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getString(i).equals(row)) {
                return i;
            }
        }
        return -1;
    }

    /** The text of item i of the form shown. */
    protected static String field(int i) {
        Item item = ((Form) shown()).get(i);
        return item instanceof TextField ? ((TextField) item).getString() : ((StringItem) item).getText();
    }

    protected static void type(int i, String text) {
        ((TextField) ((Form) shown()).get(i)).setString(text);
    }

    /** Waits for the worker behind the progress screen to fill its gauge and rename its temporary file. */
    protected void awaitDone(String temporary) {
        await(() -> MP3Tools.cutScreen.gauge.getValue() == MP3Tools.cutScreen.gauge.getMaxValue() && !file(temporary).exists());
    }

    /** An MPEG 1 Layer III frame at 48000 Hz, joint stereo: 1152 samples (24 ms) of 3 * kbps bytes. */
    protected static byte[] frame(int kbps, int mark) {
        byte[] frame = new byte[3 * kbps];
        Arrays.fill(frame, (byte) mark);
        int index = Arrays.asList(32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320).indexOf(kbps) + 1;
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) (index << 4 | 1 << 2);
        frame[3] = 0x40;
        return frame;
    }

    /** Frames of those bitrates, each marked with its number. */
    protected static byte[] audio(int... kbps) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < kbps.length; i++) {
            out.write(frame(kbps[i], i % 100), 0, 3 * kbps[i]);
        }
        return out.toByteArray();
    }

    /** Opens the folders from the drive list, e.g. "/c/", "mobile/", "audio/". */
    protected void browse(String... folders) {
        for (String folder : folders) {
            press("Buka", folder);
            await(() -> shown() == MP3Tools.mainList && MP3Tools.mainList.getTitle().endsWith(folder));
        }
    }

    protected File file(String path) {
        return new File(drives, path);
    }

    protected File write(String path, byte[] bytes) throws IOException {
        File file = file(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    protected byte[] read(String path) throws IOException {
        return Files.readAllBytes(file(path).toPath());
    }
}
