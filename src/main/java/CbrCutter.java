/*
 * Cuts a constant-bitrate file by bytes: VbrCutter's thread, temporary file and outputName, with a
 * plain copy of the byte span that MP3Tools worked out from the seconds and kbps.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CbrCutter extends VbrCutter {

    private long from;
    private long length;

    /**
     * from and length are in bytes, and so is the gauge. profile is the settings' phone model;
     * nothing here differs by it.
     */
    public void cut(String path, int from, int length, int cutLimit, byte profile) {
        this.from = from;
        this.length = length;
        start(path, cutLimit);
    }

    void write(OutputStream out) throws IOException {
        InputStream in = source.openInput();
        in.skip(from);
        FileHandler.copy(in, out, length, cutLimit, MP3Tools.cutScreen.gauge);
    }
}
