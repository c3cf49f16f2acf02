/*
 * Cuts by time, frame by frame, so that VBR files cut right: a thread writes the frames that start
 * from startSeconds up to endSeconds into the source's name + "x" beside it, which then takes
 * outputName and is listed. The gauge of MP3Tools.cutScreen follows the seconds reached.
 */
import java.io.IOException;
import java.io.OutputStream;

public class VbrCutter implements Runnable {

    /**
     * Set by MP3Tools just after cut returns; the thread waits for it once the copy is done.
     */
    public volatile String outputName;
    FileHandler source;
    private FileHandler temp;
    int cutLimit;
    private int startSeconds;
    private int endSeconds;

    public void cut(String path, int startSeconds, int endSeconds, int cutLimit) {
        this.startSeconds = startSeconds;
        this.endSeconds = endSeconds;
        start(path, cutLimit);
    }

    void start(String path, int cutLimit) {
        this.cutLimit = cutLimit;
        source = new FileHandler(path);
        temp = new FileHandler(path + "x");
        new Thread(this).start();
    }

    public void run() {
        try {
            write(temp.openOutput());
            source.close();
            while (outputName == null) {
                Thread.sleep(50);
            }
            temp.finish(outputName);
        } catch (Exception ex) {
            System.out.println("" + ex);
        }
        close();
    }

    /**
     * Writes the cut to out.
     */
    void write(OutputStream out) throws IOException {
        Mp3Info frames = new Mp3Info();
        frames.open(source.openInput(), cutLimit);
        // Samples before the current frame, so its start is samples / sampleRate seconds.
        long samples = 0;
        int at;
        while ((at = frames.next()) >= 0 && samples < endSeconds * (long) frames.sampleRate) {
            if (samples >= startSeconds * (long) frames.sampleRate) {
                out.write(frames.buf, at, frames.frameLength);
            }
            samples += frames.samples;
            MP3Tools.cutScreen.gauge.setValue((int) (samples / frames.sampleRate));
        }
    }

    /**
     * Stops an unfinished cut, leaving its temporary file, and releases the connections.
     */
    public void close() {
        source.close();
        temp.close();
    }
}
