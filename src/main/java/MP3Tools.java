/*
 * Drives a phone file manager for MP3 files: the MIDlet builds a List of drive roots or directory
 * entries for currentPath, and commandAction handles every command from every screen by comparing
 * it against the fixed Command fields. Opening a file hands it to a Cutter screen, whose cut form
 * collects start and end seconds and starts either a VbrCutter or a CbrCutter behind a shared
 * CutScreen progress screen. Other commands rename, delete, move, inspect or retag the selected
 * file, or queue it for gluing. cutLimit and profile[0] are read from the record store on first
 * start, rewritten by the settings form, and passed to every cutter, move, tag write and glue
 * call. Most handlers read mainList's current selection, so they rely on mainList still being the
 * list the user picked from.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public class MP3Tools extends MIDlet implements CommandListener {


    /**
     * Static so the static updateList can reach mainList and the icon without an instance; display
     * is assigned once in the constructor.
     */
    public static Display display;
    /**
     * Set in pauseApp; startApp treats null as a first start and non-null as a resume.
     */
    private Displayable lastDisplayable;
    public static List mainList;
    private List fileOptionsList;
    /**
     * Created once, so queued paths survive directory changes and reloadList rebuilding mainList;
     * entries hold full paths, not bare names.
     */
    private List glueList = new List("Ikutkan data.", List.IMPLICIT);
    /**
     * Shared by the cut, inspect, tag, settings and about screens; each handler replaces it with a
     * new Form.
     */
    private Form form;
    private Alert alert;
    private TextBox nameBox;
    private ChoiceGroup vbrGroup;

    /**
     * Assigned when a file is opened and used again by cutCmd and cutBackCmd.
     */
    private Cutter cutter;
    private VbrCutter vbrCutter;
    private CbrCutter cbrCutter;
    private TagEditor tagWriter;
    private GlueProcessor glueProcessor;
    public static CutScreen cutScreen;

    private Command exitCmd = new Command("Exit", Command.SCREEN, 2);
    private Command openCmd = new Command("Buka", Command.SCREEN, 2);
    private Command backToParentCmd = new Command("Kembli", Command.BACK, 1);
    private Command backCmd = new Command("Back", Command.BACK, 1);
    /**
     * Separate from backCmd because returning from the cutter screen must also close the cutter.
     */
    private Command cutBackCmd = new Command("Back", Command.BACK, 1);
    private Command cutCmd = new Command("Potong!", Command.SCREEN, 2);
    private Command confirmCutCmd = new Command("Cut", Command.SCREEN, 2);
    /**
     * The two back commands on CutScreen are kept apart so each closes only the cutter it started.
     */
    private Command backFromCutCmd = new Command("Back", Command.SCREEN, 1);
    private Command backFromCbrCmd = new Command("Back", Command.SCREEN, 1);
    private Command fileOptionsCmd = new Command("Pilihan File", Command.SCREEN, 2);
    private Command okFileCmd = new Command("Ok", Command.SCREEN, 2);
    private Command renameOkCmd = new Command("Ok", Command.SCREEN, 2);
    private Command deleteOkCmd = new Command("Hapus.", Command.SCREEN, 2);
    private Command cancelCmd = new Command("Batal.", Command.SCREEN, 2);
    private Command editTagCmd = new Command("Edit Tag", Command.SCREEN, 2);
    private Command saveTagCmd = new Command("Terima", Command.SCREEN, 2);
    private Command clearId3v1Cmd = new Command("Hapus tag ID3v1.", Command.SCREEN, 2);
    private Command clearId3v2Cmd = new Command("Hapus tag ID3v2.", Command.SCREEN, 2);
    private Command copyV1ToV2Cmd = new Command("ID3v1 -> ID3v2", Command.SCREEN, 2);
    private Command copyV2ToV1Cmd = new Command("ID3v2 -> ID3v1", Command.SCREEN, 2);
    private Command backFromTagCmd = new Command("Back", Command.SCREEN, 1);
    private Command settingsCmd = new Command("Pengubah", Command.SCREEN, 2);
    private Command saveSettingsCmd = new Command("Terima", Command.SCREEN, 2);
    private Command aboutCmd = new Command("Tentang.", Command.SCREEN, 2);
    private Command glueListCmd = new Command("Ikutkan data.", Command.SCREEN, 2);
    private Command addToGlueCmd = new Command("Tambahkan ke daftar", Command.SCREEN, 2);
    private Command removeFromGlueCmd = new Command("Buang dari data.", Command.SCREEN, 2);
    private Command clearGlueCmd = new Command("Buang data", Command.SCREEN, 2);
    private Command glueCmd = new Command("Ikut", Command.SCREEN, 2);
    private Command backFromGlueCmd = new Command("Back", Command.SCREEN, 1);

    public static Image audioIcon;
    private Image audioTmpIcon;
    private Image diskIcon;
    private Image folderIcon;
    /**
     * Parallel to fileNames; entries stay null for files that are neither directories nor
     * .mp3/.mp3x.
     */
    public Image[] listIcons = null;

    private TextField kbpsField;
    private TextField startField;
    private TextField endField;

    private TextField artistV1Field;
    private TextField albumV1Field;
    private TextField titleV1Field;

    private TextField artistV2Field;
    private TextField albumV2Field;
    private TextField titleV2Field;
    private TextField maxBytesField;
    private ChoiceGroup profileGroup;
    /**
     * Record 1 holds cutLimit as nine zero-padded ASCII digits and record 2 holds the single
     * profile byte; saveSettings recreates the store so these IDs stay 1 and 2.
     */
    public RecordStore settingsStore = null;
    public String[] fileNames;
    /**
     * "" means the drive-root listing; otherwise only names ending in "/" are appended or kept, so
     * a non-empty path always ends with "/".
     */
    public String currentPath;
    /**
     * Used when the record store is missing or unreadable; the settings form labels it in bytes.
     */
    public int cutLimit = 100000;
    /**
     * A one-element array so it can be passed straight to getRecord and addRecord; the value is an
     * index into the four settings profiles.
     */
    public byte[] profile = new byte[1];

    public MP3Tools() {
        currentPath = "";
        // An IOException stops at the failing image, so that icon and any after it stay null and
        // the list shows those entries without images.
        try {
            audioIcon = Image.createImage("/fbrowser/audio.png");
            audioTmpIcon = Image.createImage("/fbrowser/audiotmp.png");
            diskIcon = Image.createImage("/fbrowser/disk.png");
            folderIcon = Image.createImage("/fbrowser/folder.png");
        } catch (IOException ex) {
            System.out.println("ex = " + ex);
        }
        // The glue list keeps these commands for its whole life; its listener is set each time it
        // is shown.
        glueList.addCommand(backCmd);
        glueList.addCommand(glueCmd);
        glueList.addCommand(removeFromGlueCmd);
        glueList.addCommand(clearGlueCmd);
        display = Display.getDisplay(this);
    }

    public void pauseApp() {
        // Remembered so a resume restores this screen instead of reloading the list and settings.
        lastDisplayable = display.getCurrent();
    }

    public void destroyApp(boolean unconditional) {
    }

    public void startApp() {
        if (lastDisplayable == null) {
            try {
                // Nine bytes matches the zero-padded record saveSettings writes, e.g. "000100000"
                // parses back to 100000.
                byte[] settingsRecord = new byte[9];
                // With createIfNecessary false a missing store throws, the catch skips the reads,
                // and the defaults (100000 and profile 0) stay in force.
                settingsStore = RecordStore.openRecordStore("mp3tools", false);

                settingsStore.getRecord(1, settingsRecord, 0);
                cutLimit = Integer.parseInt(new String(settingsRecord));

                settingsStore.getRecord(2, profile, 0);
                settingsStore.closeRecordStore();

            } catch (Exception ex) {
                System.out.println("" + ex);
            }
            reloadList();
            display.setCurrent(mainList);
        } else {
            display.setCurrent(lastDisplayable);
        }
    }

    /**
     * Edits mainList in place instead of rebuilding it: op 1 inserts a name, op 2 deletes the
     * selected row (fileName ignored), op 3 replaces the selected row's text; any other op does
     * nothing.
     */
    public static void updateList(String fileName, int op) {
        switch (op) {
            case 1: {
                boolean alreadyListed = false;
                // Insertion happens only when no entry has exactly this name.
                for (int i = 0; i < mainList.size(); i++) {
                    if (mainList.getString(i).equals(fileName)) {
                        alreadyListed = true;
                    }
                }
                if (!alreadyListed) {
                    // Goes right after the selected row; an empty list has selected index -1,
                    // which puts the entry at index 0.
                    mainList.insert(mainList.getSelectedIndex() + 1, fileName, audioIcon);
                }
            }
            break;
            case 2:
                mainList.delete(mainList.getSelectedIndex());
                break;
            case 3:
                mainList.set(mainList.getSelectedIndex(), fileName, audioIcon);
                break;
        }
    }

    /**
     * Builds a new mainList object for currentPath, so callers must call
     * display.setCurrent(mainList) afterwards or the old list stays on screen.
     */
    public final void reloadList() {
        FileHandler file = new FileHandler(currentPath);
        String title = currentPath;
        if (currentPath.equals("")) {
            title = "MP3 Virgo";
            // At the root every entry is a drive, so all get the disk icon.
            fileNames = FileHandler.listRoots();
            listIcons = new Image[fileNames.length];
            for (int i = 0; i < fileNames.length; i++) {
                listIcons[i] = diskIcon;
            }

        } else {
            fileNames = file.listEntries();
            listIcons = new Image[fileNames.length];
            for (int i = 0; i < fileNames.length; i++) {
                // A trailing "/" marks a directory; openCmd and backToParentCmd depend on the same
                // convention.
                if (fileNames[i].endsWith("/")) {
                    listIcons[i] = folderIcon;
                } else {
                    // Requires more than four characters so a bare ".mp3" gets no icon; a name
                    // can't end in both ".mp3" and ".mp3x", so at most one icon is set, e.g.
                    // "song.mp3x" gets audioTmpIcon.
                    if (fileNames[i].length() > 4) {
                        if (fileNames[i].toLowerCase().endsWith(".mp3")) {
                            listIcons[i] = audioIcon;
                        }
                        if (fileNames[i].toLowerCase().endsWith(".mp3x")) {
                            listIcons[i] = audioTmpIcon;
                        }
                    }
                }
            }
        }
        // MIDP requires the icon array to be as long as the name array; null elements are allowed.
        mainList = new List(title, List.IMPLICIT, fileNames, listIcons);

        // The root list offers only open and exit, because its entries are drives, not files.
        if (currentPath.equals("")) {
            mainList.addCommand(exitCmd);
            mainList.addCommand(openCmd);
        } else {
            mainList.addCommand(backToParentCmd);
            mainList.addCommand(openCmd);
            mainList.addCommand(fileOptionsCmd);
            mainList.addCommand(cutCmd);
            mainList.addCommand(editTagCmd);
            mainList.addCommand(addToGlueCmd);
            mainList.addCommand(glueListCmd);
        }
        mainList.addCommand(aboutCmd);
        mainList.addCommand(settingsCmd);
        mainList.addCommand(exitCmd);
        // Makes choosing an item fire openCmd, so directory entry and file opening share one
        // handler.
        mainList.setSelectCommand(openCmd);
        mainList.setCommandListener(this);
    }

    /**
     * Shows an imageless alert with the default timeout, then switches to next when it is
     * dismissed.
     */
    public final void showAlert(String title, String str, AlertType type, Displayable next) {
        alert = new Alert(title,
                str,
                null,
                type);
        display.setCurrent(alert, next);
    }

    /**
     * The checks are independent ifs compared by identity, and each Command field is a distinct
     * object, so at most one branch runs; the displayable argument is ignored and handlers read
     * mainList's selection.
     */
    public void commandAction(Command command, Displayable displayable) {

        if (command == exitCmd) {
            destroyApp(false);
            notifyDestroyed();
        }

        if (command == openCmd) {
            // Entering a directory appends its entry, e.g. "/c/" plus "music/" becomes
            // "/c/music/", then rebuilds and shows the list.
            if (mainList.getString(mainList.getSelectedIndex()).endsWith("/")) {

                currentPath += mainList.getString(mainList.getSelectedIndex());
                System.out.println("OK: nameT = " + currentPath);
                reloadList();
                display.setCurrent(mainList);

            } else {
                if (!mainList.getString(mainList.getSelectedIndex()).endsWith("/")) {
                    try {
                        // Cutter gets the profile and the bare name, load gets the full path; any
                        // exception leaves the current screen showing.
                        cutter = new Cutter(profile[0], mainList.getString(mainList.getSelectedIndex()));
                        cutter.load(currentPath + mainList.getString(mainList.getSelectedIndex()));
                        cutter.addCommand(cutBackCmd);
                        cutter.addCommand(cutCmd);
                        cutter.setCommandListener(this);
                        display.setCurrent(cutter);
                    } catch (Exception exx) {
                    }
                }
            }
        }

        if (command == backToParentCmd) {
            // Counts the slashes in currentPath; exactly two is treated as a drive root, whose
            // parent is the root listing.
            int count = 0;
            for (int i = 1; i <= currentPath.length(); i++) {
                if (currentPath.substring(currentPath.length() - i, currentPath.length() - i + 1).equals("/")) {
                    count++;
                }
            }
            if (count != 2) {
                // Starts at i = 2 to skip the trailing "/" and cuts just after the previous one,
                // e.g. "/c/music/" (three slashes) becomes "/c/", while "/c/" (two) becomes "".
                for (int i = 2; i < currentPath.length(); i++) {
                    String s = currentPath.substring(currentPath.length() - i, currentPath.length() - i + 1);
                    if (s.equals("/")) {
                        currentPath = currentPath.substring(0, currentPath.length() - i + 1);
                        break;
                    }
                }
            } else {
                currentPath = "";
            }
            System.out.println("BACK: nameT = " + currentPath);
            reloadList();
            display.setCurrent(mainList);
        }

        if (command == backCmd) {
            display.setCurrent(mainList);
        }

        if (command == cutBackCmd) {
            display.setCurrent(mainList);
            // Closes and drops the cutter, and the gc request lets its memory be reclaimed before
            // the next screen.
            cutter.close();
            cutter = null;
            System.gc();
        }

        if (command == cutCmd && displayable == mainList) {
            // On the file list the selected file is opened first, so the form below is that file's;
            // a folder or a file that can't be opened leaves the list showing.
            try {
                cutter = new Cutter(profile[0], mainList.getString(mainList.getSelectedIndex()));
                cutter.load(currentPath + mainList.getString(mainList.getSelectedIndex()));
            } catch (Exception exx) {
                return;
            }
        }
        if (command == cutCmd) {
            // prepare runs before startSeconds and endSeconds are read below to fill the default
            // field values.
            cutter.prepare();
            form = new Form("#Ruang Pemotongan# ");
            Mp3Info mp3Info = new Mp3Info();
            try {
                // A load failure is ignored; the kbps field then shows whatever bitrate Mp3Info
                // holds.
                mp3Info.load(currentPath + mainList.getString(mainList.getSelectedIndex()));
            } catch (Exception exc) {
            }
            vbrGroup = new ChoiceGroup(null, ChoiceGroup.MULTIPLE);
            vbrGroup.append("Dukung VBR.", null);
            // VBR mode is checked by default, so confirmCutCmd takes the seconds-based path unless
            // the user unchecks it.
            vbrGroup.setSelectedIndex(0, true);

            try {
                // The TextField constructor throws IllegalArgumentException when the text is
                // longer than maxSize (3 here, 10 below), so an overlong value falls back to "0".
                kbpsField = new TextField("KBPS (jangan rubah)", Integer.toString(mp3Info.bitrate), 3, TextField.NUMERIC);
            } catch (Exception exc) {
                kbpsField = new TextField("KBPS (jangan rubah)", "0", 3, TextField.NUMERIC);
            }
            try {
                startField = new TextField("Mulai memotong (detikannya)", "" + cutter.startSeconds, 10, TextField.NUMERIC);
            } catch (Exception exc) {
                startField = new TextField("Mulai memotong (detikannya)", "0", 10, TextField.NUMERIC);
            }
            try {
                endField = new TextField("Selesaikan, (detikannya )", "" + cutter.endSeconds, 10, TextField.NUMERIC);
            } catch (Exception exc) {
                endField = new TextField("Selesaikan, (detikannya )", "0", 10, TextField.NUMERIC);
            }
            form.append(vbrGroup);
            form.append(kbpsField);
            form.append(startField);
            form.append(endField);
            form.addCommand(backCmd);
            form.addCommand(confirmCutCmd);
            form.setCommandListener(this);
            display.setCurrent(form);
            // The cutter is closed once its values are copied into the form fields.
            cutter.close();
            System.gc();
        }

        if (command == confirmCutCmd) {
            if (!mainList.getString(mainList.getSelectedIndex()).endsWith("/")) {
                String sourcePath = currentPath + mainList.getString(mainList.getSelectedIndex());
                // Drops the last four characters and appends "_cut.mp3", e.g. "song.mp3" becomes
                // "song_cut.mp3".
                String outputName = mainList.getString(mainList.getSelectedIndex()).substring(0, mainList.getString(mainList.getSelectedIndex()).length() - 4) + "_cut.mp3";
                // An empty numeric field makes Integer.parseInt throw NumberFormatException.
                int kbps = Integer.parseInt(kbpsField.getString());
                int fromBytes = 0;
                int toBytes = 0;
                if (vbrGroup.isSelected(0)) {
                    int startSeconds = Integer.parseInt(startField.getString());
                    int endSeconds = Integer.parseInt(endField.getString());
                    // In VBR mode the progress screen is sized by the end second, and the cutter
                    // receives seconds plus cutLimit.
                    cutScreen = new CutScreen(endSeconds);
                    vbrCutter = new VbrCutter();
                    cutScreen.addCommand(backFromCutCmd);
                    cutScreen.setCommandListener(this);
                    display.setCurrent(cutScreen);
                    vbrCutter.cut(sourcePath, startSeconds, endSeconds, cutLimit);
                    vbrCutter.outputName = outputName;
                } else {
                    // 1000 * kbps / 8 bytes a second, e.g. 40 seconds at 128 kbps gives 16000 * 40 =
                    // 640000; the screen is sized by the span and the cutter gets the start and span.
                    fromBytes = 1000 * kbps / 8 * Integer.parseInt(startField.getString());
                    toBytes = 1000 * kbps / 8 * Integer.parseInt(endField.getString());
                    cutScreen = new CutScreen(toBytes - fromBytes);
                    cbrCutter = new CbrCutter();
                    cutScreen.addCommand(backFromCbrCmd);
                    cutScreen.setCommandListener(this);
                    display.setCurrent(cutScreen);
                    cbrCutter.cut(sourcePath, fromBytes, toBytes - fromBytes, cutLimit, profile[0]);
                    cbrCutter.outputName = outputName;
                }
                System.gc();
            }
        }
        if (command == backFromCutCmd) {
            // Releases the VBR cutter started by confirmCutCmd.
            vbrCutter.close();
            vbrCutter = null;
            display.setCurrent(mainList);
        }
        if (command == backFromCbrCmd) {
            // Releases the CBR cutter started by confirmCutCmd.
            cbrCutter.close();
            cbrCutter = null;
            display.setCurrent(mainList);
        }
        if (command == fileOptionsCmd) {
            // Order matters: okFileCmd switches on the selected index, so these labels must stay
            // aligned with cases 0 to 5.
            String[] optionsList = {"Hapus.", "Rename", "Memeriksa.",
                "Simpan> /a/mobile/audio",
                "Simpan> /c/mobile/audio", "Hapus, ''MyToneDB.db'' dan ''TempToneDB.db''"};
            fileOptionsList = new List("Pilihan File", List.IMPLICIT, optionsList, null);
            fileOptionsList.addCommand(backCmd);
            fileOptionsList.addCommand(okFileCmd);
            fileOptionsList.setSelectCommand(okFileCmd);
            fileOptionsList.setCommandListener(this);
            display.setCurrent(fileOptionsList);
        }

        if (command == okFileCmd) {
            // Built before the switch for the selected entry; cases 2 to 4 use it.
            FileHandler file = new FileHandler(currentPath + mainList.getString(mainList.getSelectedIndex()));
            switch (fileOptionsList.getSelectedIndex()) {
                case 0:
                    alert = new Alert("#Ruang Pembuangan# ",
                            "Yakin di hapus " + currentPath + mainList.getString(mainList.getSelectedIndex()) + "?",
                            null,
                            AlertType.WARNING);
                    // With its own commands and listener, the alert stays up and passes
                    // deleteOkCmd or cancelCmd to commandAction.
                    alert.addCommand(deleteOkCmd);
                    alert.addCommand(cancelCmd);
                    alert.setCommandListener(this);
                    display.setCurrent(alert, mainList);
                    break;
                case 1:
                    if (!mainList.getString(mainList.getSelectedIndex()).endsWith("/")) {
                        // Renaming is offered only for files, with up to 255 characters of any kind.
                        nameBox = new TextBox("Nama", mainList.getString(mainList.getSelectedIndex()), 255, TextField.ANY);
                        nameBox.addCommand(backCmd);
                        nameBox.addCommand(renameOkCmd);
                        nameBox.setCommandListener(this);
                        display.setCurrent(nameBox);
                    } else {
                        mainList.setCommandListener(this);
                        display.setCurrent(mainList);
                    }
                    break;
                case 2:
                    Mp3Info mp3Info = new Mp3Info();
                    mp3Info.load(currentPath + mainList.getString(mainList.getSelectedIndex()));
                    form = new Form("#Ruang Pemeriksaan#");
                    StringItem strKbps = new StringItem("KBPS:  ", mp3Info.bitrate + " kbps");
                    StringItem strVersion = new StringItem("Jenis MPEG: ", mp3Info.mpegVersion());
                    StringItem strMode = new StringItem("Model MPEG:  ", mp3Info.mpegModel());
                    StringItem strChannels = new StringItem("Saluran :  ", mp3Info.channels());
                    // Size is shown in whole kilobytes by integer division.
                    StringItem strSize = new StringItem("Ukuran:", (file.size() / 1024) + " kb");
                    form.append(strKbps);
                    form.append(strVersion);
                    form.append(strMode);
                    form.append(strChannels);
                    form.append(strSize);
                    form.addCommand(backCmd);
                    form.setCommandListener(this);
                    display.setCurrent(form);
                    break;
                case 3:
                    if (!mainList.getString(mainList.getSelectedIndex()).endsWith("/")) {
                        // A successful move deletes the source and removes its row with updateList
                        // op 2; cutLimit is passed to the copy.
                        if (file.moveTo("/a/mobile/audio/" + mainList.getString(mainList.getSelectedIndex()), cutLimit)) {
                            file.delete();
                            updateList("", 2);
                        } else {
                            showAlert("#Ruang Pemindahan #", "#Rnknown_string_10# /a/mobile/audio/", AlertType.INFO, mainList);
                        }
                    } else {
                        mainList.setCommandListener(this);
                        display.setCurrent(mainList);
                    }
                    break;
                case 4:
                    if (!mainList.getString(mainList.getSelectedIndex()).endsWith("/")) {
                        // Same as case 3 but targets the /c drive.
                        if (file.moveTo("/c/mobile/audio/" + mainList.getString(mainList.getSelectedIndex()), cutLimit)) {
                            file.delete();
                            updateList("", 2);
                        } else {
                            showAlert("#Ruang Pemindahan #", "#unknown_string_11# /c/mobile/audio/", AlertType.INFO, mainList);
                        }
                    } else {
                        mainList.setCommandListener(this);
                        display.setCurrent(mainList);
                    }
                    break;
                case 5:
                    // Deletes two fixed files in /a/mobile/audio, whatever entry is selected.
                    FileHandler myToneDb = new FileHandler("/a/mobile/audio/MyToneDB.db");
                    myToneDb.delete();
                    FileHandler tempToneDb = new FileHandler("/a/mobile/audio/TempToneDB.db");
                    tempToneDb.delete();
                    mainList.setCommandListener(this);
                    display.setCurrent(mainList);
                    break;
            }
        }

        if (command == deleteOkCmd) {
            FileHandler file = new FileHandler(currentPath + mainList.getString(mainList.getSelectedIndex()));
            // Only a successful delete removes the row, so the list still matches the directory.
            if (file.delete()) {
                updateList("", 2);
                display.setCurrent(mainList);
            } else {
                showAlert("#Ruang Pemindahan #", "#unknown_string_12#!", AlertType.INFO, mainList);
            }
        }

        if (command == cancelCmd) {
            display.setCurrent(mainList);
        }

        if (command == renameOkCmd) {
            FileHandler file = new FileHandler(currentPath + mainList.getString(mainList.getSelectedIndex()));
            // The new name is taken relative to currentPath; on success op 3 replaces the selected
            // row's text and sets the audio icon.
            if (file.renameTo(currentPath + nameBox.getString())) {
                updateList(nameBox.getString(), 3);
                display.setCurrent(mainList);
            } else {
                showAlert("#Ruang Pemindahan #", "#unknown_string_09#", AlertType.INFO, mainList);
            }
        }

        if (command == editTagCmd) {
            if (!mainList.getString(mainList.getSelectedIndex()).endsWith("/")) {
                TagEditor tagReader = new TagEditor();
                form = new Form("#Ruang Pengubahan# ");
                // ID3v1 values go into 30-character fields; a longer value makes the TextField
                // constructor throw, and the field falls back to empty.
                tagReader.readId3v1(currentPath + mainList.getString(mainList.getSelectedIndex()));
                try {
                    artistV1Field = new TextField("Artist", tagReader.artist1, 30, TextField.ANY);
                } catch (Exception exc) {
                    artistV1Field = new TextField("Artist", "", 30, TextField.ANY);
                }
                try {
                    titleV1Field = new TextField("Lagu", tagReader.title1, 30, TextField.ANY);
                } catch (Exception exc) {
                    titleV1Field = new TextField("Lagu", "", 30, TextField.ANY);
                }
                try {
                    albumV1Field = new TextField("Album", tagReader.album1, 30, TextField.ANY);
                } catch (Exception exc) {
                    albumV1Field = new TextField("Album", "", 30, TextField.ANY);
                }

                // ID3v2 values get 255-character fields, with the same empty fallback on an
                // overlong value.
                tagReader.readId3v2(currentPath + mainList.getString(mainList.getSelectedIndex()));
                try {
                    artistV2Field = new TextField("Artist", tagReader.artist2, 255, TextField.ANY);
                } catch (Exception exc) {
                    artistV2Field = new TextField("#unknown_string_02# 2", "", 255, TextField.ANY);
                }
                try {
                    titleV2Field = new TextField("Lagu", tagReader.title2, 255, TextField.ANY);
                } catch (Exception exc) {
                    titleV2Field = new TextField("Lagu", "", 255, TextField.ANY);
                }
                try {
                    albumV2Field = new TextField("Album", tagReader.album2, 255, TextField.ANY);
                } catch (Exception exc) {
                    albumV2Field = new TextField("Album", "", 255, TextField.ANY);
                }
                StringItem v1Header = new StringItem("ID3v1", null);
                StringItem v2Header = new StringItem("ID3v2", null);
                form.append(v1Header);
                form.append(artistV1Field);
                form.append(titleV1Field);
                form.append(albumV1Field);
                form.append(v2Header);
                form.append(artistV2Field);
                form.append(titleV2Field);
                form.append(albumV2Field);
                form.addCommand(backCmd);
                form.addCommand(saveTagCmd);
                form.addCommand(clearId3v1Cmd);
                form.addCommand(clearId3v2Cmd);
                form.addCommand(copyV1ToV2Cmd);
                form.addCommand(copyV2ToV1Cmd);
                form.setCommandListener(this);
                display.setCurrent(form);
            }
        }
        if (command == backFromTagCmd) {
            // Releases the TagEditor that saveTagCmd left open while it wrote.
            tagWriter.close();
            tagWriter = null;
            display.setCurrent(mainList);
        }
        if (command == saveTagCmd) {
            // A fresh TagEditor receives the six form values; the progress screen is sized by file
            // length in bytes and shown before the write starts.
            tagWriter = new TagEditor();
            tagWriter.artist1 = artistV1Field.getString();
            tagWriter.title1 = titleV1Field.getString();
            tagWriter.album1 = albumV1Field.getString();
            tagWriter.artist2 = artistV2Field.getString();
            tagWriter.title2 = titleV2Field.getString();
            tagWriter.album2 = albumV2Field.getString();
            FileHandler file = new FileHandler(currentPath + mainList.getString(mainList.getSelectedIndex()));
            cutScreen = new CutScreen((int) file.size());
            cutScreen.addCommand(backFromTagCmd);
            cutScreen.setCommandListener(this);
            display.setCurrent(cutScreen);
            tagWriter.write(currentPath + mainList.getString(mainList.getSelectedIndex()), cutLimit);
            System.gc();
        }
        // These four commands only change the form; nothing reaches the file until saveTagCmd.
        if (command == clearId3v1Cmd) {
            artistV1Field.setString("");
            titleV1Field.setString("");
            albumV1Field.setString("");
        }
        if (command == clearId3v2Cmd) {
            artistV2Field.setString("");
            titleV2Field.setString("");
            albumV2Field.setString("");

        }
        if (command == copyV1ToV2Cmd) {
            artistV2Field.setString(artistV1Field.getString());
            titleV2Field.setString(titleV1Field.getString());
            albumV2Field.setString(albumV1Field.getString());
        }
        if (command == copyV2ToV1Cmd) {
            artistV1Field.setString(artistV2Field.getString());
            titleV1Field.setString(titleV2Field.getString());
            albumV1Field.setString(albumV2Field.getString());
        }

        if (command == settingsCmd) {
            form = new Form("Pengubah");
            // Nine characters matches the nine-digit record; the preselected profile must be 0 to
            // 3 to match the four choices.
            maxBytesField = new TextField("Potong sampai ke(bytes)", "" + cutLimit, 9, TextField.NUMERIC);
            String[] models = {"Motorola", "Samsung", "SonyEricsson & other", "Siemens"};
            profileGroup = new ChoiceGroup("Profile", ChoiceGroup.EXCLUSIVE, models, null);
            profileGroup.setSelectedIndex(profile[0], true);
            form.append(profileGroup);
            form.append(maxBytesField);
            form.addCommand(backCmd);
            form.addCommand(saveSettingsCmd);
            form.setCommandListener(this);
            display.setCurrent(form);
        }

        if (command == saveSettingsCmd) {
            // cutLimit takes effect at once, even if the record store write below fails.
            cutLimit = Integer.parseInt(maxBytesField.getString());
            String digits = maxBytesField.getString();
            // Zero-pads to nine characters, e.g. "100000" becomes "000100000", so startApp's
            // nine-byte read gets the whole value.
            while (digits.length() < 9) {
                digits = "0" + digits;
            }
            byte[] settingsRecord = digits.getBytes();

            profile[0] = (byte) profileGroup.getSelectedIndex();
            System.out.println("model " + profile[0]);
            try {
                // Deleting and recreating the store makes the two addRecord calls receive IDs 1
                // and 2, which startApp reads; a delete failure, such as a missing store, is only
                // logged.
                RecordStore.deleteRecordStore("mp3tools");
            } catch (Exception ex) {
                System.out.println("" + ex);
            }
            try {
                settingsStore = RecordStore.openRecordStore("mp3tools", true);
            } catch (Exception ex) {
                System.out.println("" + ex);
            }
            try {
                settingsStore.addRecord(settingsRecord, 0, settingsRecord.length);
                settingsStore.addRecord(profile, 0, profile.length);
                settingsStore.closeRecordStore();
                showAlert("#Ruang Pengubahan# ", "Pengubah sukses", AlertType.INFO, mainList);
            } catch (Exception ex) {
                System.out.println("" + ex);
            }
        }

        if (command == aboutCmd) {
            // Collecting first makes the free-heap figure reflect reclaimable garbage; both
            // figures are in whole kilobytes.
            System.gc();
            form = new Form("Tentang.");
            StringItem appTitle = new StringItem("MP3 Virgo v2.0 ", "\nPotong,gabung, rubah Mp3 Mu!");
            StringItem appAuthor = new StringItem("Penulis: Andika", "\nMerubah ke:Rama");
            StringItem totalHeap = new StringItem("Total Heap:", (Runtime.getRuntime().totalMemory() / 1024) + " kb");
            StringItem freeHeap = new StringItem("Sedia penyusun:", (Runtime.getRuntime().freeMemory() / 1024) + " kb");

            form.append(appTitle);
            form.append(appAuthor);
            form.append(totalHeap);
            form.append(freeHeap);
            form.addCommand(backCmd);
            form.setCommandListener(this);
            display.setCurrent(form);
        }
        if (command == glueListCmd) {
            // The listener is set here because the glue list is built before any command handler
            // exists.
            glueList.setCommandListener(this);
            display.setCurrent(glueList);
        }
        if (command == addToGlueCmd) {
            if (!mainList.getString(mainList.getSelectedIndex()).endsWith("/")) {
                // Stores the full path so the entry stays valid after leaving this directory;
                // directories are skipped and the same path can be queued twice.
                glueList.append(currentPath + mainList.getString(mainList.getSelectedIndex()), null);
            }
        }
        if (command == removeFromGlueCmd && glueList.getSelectedIndex() >= 0) {
            glueList.delete(glueList.getSelectedIndex());
        }
        if (command == clearGlueCmd) {
            glueList.deleteAll();
        }
        if (command == backFromGlueCmd) {
            // Releases the processor that glueCmd left open.
            glueProcessor.close();
            display.setCurrent(mainList);
        }
        if (command == glueCmd) {
            // Snapshots the queue in list order.
            String[] paths = new String[glueList.size()];
            for (int i = 0; i < glueList.size(); i++) {
                paths[i] = glueList.getString(i);
            }
            glueProcessor = new GlueProcessor();
            cutScreen = new CutScreen(1);
            cutScreen.addCommand(backFromGlueCmd);
            cutScreen.setCommandListener(this);
            display.setCurrent(cutScreen);
            // Writes glue.mp3 into the directory currently listed, not the directories the parts
            // came from.
            glueProcessor.glue(currentPath + "glue.mp3", paths, cutLimit);
        }
    }
}
