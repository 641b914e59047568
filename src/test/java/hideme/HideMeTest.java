/*
 * Boots HideMe on MicroEmulator's headless phone before each test, after wiping target/phone and
 * recreating the card root, then drives its screens by handing commands straight to the display's
 * command listener. Screens change and the browser fills its list on other threads, so every check
 * goes through await, which polls a supplier until it yields something other than null or false,
 * for at most 200 tries of 25 ms. restart exits and relaunches the MIDlet on the same phone, so
 * the record stores outlive one instance. FileList and Options are used directly to seed or read
 * the stored names and pin.
 */
package hideme;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs HideMe on MicroEmulator's headless phone, with the card's root "root1" under target/, and
 * drives it through its own screens as the phone's keys would.
 */
class HideMeTest {
    /**
     * Made absolute because it becomes the user.home property. CARD is the folder the emulator
     * serves as root1, which is why entries read "/root1/...".
     */
    static final Path HOME = Paths.get("target", "phone").toAbsolutePath();
    static final Path CARD = HOME.resolve(".microemulator/filesystem/root1");

    /**
     * The HideMe instance being driven; restart replaces it.
     */
    HideMe app;

    @BeforeEach
    void startPhone() throws Exception {
        // Set before Headless.main so that the emulator's files are placed under HOME.
        System.setProperty("user.home", HOME.toString());
        if (Files.exists(HOME)) {
            try (Stream<Path> files = Files.walk(HOME)) {
                // Reverse order puts children before their parents, so each folder is already
                // empty when it is deleted.
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        // Also creates HOME and .microemulator on the first run or after the wipe.
        Files.createDirectories(CARD);
        // Loads classes through the system class loader, keeps record stores in memory, adds the
        // file connection implementation and starts hideme.HideMe.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
                "--impl", "org.microemu.cldc.file.FileSystem", "hideme.HideMe"});
        // With null, any HideMe instance that shows a screen is accepted.
        app = started(null);
    }

    /** Waits for a new HideMe to show its first screen. */
    HideMe started(MIDlet before) {
        return await(() -> {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            // Requiring a current screen waits until the new instance has shown something;
            // excluding before skips the instance that was just left.
            return m instanceof HideMe && m != before && ((HideMe) m).getDisplay().getCurrent() != null
                    ? (HideMe) m : null;
        });
    }

    /** Opens HideMe again on the same phone, as its user would after leaving it. */
    HideMe restart() {
        // Exits first only if this instance is still running, then asks the emulator to start the
        // MIDlet again.
        if (MIDletBridge.getCurrentMIDlet() == app) press(app.getExitCommand(), app.getMain());
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        // started receives the old instance before the assignment, so it waits for a different
        // one.
        return app = started(app);
    }

    <T> T await(Supplier<T> value) {
        // 200 tries of 25 ms give about five seconds before the timeout.
        for (int i = 0; i < 200; i++) {
            T v;
            try {
                v = value.get();
            } catch (IndexOutOfBoundsException | NullPointerException e) {
                v = null; // a fill thread of the browser changed the list while it was read
            }
            // Boolean conditions yield FALSE while unmet and TRUE once met; any other non-null
            // value ends the wait and is returned.
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The title of the screen that is showing tells where the run got stuck; it is null when
        // HideMe is not the current MIDlet.
        throw new AssertionError("timed out; current screen: " + title(current()));
    }

    /** Sends a command to a screen's listener, as the phone does on a soft key. */
    void press(Command c, Displayable d) {
        // Goes through the emulator's display access, the path a soft key takes, so the command
        // reaches the listener of d.
        MIDletBridge.getMIDletAccess(app).getDisplayAccess().commandAction(c, d);
    }

    /** Selects the item with this text on an implicit list and presses its select command. */
    void choose(List list, String item, Command select) {
        // Waits first because the list may still be filling, and indexOf would give -1 for a
        // missing item.
        await(() -> items(list).contains(item));
        // The listener reads the selected index, so the item is selected before the select command
        // is sent.
        list.setSelectedIndex(items(list).indexOf(item), true);
        press(select, list);
    }

    /**
     * Waits until the browser shows exactly these items in this folder. The browser fills its list on a
     * thread of its own, so until then it can still hold the folder it left. The root is its first fill,
     * which can title it before HideMe names it "hideMeBrowser", so there only the items are compared.
     */
    void lists(HideMeBrowser browser, String folder, String... names) {
        // equals also compares order, so the items must appear exactly as listed.
        await(() -> (folder.equals("/") || folder.equals(browser.getTitle()))
                && items(browser).equals(java.util.List.of(names)));
    }

    Displayable current() {
        // Returns null once another MIDlet or none is current, for example after exit, so checks
        // do not read the display of an ended instance.
        return MIDletBridge.getCurrentMIDlet() instanceof HideMe ? app.getDisplay().getCurrent() : null;
    }

    /** Waits until the phone shows this screen. */
    void shows(Displayable screen) {
        await(() -> current() == screen);
    }

    static String title(Displayable d) {
        return d == null ? null : d.getTitle();
    }

    /** Waits for an alert with this title and returns it. */
    Alert alert(String title) {
        // The cast holds because the supplier returns only Alerts.
        return (Alert) await(() -> {
            Displayable d = current();
            return d instanceof Alert && title.equals(title(d)) ? d : null;
        });
    }

    static java.util.List<String> items(List list) {
        java.util.List<String> items = new ArrayList<>();
        // Reads item by item; if a fill thread shrinks the list meanwhile this can throw, which
        // await catches and retries.
        for (int i = 0; i < list.size(); i++) items.add(list.getString(i));
        return items;
    }

    static Vector<?> commands(Displayable d) throws Exception {
        // Displayable has no public way to list its commands, so the non-public getCommands is
        // called by reflection.
        java.lang.reflect.Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return (Vector<?>) m.invoke(d);
    }

    /** The names in the "HideMeFiles" record store. */
    static java.util.List<Object> stored() {
        // A new FileList reads the store as HideMe last left it.
        return Collections.list(new FileList().elements());
    }

    @Test
    void startsOnTheMainListWithoutAPin() {
        shows(app.getMain());
        assertEquals("HideMe", app.getMain().getTitle());
        assertEquals(java.util.List.of("Hide files", "Unhide files", "Change file selection"), items(app.getMain()));
    }

    @Test
    void helpShowsTheTextAndBackReturns() {
        press(app.getHelpCommand(), app.getMain());
        Form help = app.getHelp();
        shows(help);
        assertEquals(new HelpText().getHelpText(), ((StringItem) help.get(0)).getText());
        press(app.getBackCommand(), help);
        shows(app.getMain());
    }

    @Test
    void fileSelectionShowsStoredEntriesAfterARestart() {
        // Seeded before the list is opened, so the screen must take it from the store.
        new FileList().add("/root1/a.txt");
        choose(app.getMain(), "Change file selection", List.SELECT_COMMAND);
        shows(app.getFileList());
        assertEquals(java.util.List.of("/root1/a.txt"), items(app.getFileList()));
        press(app.getBackCommand1(), app.getFileList());
        shows(app.getMain());

        // After the restart the same entry must still come from the store.
        restart();
        choose(app.getMain(), "Change file selection", List.SELECT_COMMAND);
        shows(app.getFileList());
        assertEquals(java.util.List.of("/root1/a.txt"), items(app.getFileList()));
    }

    @Test
    void browserOpensFoldersGoesUpAndAddsAFile() throws Exception {
        Files.createDirectories(CARD.resolve("dir"));
        Files.writeString(CARD.resolve("dir/a.txt"), "a");
        choose(app.getMain(), "Change file selection", List.SELECT_COMMAND);
        press(app.getAddCommand(), app.getFileList());
        HideMeBrowser browser = app.getHideMeBrowser();
        shows(browser);
        // The root holds only the card roots; "../" appears only in folders below them.
        lists(browser, "/", "root1/");
        choose(browser, "root1/", HideMeBrowser.SELECT_FILE_COMMAND);
        lists(browser, "/root1/", "../", "dir/");
        choose(browser, "dir/", HideMeBrowser.SELECT_FILE_COMMAND);
        lists(browser, "/root1/dir/", "../", "a.txt");
        // "../" goes up one folder.
        choose(browser, "../", HideMeBrowser.SELECT_FILE_COMMAND);
        lists(browser, "/root1/", "../", "dir/");
        choose(browser, "dir/", HideMeBrowser.SELECT_FILE_COMMAND);
        lists(browser, "/root1/dir/", "../", "a.txt");
        choose(browser, "a.txt", HideMeBrowser.SELECT_FILE_COMMAND);

        // Picking a file shows its full path in an alert and adds it to both the list and the
        // store.
        assertEquals("/root1/dir/a.txt", alert("File added").getString());
        assertEquals(java.util.List.of("/root1/dir/a.txt"), items(app.getFileList()));
        assertEquals(java.util.List.of("/root1/dir/a.txt"), stored());
        shows(app.getFileList());

        // With the list emptied, select is then pressed with no item selected.
        browser.deleteAll(); // as each fill of the list begins
        press(HideMeBrowser.SELECT_FILE_COMMAND, browser);
        // 300 files in dir, so that a refill takes long enough for two to overlap.
        for (int i = 0; i < 300; i++) Files.writeString(CARD.resolve("dir/f" + i), "");
        press(app.getAddCommand(), app.getFileList());
        press(app.getBackCommand2(), browser); // pressed twice, the two refills of the folder must not mix
        press(app.getBackCommand2(), browser);
        // 302 is the 300 new files, a.txt and "../"; a distinct count equal to the size means no
        // name was added twice.
        await(() -> browser.size() == 302 && items(browser).stream().distinct().count() == 302);
    }

    @Test
    void useFolderIsOfferedBelowTheRootsAndAddsTheFolderShown() throws Exception {
        Files.createDirectories(CARD.resolve("dir"));
        choose(app.getMain(), "Change file selection", List.SELECT_COMMAND);
        press(app.getAddCommand(), app.getFileList());
        HideMeBrowser browser = app.getHideMeBrowser();
        shows(browser);
        lists(browser, "/", "root1/");
        // Adding the shown folder is not offered at the root.
        assertFalse(commands(browser).contains(HideMeBrowser.SELECT_FOLDER_COMMAND));
        choose(browser, "root1/", HideMeBrowser.SELECT_FILE_COMMAND);
        lists(browser, "/root1/", "../", "dir/");
        choose(browser, "dir/", HideMeBrowser.SELECT_FILE_COMMAND);
        lists(browser, "/root1/dir/", "../");
        assertTrue(commands(browser).contains(HideMeBrowser.SELECT_FOLDER_COMMAND));
        press(HideMeBrowser.SELECT_FOLDER_COMMAND, browser);

        // A folder is stored with its trailing slash.
        assertEquals("/root1/dir/", alert("File added").getString());
        assertEquals(java.util.List.of("/root1/dir/"), stored());
    }

    @Test
    void removeDropsTheEntryAndItsCommandWhenTheListIsEmpty() throws Exception {
        new FileList().add("/root1/a.txt");
        new FileList().add("/root1/b.txt");
        choose(app.getMain(), "Change file selection", List.SELECT_COMMAND);
        List files = app.getFileList();
        // Removing the selected entry updates both the screen and the store.
        choose(files, "/root1/a.txt", app.getRemoveCommand());
        assertEquals(java.util.List.of("/root1/b.txt"), items(files));
        assertEquals(java.util.List.of("/root1/b.txt"), stored());

        choose(files, "/root1/b.txt", app.getRemoveCommand());
        assertTrue(stored().isEmpty());
        // The remove command is dropped once the list is empty, and addSelected brings it back.
        assertFalse(commands(files).contains(app.getRemoveCommand()));
        app.addSelected("/root1/c.txt");
        assertTrue(commands(files).contains(app.getRemoveCommand()));

        // Index 99 matches no entry, so remove fails with an unchecked exception.
        assertThrows(RuntimeException.class, () -> new FileList().remove(99));
        RecordStore.deleteRecordStore("HideMeFiles"); // refused while the failed remove leaves it open
    }

    @Test
    void exitEndsTheMidlet() {
        press(app.getExitCommand(), app.getMain());
        // Exit ends this instance, so it is no longer the current MIDlet.
        assertNotSame(app, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    void storedPinIsAskedAtStart() {
        // Stored before restart, because the pin prompt is chosen when HideMe starts.
        new Options().setPin("1234");
        restart();
        Form pinForm = app.getPinForm();
        shows(pinForm);
        app.getPin().setString("1111");
        press(app.getOkCommand1(), pinForm);
        assertEquals("Incorrect pin", alert("Pin error").getString());
        // Dismissing the error returns to the pin form for another try.
        press(Alert.DISMISS_COMMAND, current());
        shows(pinForm);
        app.getPin().setString("1234");
        press(app.getOkCommand1(), pinForm);
        shows(app.getMain());

        restart();
        // Exit on the pin form ends HideMe without the pin being entered.
        press(app.getExitCommand1(), app.getPinForm());
        assertNotSame(app, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    void changePinChecksTheOldPinAndTheNewPair() {
        press(app.getChangePinCommand(), app.getMain());
        Form form = app.getChangePin();
        shows(form);
        // Each row holds the old pin, the new pin, its repeat and the expected message: first a
        // wrong old pin, then the right old pin "" with a mismatched pair.
        String[][] refused = {{"9", "1", "1", "Incorrect pin"}, {"", "1", "2", "New pin mismatch"}};
        for (String[] pins : refused) {
            app.getOldPin().setString(pins[0]);
            app.getNewPin1().setString(pins[1]);
            app.getNewPin2().setString(pins[2]);
            press(app.getOkCommand(), form);
            assertEquals(pins[3], alert("Pin error").getString());
            // Refused changes leave no pin stored.
            assertEquals("", new Options().getPin());
        }
        app.getOldPin().setString("");
        app.getNewPin1().setString("12");
        app.getNewPin2().setString("12");
        press(app.getOkCommand(), form);
        assertEquals("Pin changed", alert("Pin").getString());
        assertEquals("12", new Options().getPin());

        press(app.getChangePinCommand(), app.getMain());
        shows(form);
        app.getOldPin().setString("12");
        // An empty new pin turns protection off, so the next start shows the main list directly.
        app.getNewPin1().setString("");
        app.getNewPin2().setString("");
        press(app.getOkCommand(), form);
        alert("Pin");
        restart();
        shows(app.getMain());

        press(app.getChangePinCommand(), app.getMain());
        // Cancel leaves the change form for the main list.
        press(app.getCancelCommand(), app.getChangePin());
        shows(app.getMain());
    }

    /** Lists a file, a folder with a file and a subfolder, and an entry that no longer exists. */
    void cardWithListedFiles(String ext) throws Exception {
        Files.createDirectories(CARD.resolve("dir/sub"));
        // Each file holds its own name, with ext appended to the file name, so unhide can start
        // from hidden names.
        for (String name : new String[] {"a.txt", "dir/b.txt", "dir/sub/c.txt"}) Files.writeString(CARD.resolve(name + ext), name);
        // Lists a plain file, a folder and an entry with nothing on the card.
        for (String entry : new String[] {"/root1/a.txt", "/root1/dir/", "/root1/gone.txt"}) new FileList().add(entry);
    }

    boolean onCard(String... names) {
        // isRegularFile is false both for a missing path and for a folder.
        return Stream.of(names).allMatch(name -> Files.isRegularFile(CARD.resolve(name)));
    }

    @Test
    void hideRenamesListedFilesAndFoldersRecursively() throws Exception {
        cardWithListedFiles("");
        choose(app.getMain(), "Hide files", List.SELECT_COMMAND);
        Alert done = alert("Operation succesful");
        // Files inside the listed folder and its subfolder are renamed too, and the missing entry
        // does not stop the task.
        assertTrue(onCard("a.txt.hideme", "dir/b.txt.hideme", "dir/sub/c.txt.hideme"));
        assertFalse(onCard("a.txt") || onCard("dir/b.txt") || onCard("dir/sub/c.txt"));
        press(Alert.DISMISS_COMMAND, done);
        // Dismissing the success alert ends the MIDlet.
        assertNotSame(app, MIDletBridge.getCurrentMIDlet());
    }

    @Test
    void unhideGivesTheNamesBack() throws Exception {
        cardWithListedFiles(".hideme");
        choose(app.getMain(), "Unhide files", List.SELECT_COMMAND);
        alert("Operation succesful");
        assertTrue(onCard("a.txt", "dir/b.txt", "dir/sub/c.txt"));
        assertFalse(onCard("a.txt.hideme") || onCard("dir/b.txt.hideme") || onCard("dir/sub/c.txt.hideme"));
    }

    @Test
    void emptyFileListStartsNoTask() {
        for (String action : new String[] {"Hide files", "Unhide files"}) {
            choose(app.getMain(), action, List.SELECT_COMMAND);
            // Both actions check for an empty list before starting any task.
            assertEquals("File list is empty. Please, fill the list first.", alert("Error").getString());
            press(Alert.DISMISS_COMMAND, current());
            shows(app.getMain());
        }
    }

    @Test
    void failedTaskShowsTheErrorAndReturnsToTheMainList() throws Exception {
        // x is a plain file while the list names it as a folder, so hiding fails.
        Files.writeString(CARD.resolve("x"), "now a plain file");
        new FileList().add("/root1/x/");
        choose(app.getMain(), "Hide files", List.SELECT_COMMAND);
        assertEquals("Erro hiding files", alert("Error").getString());
        press(Alert.DISMISS_COMMAND, current());
        // After the error is dismissed, the main list is shown again.
        shows(app.getMain());
    }
}
