/*
 * Reads and writes the artist, title and album of a file's ID3v1 tag (the 128 bytes at its end that
 * start "TAG") and of its ID3v2 tag (at its start: TPE1, TIT2 and TALB text frames). write rewrites
 * the file in a thread: an ID3v2.3 tag, the audio unchanged, then an ID3v1 tag.
 */
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TagEditor implements Runnable {

    private static final String[] FRAME_IDS = {"TPE1", "TIT2", "TALB"};

    public String artist1 = "";
    public String title1 = "";
    public String album1 = "";
    public String artist2 = "";
    public String title2 = "";
    public String album2 = "";
    private String path;
    private int cutLimit;
    private FileHandler file;
    private FileHandler temp;

    public void readId3v1(String path) {
        try {
            FileHandler source = new FileHandler(path);
            byte[] tag = id3v1(source, source.size());
            if (tag != null) {
                title1 = decode(tag, 3, 30, 0, "\0 ");
                artist1 = decode(tag, 33, 30, 0, "\0 ");
                album1 = decode(tag, 63, 30, 0, "\0 ");
            }
        } catch (Exception ex) {
            System.out.println("" + ex);
        }
    }

    /**
     * Reads an ID3v2.3 or 2.4 tag; what a damaged tag holds before the damage is kept.
     */
    public void readId3v2(String path) {
        FileHandler source = new FileHandler(path);
        try {
            byte[] header = source.read(0, 10);
            if (Mp3Info.tagLength(header) == 0 || header[3] < 3 || header[3] > 4) {
                return;
            }
            boolean v4 = header[3] == 4;
            byte[] tag = source.read(10, Mp3Info.synchsafe(header, 6));
            int pos = 0;
            if ((header[5] & 0x40) != 0) {
                // An extended header: 2.4 counts its own size bytes, 2.3 does not.
                pos = v4 ? Mp3Info.synchsafe(tag, 0) : 4 + int32(tag, 0);
            }
            // Padding, zeros, ends the frames.
            while (pos + 10 <= tag.length && tag[pos] != 0) {
                String id = new String(tag, pos, 4);
                int size = v4 ? Mp3Info.synchsafe(tag, pos + 4) : int32(tag, pos + 4);
                if (size < 0) {
                    break;
                }
                String text = decode(tag, pos + 11, size - 1, tag[pos + 10], "\0");
                if (id.equals(FRAME_IDS[0])) {
                    artist2 = text;
                } else if (id.equals(FRAME_IDS[1])) {
                    title2 = text;
                } else if (id.equals(FRAME_IDS[2])) {
                    album2 = text;
                }
                pos += 10 + size;
            }
        } catch (Exception ex) {
            System.out.println("" + ex);
        }
    }

    /**
     * Starts the thread that writes path + "x" in blocks of cutLimit bytes and puts it in path's
     * place; a tag whose three fields are empty is left out.
     */
    public void write(String path, int cutLimit) {
        this.path = path;
        this.cutLimit = cutLimit;
        file = new FileHandler(path);
        temp = new FileHandler(path + "x");
        new Thread(this).start();
    }

    public void run() {
        try {
            long size = file.size();
            long audioEnd = size - (id3v1(file, size) == null ? 0 : 128);
            int audioStart = Mp3Info.tagLength(file.read(0, 10));
            OutputStream out = temp.openOutput();
            out.write(id3v2());
            InputStream in = file.openInput();
            in.skip(audioStart);
            FileHandler.copy(in, out, audioEnd - audioStart, cutLimit, MP3Tools.cutScreen.gauge);
            if ((artist1 + title1 + album1).length() > 0) {
                byte[] tag = new byte[128];
                tag[0] = 'T';
                tag[1] = 'A';
                tag[2] = 'G';
                put(tag, 3, title1);
                put(tag, 33, artist1);
                put(tag, 63, album1);
                // No genre.
                tag[127] = (byte) 0xFF;
                out.write(tag);
            }
            file.close();
            temp.finish(path.substring(path.lastIndexOf('/') + 1));
        } catch (Exception ex) {
            System.out.println("" + ex);
        }
        close();
    }

    /**
     * Stops an unfinished write, leaving its temporary file, and releases the connections.
     */
    public void close() {
        file.close();
        temp.close();
    }

    /**
     * The last 128 bytes of the file of that size when they are an ID3v1 tag, else null.
     */
    private static byte[] id3v1(FileHandler file, long size) throws IOException {
        byte[] tag = file.read(size - 128, 128);
        return size >= 128 && new String(tag, 0, 3).equals("TAG") ? tag : null;
    }

    /**
     * An ID3v2.3 tag of the non-empty v2 fields, each in ISO-8859-1 where it fits, else in UTF-16
     * with a byte order mark; no bytes when all three are empty.
     */
    private byte[] id3v2() throws IOException {
        String[] values = {artist2, title2, album2};
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        DataOutputStream data = new DataOutputStream(frames);
        for (int i = 0; i < values.length; i++) {
            String value = values[i];
            if (value.length() == 0) {
                continue;
            }
            boolean wide = false;
            for (int c = 0; c < value.length(); c++) {
                wide |= value.charAt(c) > 0xFF;
            }
            data.write(FRAME_IDS[i].getBytes());
            data.writeInt(1 + (wide ? 2 + 2 * value.length() : value.length()));
            data.writeShort(0);
            data.writeByte(wide ? 1 : 0);
            if (wide) {
                data.writeChar(0xFEFF);
                data.writeChars(value);
            } else {
                for (int c = 0; c < value.length(); c++) {
                    data.writeByte(value.charAt(c));
                }
            }
        }
        int size = frames.size();
        if (size == 0) {
            return new byte[0];
        }
        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        tag.write(new byte[]{'I', 'D', '3', 3, 0, 0,
            (byte) (size >> 21 & 0x7F), (byte) (size >> 14 & 0x7F), (byte) (size >> 7 & 0x7F), (byte) (size & 0x7F)});
        frames.writeTo(tag);
        return tag.toByteArray();
    }

    /**
     * Writes value's characters as bytes from off, at most 30 of them.
     */
    private static void put(byte[] tag, int off, String value) {
        for (int i = 0; i < value.length() && i < 30; i++) {
            tag[off + i] = (byte) value.charAt(i);
        }
    }

    private static int int32(byte[] b, int off) {
        return (b[off] & 0xFF) << 24 | (b[off + 1] & 0xFF) << 16 | (b[off + 2] & 0xFF) << 8 | b[off + 3] & 0xFF;
    }

    /**
     * Decodes length bytes in an ID3v2 text encoding (0 ISO-8859-1, 1 UTF-16 with a byte order
     * mark, 2 UTF-16BE, 3 UTF-8), then drops the trailing characters found in strip.
     */
    private static String decode(byte[] b, int off, int length, int encoding, String strip) throws IOException {
        String text;
        if (encoding == 3) {
            text = new String(b, off, length, "UTF-8");
        } else {
            StringBuffer chars = new StringBuffer();
            boolean littleEndian = false;
            if (encoding == 1) {
                littleEndian = (b[off] & 0xFF) == 0xFF;
                off += 2;
                length -= 2;
            }
            for (int i = off; i < off + length; i += encoding == 0 ? 1 : 2) {
                if (encoding == 0) {
                    chars.append((char) (b[i] & 0xFF));
                } else {
                    chars.append((char) (littleEndian ? (b[i + 1] & 0xFF) << 8 | b[i] & 0xFF
                            : (b[i] & 0xFF) << 8 | b[i + 1] & 0xFF));
                }
            }
            text = chars.toString();
        }
        int end = text.length();
        while (end > 0 && strip.indexOf(text.charAt(end - 1)) >= 0) {
            end--;
        }
        return text.substring(0, end);
    }
}
