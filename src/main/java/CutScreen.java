/*
 * The progress screen of a cut, tag write or glue: MP3Tools shows it as cutScreen and the worker
 * behind it moves the gauge; the gauge at its maximum means the work is done.
 */
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;

public class CutScreen extends Form {

    public Gauge gauge;

    public CutScreen(int max) {
        super("Proses");
        // A non-interactive gauge needs a maximum above 0, which an empty span would not give.
        gauge = new Gauge(null, false, Math.max(max, 1), 0);
        append(gauge);
    }
}
