/*
 * Joins files byte for byte: a thread writes them in order into outPath + "x", which then takes
 * outPath's name and is listed.
 */
import java.io.OutputStream;

public class GlueProcessor implements Runnable {

    private String outPath;
    private String[] paths;
    private int cutLimit;
    private FileHandler temp;
    private FileHandler part;

    public void glue(String outPath, String[] paths, int cutLimit) {
        this.outPath = outPath;
        this.paths = paths;
        this.cutLimit = cutLimit;
        temp = new FileHandler(outPath + "x");
        new Thread(this).start();
    }

    public void run() {
        try {
            OutputStream out = temp.openOutput();
            for (int i = 0; i < paths.length; i++) {
                part = new FileHandler(paths[i]);
                FileHandler.copy(part.openInput(), out, Long.MAX_VALUE, cutLimit, null);
                part.close();
            }
            temp.finish(outPath.substring(outPath.lastIndexOf('/') + 1));
        } catch (Exception ex) {
            System.out.println("" + ex);
        }
        close();
    }

    /**
     * Stops an unfinished glue, leaving its temporary file, and releases the connections.
     */
    public void close() {
        temp.close();
        if (part != null) {
            part.close();
        }
    }
}
