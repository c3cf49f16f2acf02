/*
 * Decodes MPEG audio frame headers. load reads the first frame of a file for the inspect and cut
 * screens; open and next walk all the frames of a stream for the cutters, past an ID3v2 tag at the
 * start, each call leaving the fields describing the frame it found.
 */
import java.io.IOException;
import java.io.InputStream;

public class Mp3Info {

    /**
     * The block size of load and of Cutter.prepare.
     */
    static final int BLOCK = 4096;
    /**
     * The longest frame: MPEG 2 Layer II at 160 kbps and 8000 Hz, with padding.
     */
    private static final int MAX_FRAME = 2881;
    /**
     * Rows: MPEG 1 Layer I, II, III, then MPEG 2 and 2.5 Layer I, and Layer II and III; the header
     * gives indexes 1 to 14.
     */
    private static final int[][] BITRATES = {
        {32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
        {32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
        {32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320},
        {32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
        {8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}};
    /**
     * MPEG 1's rates; MPEG 2 halves them and MPEG 2.5 quarters them.
     */
    private static final int[] SAMPLE_RATES = {44100, 48000, 32000};
    // Indexed by the header's bits; the fields' first values, set before any frame is found, give "".
    private static final String[] VERSIONS = {"MPEG 2.5", "", "MPEG 2", "MPEG 1"};
    private static final String[] LAYERS = {"", "Layer I", "Layer II", "Layer III"};
    private static final String[] CHANNELS = {"Stereo", "Joint stereo", "Dual channel", "Mono", ""};

    /**
     * In kbps; stays 0 when no frame is found.
     */
    public int bitrate;
    private int version = 1;
    private int layer;
    private int channelMode = 4;
    int sampleRate;
    /**
     * Samples in the frame, so its length in seconds is samples / sampleRate.
     */
    int samples;
    int frameLength;

    /**
     * The stream's bytes from pos to len; next returns a frame's offset in it.
     */
    byte[] buf;
    private int pos;
    private int len;
    private int block;
    private InputStream in;

    public void load(String path) {
        FileHandler file = new FileHandler(path);
        try {
            open(file.openInput(), BLOCK);
            next();
        } catch (Exception ex) {
        }
        file.close();
    }

    public String mpegVersion() {
        return VERSIONS[version];
    }

    public String mpegModel() {
        return LAYERS[layer];
    }

    public String channels() {
        return CHANNELS[channelMode];
    }

    /**
     * Starts a walk over the frames of in, read in blocks of block bytes, skipping an ID3v2 tag.
     */
    void open(InputStream in, int block) throws IOException {
        this.in = in;
        this.block = block;
        buf = new byte[block + MAX_FRAME];
        pos = 0;
        len = 0;
        fill(10);
        int tag = tagLength(buf);
        if (tag > len) {
            in.skip(tag - len);
            len = 0;
        } else {
            pos = tag;
        }
    }

    /**
     * Finds the next frame, skipping bytes that start none, and decodes its header; returns the
     * frame's offset in buf, or -1 at the end of the stream.
     */
    int next() throws IOException {
        while (fill(4)) {
            if (parse(buf, pos) && fill(frameLength)) {
                pos += frameLength;
                return pos - frameLength;
            }
            pos++;
        }
        return -1;
    }

    /**
     * Reads blocks until buf holds need bytes from pos, moving them to its start first; false when
     * the stream ends before.
     */
    private boolean fill(int need) throws IOException {
        if (len - pos >= need) {
            return true;
        }
        System.arraycopy(buf, pos, buf, 0, len - pos);
        len -= pos;
        pos = 0;
        while (len < need) {
            int n = in.read(buf, len, Math.min(block, buf.length - len));
            if (n < 0) {
                return false;
            }
            len += n;
        }
        return true;
    }

    /**
     * Sets the fields from the four header bytes at off, unless they are no valid header.
     */
    private boolean parse(byte[] b, int off) {
        int b1 = b[off + 1] & 0xFF;
        int b2 = b[off + 2] & 0xFF;
        int v = b1 >> 3 & 3;
        int l = 4 - (b1 >> 1 & 3);
        int rate = b2 >> 4;
        int s = b2 >> 2 & 3;
        if ((b[off] & 0xFF) != 0xFF || (b1 & 0xE0) != 0xE0 || v == 1 || l == 4 || rate == 0 || rate == 15 || s == 3) {
            return false;
        }
        version = v;
        layer = l;
        channelMode = (b[off + 3] & 0xFF) >> 6;
        bitrate = BITRATES[v == 3 ? l - 1 : (l == 1 ? 3 : 4)][rate - 1];
        sampleRate = SAMPLE_RATES[s] >> (v == 3 ? 0 : (v == 2 ? 1 : 2));
        samples = l == 1 ? 384 : (l == 3 && v != 3 ? 576 : 1152);
        int padding = b2 >> 1 & 1;
        frameLength = l == 1 ? (12000 * bitrate / sampleRate + padding) * 4
                : samples / 8 * 1000 * bitrate / sampleRate + padding;
        return true;
    }

    /**
     * The whole length of the ID3v2 tag whose 10-byte header starts b, or 0 when b starts none.
     */
    static int tagLength(byte[] b) {
        if (!new String(b, 0, 3).equals("ID3")) {
            return 0;
        }
        // A footer, flagged in the header, repeats the header's 10 bytes after the tag.
        return 10 + synchsafe(b, 6) + ((b[5] & 0x10) != 0 ? 10 : 0);
    }

    /**
     * A 28-bit number kept in the low seven bits of four bytes, as ID3v2 sizes are.
     */
    static int synchsafe(byte[] b, int off) {
        return (b[off] & 0x7F) << 21 | (b[off + 1] & 0x7F) << 14 | (b[off + 2] & 0x7F) << 7 | b[off + 3] & 0x7F;
    }
}
