/*
 * Start, browse, settings, about, pause and resume.
 */
import java.util.Arrays;
import java.util.HashSet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Each test starts the MIDlet with launch, acts through press and type, and waits with await for
 * the screen a press leads to.
 */
public class BrowseTest extends PhoneTest {

    @Test
    public void startListsTheDrivesWithDiskIcons() {
        launch();
        assertEquals("MP3 Virgo", MP3Tools.mainList.getTitle());
        // listRoots prefixes each root with "/", so the two roots appear as "/a/" and "/c/";
        // comparing sets ignores the order the registry gives them in.
        assertEquals(new HashSet<>(Arrays.asList("/a/", "/c/")), new HashSet<>(Arrays.asList(midlet.fileNames)));
        assertNotNull(midlet.listIcons[0]);
        // Both drives share one disk icon object.
        assertSame(midlet.listIcons[0], midlet.listIcons[1]);
    }

    @Test
    public void browseShowsEntryIconsAndClimbsBack() throws Exception {
        write("c/mobile/audio/song.mp3", audio(128));
        // A name ending in "x", as the cutters' and the glue's temporary files do, must get an
        // icon of its own.
        write("c/mobile/audio/song.mp3x", audio(128));
        write("c/mobile/audio/notes.txt", new byte[1]);
        assertTrue(file("c/mobile/audio/sub").mkdir());
        launch();
        Image disk = midlet.listIcons[0];
        browse("/c/", "mobile/", "audio/");
        Image folder = icon("sub/");
        Image temporary = icon("song.mp3x");
        assertSame(MP3Tools.audioIcon, icon("song.mp3"));
        assertEquals(null, icon("notes.txt"));
        // The set has five members only if the disk, folder, temporary and audio icons are four
        // distinct objects and none of them is null.
        assertEquals(5, new HashSet<>(Arrays.asList(disk, folder, temporary, MP3Tools.audioIcon, null)).size());
        // Each "Kembli" climbs one level: from audio/ to /c/mobile/, then to /c/, then to the
        // drive list.
        for (String title : new String[] {"/c/mobile/", "/c/", "MP3 Virgo"}) {
            press("Kembli");
            await(() -> shown() == MP3Tools.mainList && MP3Tools.mainList.getTitle().equals(title));
        }
    }

    private Image icon(String name) {
        return midlet.listIcons[Arrays.asList(midlet.fileNames).indexOf(name)];
    }

    @Test
    public void settingsAreSavedAndReadAtTheNextStart() {
        launch();
        press("Pengubah");
        await(() -> shown() instanceof Form);
        ((ChoiceGroup) ((Form) shown()).get(0)).setSelectedIndex(2, true);
        type(1, "4096");
        press("Terima");
        assertEquals(4096, midlet.cutLimit);
        await(() -> shown() instanceof Alert);
        launch();
        assertEquals(4096, midlet.cutLimit);
        assertEquals(2, midlet.profile[0]);
    }

    @Test
    public void aboutShowsHeapAndAResumeShowsTheScreenLeft() throws Exception {
        launch();
        press("Tentang.");
        await(() -> "Tentang.".equals(shown().getTitle()));
        Displayable about = shown();
        assertTrue(field(2).endsWith(" kb") && field(3).endsWith(" kb"));
        // After a pause and a resume, the about screen must still be the one shown, not the list.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        Thread.sleep(100);
        assertSame(about, shown());
        press("Back");
        await(() -> shown() == MP3Tools.mainList);
    }
}
