/*
 * The screen of an opened file, titled with its bare name: load shows the file's size, and prepare
 * finds the default span of the cut form, the whole audio, by walking its frames.
 */
import java.io.IOException;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class Cutter extends Form {

    public int startSeconds;
    public int endSeconds;
    private FileHandler file;

    /**
     * profile is the settings' phone model; nothing here differs by it.
     */
    public Cutter(byte profile, String name) {
        super(name);
    }

    /**
     * Throws when the file can't be opened.
     */
    public void load(String path) throws IOException {
        file = new FileHandler(path);
        file.openInput();
        append(new StringItem("Ukuran:", (file.size() / 1024) + " kb"));
    }

    /**
     * endSeconds is the sum of the frames' lengths, right for VBR files too; 0 when none is found.
     */
    public void prepare() {
        startSeconds = 0;
        endSeconds = 0;
        Mp3Info frames = new Mp3Info();
        long samples = 0;
        try {
            frames.open(file.openInput(), Mp3Info.BLOCK);
            while (frames.next() >= 0) {
                samples += frames.samples;
                endSeconds = (int) (samples / frames.sampleRate);
            }
        } catch (Exception ex) {
            System.out.println("" + ex);
        }
    }

    public void close() {
        if (file != null) {
            file.close();
        }
    }
}
