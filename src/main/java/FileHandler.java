/*
 * A file or folder of the phone by the path MP3Tools builds, e.g. "/c/mobile/audio/song.mp3", on a
 * JSR-75 FileConnection to "file://" + path. Nothing is opened until a member needs it; the members
 * that answer at once close again, and the streams handed to the workers stay open until close,
 * which a worker's own close calls to stop it.
 */
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Gauge;

public class FileHandler {

    private String path;
    private FileConnection connection;
    private InputStream in;
    private OutputStream out;

    public FileHandler(String path) {
        this.path = path;
    }

    /**
     * Each drive as "/" + its root, e.g. "/c/", so that opening it gives a folder path.
     */
    public static String[] listRoots() {
        return toArray(FileSystemRegistry.listRoots(), "/");
    }

    /**
     * The folder's entries, folders ending in "/"; none when the folder can't be read.
     */
    public String[] listEntries() {
        try {
            return toArray(open().list(), "");
        } catch (Exception ex) {
            return new String[0];
        } finally {
            close();
        }
    }

    private static String[] toArray(Enumeration names, String prefix) {
        Vector list = new Vector();
        while (names.hasMoreElements()) {
            list.addElement(prefix + names.nextElement());
        }
        String[] array = new String[list.size()];
        list.copyInto(array);
        return array;
    }

    public long size() {
        try {
            return open().fileSize();
        } catch (Exception ex) {
            return 0;
        } finally {
            close();
        }
    }

    /**
     * True when the file is gone, also when it was never there.
     */
    public boolean delete() {
        try {
            if (open().exists()) {
                connection.delete();
            }
            return true;
        } catch (Exception ex) {
            return false;
        } finally {
            close();
        }
    }

    /**
     * Renames the file to the last part of newPath, in its own folder; false when that name is taken
     * or the rename fails.
     */
    public boolean renameTo(String newPath) {
        FileHandler target = new FileHandler(newPath);
        try {
            if (target.open().exists()) {
                return false;
            }
            open().rename(newPath.substring(newPath.lastIndexOf('/') + 1));
            return true;
        } catch (Exception ex) {
            return false;
        } finally {
            target.close();
            close();
        }
    }

    /**
     * Copies the file to newPath in blocks of cutLimit bytes; false when the target folder is missing,
     * the target exists or the copy fails. The caller deletes the source.
     */
    public boolean moveTo(String newPath, int cutLimit) {
        FileHandler target = new FileHandler(newPath);
        try {
            // create throws when the file exists or its folder is missing.
            target.open().create();
            copy(openInput(), target.openOutput(), Long.MAX_VALUE, cutLimit, null);
            return true;
        } catch (Exception ex) {
            return false;
        } finally {
            target.close();
            close();
        }
    }

    /**
     * Up to length bytes from byte from on; zeros stand past the file's end.
     */
    byte[] read(long from, int length) throws IOException {
        byte[] bytes = new byte[length];
        try {
            InputStream stream = openInput();
            stream.skip(from);
            int done = 0;
            int n;
            while (done < length && (n = stream.read(bytes, done, length - done)) > 0) {
                done += n;
            }
        } finally {
            close();
        }
        return bytes;
    }

    InputStream openInput() throws IOException {
        close();
        in = open().openInputStream();
        return in;
    }

    /**
     * Creates the file, or empties the one that is there, and opens it for writing.
     */
    OutputStream openOutput() throws IOException {
        close();
        if (open().exists()) {
            connection.truncate(0);
        } else {
            connection.create();
        }
        out = connection.openOutputStream();
        return out;
    }

    private FileConnection open() throws IOException {
        if (connection == null) {
            connection = (FileConnection) Connector.open("file://" + path);
        }
        return connection;
    }

    /**
     * Releases the streams and the connection; a worker reading or writing them stops with an
     * IOException. May be called again.
     */
    public void close() {
        try {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            if (connection != null) {
                connection.close();
            }
        } catch (IOException ex) {
        }
        in = null;
        out = null;
        connection = null;
    }

    /**
     * Copies count bytes, or up to the end of in, in blocks of cutLimit bytes; a given gauge moves on
     * from its value by one for every byte copied.
     */
    static void copy(InputStream in, OutputStream out, long count, int cutLimit, Gauge gauge) throws IOException {
        byte[] block = new byte[cutLimit];
        int start = gauge == null ? 0 : gauge.getValue();
        long done = 0;
        int n;
        while (done < count && (n = in.read(block, 0, (int) Math.min(cutLimit, count - done))) > 0) {
            out.write(block, 0, n);
            done += n;
            if (gauge != null) {
                gauge.setValue(start + (int) done);
            }
        }
    }

    /**
     * Gives this finished temporary file the bare name in its own folder, in place of a file of that
     * name, lists the name after the selected row (once) and fills the progress gauge.
     */
    void finish(String name) throws IOException {
        close();
        new FileHandler(path.substring(0, path.lastIndexOf('/') + 1) + name).delete();
        open().rename(name);
        close();
        MP3Tools.updateList(name, 1);
        MP3Tools.cutScreen.gauge.setValue(MP3Tools.cutScreen.gauge.getMaxValue());
    }
}
