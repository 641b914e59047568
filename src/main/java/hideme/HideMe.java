package hideme;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.Spacer;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStoreException;

import org.netbeans.microedition.lcdui.WaitScreen;
import org.netbeans.microedition.util.Executable;
import org.netbeans.microedition.util.SimpleCancellableTask;

/**
 * The HideMe class is the main class of the MIDlet.
 */
public class HideMe extends MIDlet implements CommandListener {

    private boolean midletPaused = false;
    private final Vector recordIds = new Vector();
    private final Options options = new Options();

    /**
     * Maps each displayable to the screen that was current when it was shown. The back command on
     * the help form uses this map.
     */
    private Hashtable previousDisplayables = new Hashtable();

    private List main;
    private Alert pinChangedAlert;
    private Form pinForm;
    private Spacer spacer;
    private StringItem pinFormString;
    private TextField pin;
    private HideMeBrowser hideMeBrowser;
    private Form help;
    private StringItem stringItem;
    private Form changePin;
    private StringItem pinTip;
    private TextField oldPin;
    private TextField newPin1;
    private TextField newPin2;
    private Alert fileAddedAlert;
    private List fileList;
    private WaitScreen waitScreen;
    private Alert empty_list;
    private Alert error_hidding;
    private Alert success_hidding;
    private Command changePinCommand;
    private Command okCommand1;
    private Command exitCommand1;
    private Command exitCommand;
    private Command helpCommand;
    private Command backCommand;
    private Command cancelCommand;
    private Command okCommand;
    private Command backCommand2;
    private Command addCommand;
    private Command backCommand1;
    private Command removeCommand;
    private Image hideMeLogo;
    private SimpleCancellableTask hideMeTask;

    /**
     * Declares RecordStoreException, but nothing is opened here. Record stores are opened later,
     * each time a FileList is used.
     */
    public HideMe() throws RecordStoreException {
    }

    /**
     * switchToPreviousDisplayable() changes the current displayable to
     * the previous one
     */
    private void switchToPreviousDisplayable() {
    
        // Does nothing when no previous screen has been recorded for the current one.
        Displayable currentDisplayable = getDisplay().getCurrent();
        if (currentDisplayable != null) {
            Displayable nextDisplayable = (Displayable) previousDisplayables.get(currentDisplayable);
     
            if (nextDisplayable != null) {
                switchDisplayable(null, nextDisplayable);
            }
        }
    }

    /** Initializes the application.
     */
    private void initialize() {
    }

    /** Called when MIDlet has been started.
     * Shows the main list, or the pin form when a pin is set.
     */
    public void startMIDlet() {

        // An empty stored pin means no protection, so the pin form is skipped.
        String storedPin = options.getPin();
        if("".equals(storedPin))
            switchDisplayable(null, getMain());
        else
            switchDisplayable(null, getPinForm());
    }

    /** Called when MIDlet has been resumed.
     * Resume/initialization code of the MIDlet.
     */
    public void resumeMIDlet() {
    }

    /** Switches a current displayable in a display.
     * The display instance is taken from getDisplay method.
     * The current displayable is remembered as the previous one of the next displayable.
     * @param alert the Alert which is temporarily set to the display; if null, then no Alert is set
     * @param nextDisplayable the Displayable to be set
     */
    public void switchDisplayable(Alert alert, Displayable nextDisplayable) {

        Display display = getDisplay();
        Displayable currentDisplayable = display.getCurrent();
        if (currentDisplayable != null && nextDisplayable != null) {
            // Records the screen being left. Showing the same screen again from another screen
            // replaces the earlier entry.
            previousDisplayables.put(nextDisplayable, currentDisplayable);
        }
        if (alert == null) {
            display.setCurrent(nextDisplayable);
        } else {
            display.setCurrent(alert, nextDisplayable);
        }
        
    }

    /** Called by a system to indicated that a command has been invoked on a particular displayable.
     * @param command the Command that was invoked
     * @param displayable the Displayable where the command was invoked
     */
    public void commandAction(Command command, Displayable displayable) {
        if (displayable == changePin) {
            if (command == cancelCommand) {
                switchDisplayable(null, getMain());
            } else if (command == okCommand) {
                // The old pin must match the stored one, and both new fields must match. Leaving
                // both new fields empty stores an empty pin, which turns the pin prompt off at
                // start.
                String storedPin = options.getPin();
                String old = getOldPin().getString();
                String newPin = getNewPin1().getString();
                if(!old.equals(storedPin)){
                    getPinChangedAlert().setString("Incorrect pin");
                    getPinChangedAlert().setTitle("Pin error");
                    getPinChangedAlert().setType(AlertType.ERROR);
                    // Returns to the change-pin form with the fields as they are, so the user can
                    // correct them.
                    switchDisplayable(getPinChangedAlert(), getChangePin());
                    return;
                }
                if(!newPin.equals(getNewPin2().getString())){
                    getPinChangedAlert().setString("New pin mismatch");
                    getPinChangedAlert().setTitle("Pin error");
                    getPinChangedAlert().setType(AlertType.ERROR);
                    switchDisplayable(getPinChangedAlert(), getChangePin());
                    return;
                }

                options.setPin(newPin);
                getPinChangedAlert().setString("Pin changed");
                getPinChangedAlert().setTitle("Pin");
                getPinChangedAlert().setType(AlertType.INFO);
                switchDisplayable(getPinChangedAlert(), getMain());
            }
        } else if (displayable == fileList) {
            if (command == List.SELECT_COMMAND) {
                fileListAction();
            } else if (command == addCommand) {
                switchDisplayable(null, getHideMeBrowser());
            } else if (command == backCommand1) {
                switchDisplayable(null, getMain());
            } else if(command == removeCommand) {
                // Removes the selected entry from the store, the ID vector and the list. Nothing
                // happens when no item is selected, because the index is then -1.
                deleteFile(fileList.getSelectedIndex());
                switchDisplayable(null, getFileList());
            }
        } else if (displayable == help) {
            if (command == backCommand) {
                switchToPreviousDisplayable();
            }
        } else if (displayable == hideMeBrowser) {
            if (command == List.SELECT_COMMAND) {
                hideMeBrowserAction();
            } else if (command == backCommand2) {
                switchDisplayable(null, getFileList());
            }
        } else if (displayable == main) {
            if (command == List.SELECT_COMMAND) {
                mainAction();
            } else if (command == changePinCommand) {
                switchDisplayable(null, getChangePin());
            } else if (command == exitCommand) {
                exitMIDlet();
            } else if (command == helpCommand) {
                switchDisplayable(null, getHelp());
            }
        } else if (displayable == pinForm) {
            if (command == exitCommand1) {
                exitMIDlet();
            } else if (command == okCommand1) {
                String storedPin = options.getPin();
                // Compared as exact strings. A wrong pin shows the alert and stays on the pin
                // form.
                if(!storedPin.equals(getPin().getString())){
                    getPinChangedAlert().setTitle("Pin error");
                    getPinChangedAlert().setString("Incorrect pin");
                    switchDisplayable(getPinChangedAlert(), getPinForm());
                    return;
                }
                switchDisplayable(null, getMain());
            }
        } else if (displayable == waitScreen) {
            if (command == WaitScreen.FAILURE_COMMAND) {
                // On failure the error alert is shown and the app returns to the main list.
                switchDisplayable(getError_hidding(), getMain());
            } else if (command == WaitScreen.SUCCESS_COMMAND) {
                switchDisplayable(null, getSuccess_hidding());
            }
        }

        // This is a separate check from the branch above, because the browser passes its own
        // select commands on to this listener.
        if(displayable == hideMeBrowser) {
            if(command == hideMeBrowser.SELECT_FILE_COMMAND) {
                // getCurrentFolder ends with a slash, so appending the item name gives a full
                // path, for example "/" + "root1/" + "a.txt".
                String file = hideMeBrowser.getCurrentFolder()+hideMeBrowser.getCurrentFile();
                addSelected(file);
                getFileAddedAlert().setString(file);
                switchDisplayable(getFileAddedAlert(), getFileList());
            }
            else if(command == hideMeBrowser.SELECT_FOLDER_COMMAND) {
                // Adds the folder currently shown, not the selected item.
                String file = hideMeBrowser.getCurrentFolder();
                addSelected(hideMeBrowser.getCurrentFolder());
                getFileAddedAlert().setString(file);
                switchDisplayable(getFileAddedAlert(), getFileList());
            }
        }
    }

    /**
     * Returns an initiliazed instance of main component.
     * @return the initialized component instance
     */
    public List getMain() {
        if (main == null) {
            main = new List("HideMe", Choice.IMPLICIT);
            main.append("Hide files", null);
            main.append("Unhide files", null);
            main.append("Change file selection", null);
            main.addCommand(getExitCommand());
            main.addCommand(getHelpCommand());
            main.addCommand(getChangePinCommand());
            main.setCommandListener(this);
            // Clears all three selection flags so no item starts out selected.
            main.setSelectedFlags(new boolean[]{false, false, false});
        }
        return main;
    }

    /**
     * Performs an action assigned to the selected list element in the main component.
     */
    public void mainAction() {
        // Dispatches on the item text, so these strings must match the ones appended in getMain.
        String selectedString = getMain().getString(getMain().getSelectedIndex());
        if(selectedString!=null) {
            if(selectedString.equals("Hide files")) {
                // Hiding or unhiding an empty selection shows an alert instead of starting a task.
                if(getFileList().size()==0) {
                    switchDisplayable(getEmpty_list(), getMain());
                    return;
                }
                // Replaces the wait screen's task on each run. The argument chooses between hiding
                // (true) and unhiding (false).
                getWaitScreen().setTask(new Hider(true));
                getWaitScreen().setText("Hiding files...");
                switchDisplayable(null, getWaitScreen());
            }
            else if(selectedString.equals("Unhide files")) {
                if(getFileList().size()==0) {
                    switchDisplayable(getEmpty_list(), getMain());
                    return;
                }
                getWaitScreen().setTask(new Hider(false));
                getWaitScreen().setText("Unhiding files...");
                switchDisplayable(null, getWaitScreen());
            }
            else if(selectedString.equals("Change file selection")) {
                switchDisplayable(null, getFileList());
            }
        }
    }

    /**
     * Returns an initiliazed instance of exitCommand component.
     * @return the initialized component instance
     */
    public Command getExitCommand() {
        if (exitCommand == null) {
            exitCommand = new Command("Exit", Command.EXIT, 0);
        }
        return exitCommand;
    }

    /**
     * Returns an initiliazed instance of helpCommand component.
     * @return the initialized component instance
     */
    public Command getHelpCommand() {
        if (helpCommand == null) {
            helpCommand = new Command("Help", Command.ITEM, 3);
        }
        return helpCommand;
    }

    /**
     * Returns an initiliazed instance of help component.
     * @return the initialized component instance
     */
    public Form getHelp() {
        if (help == null) {
            help = new Form("Help", new Item[]{getStringItem()});
            help.addCommand(getBackCommand());
            help.setCommandListener(this);
        }
        return help;
    }

    /**
     * Returns an initiliazed instance of stringItem component.
     * @return the initialized component instance
     */
    public StringItem getStringItem() {
        if (stringItem == null) {
            HelpText ht = new HelpText();
            stringItem = new StringItem("", ht.getHelpText());
        }
        return stringItem;
    }

    /**
     * Returns an initiliazed instance of backCommand component.
     * @return the initialized component instance
     */
    public Command getBackCommand() {
        if (backCommand == null) {
            backCommand = new Command("Back", Command.BACK, 0);
        }
        return backCommand;
    }

    /**
     * Returns an initiliazed instance of changePin component.
     * @return the initialized component instance
     */
    public Form getChangePin() {
        if (changePin == null) {
            changePin = new Form("Change pin", new Item[]{getOldPin(), getPinTip(), getNewPin1(), getNewPin2()});
            changePin.addCommand(getOkCommand());
            changePin.addCommand(getCancelCommand());
            changePin.setCommandListener(this);
        }
        return changePin;
    }

    /**
     * Returns an initiliazed instance of okCommand component.
     * @return the initialized component instance
     */
    public Command getOkCommand() {
        if (okCommand == null) {
            okCommand = new Command("Ok", Command.OK, 0);
        }
        return okCommand;
    }

    /**
     * Returns an initiliazed instance of cancelCommand component.
     * @return the initialized component instance
     */
    public Command getCancelCommand() {
        if (cancelCommand == null) {
            cancelCommand = new Command("Cancel", Command.CANCEL, 1);
        }
        return cancelCommand;
    }

    /**
     * Returns an initiliazed instance of oldPin component.
     * @return the initialized component instance
     */
    public TextField getOldPin() {
        if (oldPin == null) {
            oldPin = new TextField("Old pin", "", 32, TextField.NUMERIC | TextField.PASSWORD);
        }
        return oldPin;
    }

    /**
     * Returns an initiliazed instance of newPin1 component.
     * @return the initialized component instance
     */
    public TextField getNewPin1() {
        if (newPin1 == null) {
            newPin1 = new TextField("New pin", "", 32, TextField.NUMERIC | TextField.PASSWORD);
        }
        return newPin1;
    }

    /**
     * Returns an initiliazed instance of newPin2 component.
     * @return the initialized component instance
     */
    public TextField getNewPin2() {
        if (newPin2 == null) {
            newPin2 = new TextField("Confirm new pin", "", 32, TextField.NUMERIC | TextField.PASSWORD);
        }
        return newPin2;
    }

    /**
     * Returns an initiliazed instance of pinTip component.
     * @return the initialized component instance
     */
    public StringItem getPinTip() {
        if (pinTip == null) {
            pinTip = new StringItem("Tip:", "Let blank the new pin fields if you don't want to be asked for it.");
            pinTip.setLayout(StringItem.LAYOUT_DEFAULT);
        }
        return pinTip;
    }

    /**
     * Returns an initiliazed instance of fileList component.
     * @return the initialized component instance
     */
    public List getFileList() {
        // Built once. Later changes keep the list in step through addSelected and deleteFile.
        if (fileList == null) {
            fileList = new List("Files to hide/unhide", Choice.IMPLICIT);
            fileList.addCommand(getAddCommand());
            fileList.addCommand(getBackCommand1());
            fileList.addCommand(getRemoveCommand());
            fileList.setCommandListener(this);
            // Selecting an item runs Remove, so the SELECT_COMMAND branch in commandAction is not
            // reached for this list.
            fileList.setSelectCommand(getRemoveCommand());
            // Filled from the store once. Its item order must match recordIds index for index.
            fillFileList(fileList);
        }
        return fileList;
    }

    /**
     * Performs an action assigned to the selected list element in the fileList component.
     */
    public void fileListAction() {
        String selectedString = getFileList().getString(getFileList().getSelectedIndex());
    }

    /**
     * Returns an initiliazed instance of backCommand1 component.
     * @return the initialized component instance
     */
    public Command getBackCommand1() {
        if (backCommand1 == null) {
            backCommand1 = new Command("Back", Command.BACK, 2);
        }
        return backCommand1;
    }

    /**
     * Returns an initiliazed instance of addCommand component.
     * @return the initialized component instance
     */
    public Command getAddCommand() {
        if (addCommand == null) {
            addCommand = new Command("Add file/directory...", Command.ITEM, 1);
        }
        return addCommand;
    }

    /**
     * Returns an initiliazed instance of removeCommand component.
     * @return the initialized component instance
     */
    public Command getRemoveCommand() {
        if (removeCommand == null) {
            removeCommand = new Command("Remove", Command.ITEM, 0);
        }
        return removeCommand;
    }

    /**
     * Returns an initiliazed instance of waitScreen component.
     * @return the initialized component instance
     */
    public WaitScreen getWaitScreen() {
        if (waitScreen == null) {
            waitScreen = new WaitScreen(getDisplay());
            waitScreen.setTitle("Working...");
            waitScreen.setCommandListener(this);
            waitScreen.setImage(getHideMeLogo());
            waitScreen.setText("");
            waitScreen.setTask(getHideMeTask());
        }
        return waitScreen;
    }

    /**
     * Returns an initiliazed instance of hideMeTask component.
     * @return the initialized component instance
     */
    public SimpleCancellableTask getHideMeTask() {
        // Placeholder task that does nothing. mainAction replaces it before the wait screen is
        // shown.
        if (hideMeTask == null) {
            hideMeTask = new SimpleCancellableTask();
            hideMeTask.setExecutable(new Executable() {
                public void execute() throws Exception {
                }
            });
        }
        return hideMeTask;
    }

    /**
     * Returns an initiliazed instance of pinChangedAlert component.
     * @return the initialized component instance
     */
    public Alert getPinChangedAlert() {
        if (pinChangedAlert == null) {
            pinChangedAlert = new Alert("Pin", null, null, AlertType.ALARM);
            pinChangedAlert.setTimeout(Alert.FOREVER);
        }
        return pinChangedAlert;
    }

    /**
     * Returns an initiliazed instance of changePinCommand component.
     * @return the initialized component instance
     */
    public Command getChangePinCommand() {
        if (changePinCommand == null) {
            changePinCommand = new Command("Change pin...", Command.ITEM, 2);
        }
        return changePinCommand;
    }

    /**
     * Returns an initiliazed instance of pinForm component.
     * @return the initialized component instance
     */
    public Form getPinForm() {
        if (pinForm == null) {
            pinForm = new Form("Enter pin", new Item[]{getSpacer(), getPinFormString(), getPin()});
            pinForm.addCommand(getOkCommand1());
            pinForm.addCommand(getExitCommand1());
            pinForm.setCommandListener(this);
        }
        return pinForm;
    }

    /**
     * Returns an initiliazed instance of spacer component.
     * @return the initialized component instance
     */
    public Spacer getSpacer() {
        if (spacer == null) {
            spacer = new Spacer(16, 1);
        }
        return spacer;
    }

    /**
     * Returns an initiliazed instance of pinFormString component.
     * @return the initialized component instance
     */
    public StringItem getPinFormString() {
        if (pinFormString == null) {
            pinFormString = new StringItem("", "This application is protected.");
        }
        return pinFormString;
    }

    /**
     * Returns an initiliazed instance of pin component.
     * @return the initialized component instance
     */
    public TextField getPin() {
        if (pin == null) {
            pin = new TextField("Enter pin", null, 32, TextField.NUMERIC | TextField.PASSWORD);
        }
        return pin;
    }

    /**
     * Returns an initiliazed instance of okCommand1 component.
     * @return the initialized component instance
     */
    public Command getOkCommand1() {
        if (okCommand1 == null) {
            okCommand1 = new Command("Ok", Command.OK, 0);
        }
        return okCommand1;
    }

    /**
     * Returns an initiliazed instance of exitCommand1 component.
     * @return the initialized component instance
     */
    public Command getExitCommand1() {
        if (exitCommand1 == null) {
            exitCommand1 = new Command("Exit", Command.EXIT, 0);
        }
        return exitCommand1;
    }

    /**
     * Returns an initiliazed instance of hideMeLogo component.
     * @return the initialized component instance
     */
    public Image getHideMeLogo() {
        if (hideMeLogo == null) {
            try {
                // If loading fails, the logo stays null and the wait screen is set up without an
                // image.
                hideMeLogo = Image.createImage("/images/hideme.png");
            } catch (IOException e) {
            e.printStackTrace();
            }
        }
        return hideMeLogo;
    }

    /**
     * Returns an initiliazed instance of hideMeBrowser component.
     * @return the initialized component instance
     */
    public HideMeBrowser getHideMeBrowser() {
        if (hideMeBrowser == null) {
            hideMeBrowser = new HideMeBrowser();
            hideMeBrowser.setTitle("hideMeBrowser");
            hideMeBrowser.addCommand(getBackCommand2());
            hideMeBrowser.setCommandListener(this);
        }
        return hideMeBrowser;
    }

    /**
     * Performs an action assigned to the selected list element in the hideMeBrowser component.
     */
    public void hideMeBrowserAction() {
        String selectedString = getHideMeBrowser().getString(getHideMeBrowser().getSelectedIndex());
    }

    /**
     * Returns an initiliazed instance of backCommand2 component.
     * @return the initialized component instance
     */
    public Command getBackCommand2() {
        if (backCommand2 == null) {
            backCommand2 = new Command("Back", Command.BACK, 3);
        }
        return backCommand2;
    }

    /**
     * Returns an initiliazed instance of fileAddedAlert component.
     * @return the initialized component instance
     */
    public Alert getFileAddedAlert() {
        if (fileAddedAlert == null) {
            // "<null>" is replaced with the added path before the alert is shown.
            fileAddedAlert = new Alert("File added", "<null>", null, AlertType.INFO);
            fileAddedAlert.setTimeout(3000);
        }
        return fileAddedAlert;
    }

    /**
     * Returns an initiliazed instance of empty_list component.
     * @return the initialized component instance
     */
    public Alert getEmpty_list() {
        if (empty_list == null) {
            empty_list = new Alert("Error", "File list is empty. Please, fill the list first.", null, AlertType.ERROR);
            empty_list.setTimeout(Alert.FOREVER);
        }
        return empty_list;
    }

    /**
     * Returns an initiliazed instance of error_hidding component.
     * @return the initialized component instance
     */
    public Alert getError_hidding() {
        if (error_hidding == null) {
            error_hidding = new Alert("Error", "Erro hiding files", null, AlertType.ERROR);
            error_hidding.setTimeout(Alert.FOREVER);
        }
        return error_hidding;
    }

    /**
     * Returns an initiliazed instance of success_hidding component.
     * @return the initialized component instance
     */
    public Alert getSuccess_hidding() {
        if (success_hidding == null) {
            success_hidding = new Alert("Operation succesful", "Files hidden succesfully!", null, AlertType.CONFIRMATION);
            success_hidding.setTimeout(Alert.FOREVER);
            // Dismissing the success alert exits the MIDlet
            success_hidding.setCommandListener(new CommandListener() {
                public void commandAction(Command c, Displayable d) {
                    exitMIDlet();
                }
            });
        }
        return success_hidding;
    }

    /**
     * Returns a display instance.
     * @return the display instance.
     */
    public Display getDisplay () {
        return Display.getDisplay(this);
    }
    
    /**
     * Exits MIDlet.
     */
    public void exitMIDlet() {
        // Passing null records no previous screen, because switchDisplayable skips a null target.
        switchDisplayable (null, null);
        destroyApp(true);
        notifyDestroyed();
    }
    
    /**
     * Called when MIDlet is started.
     * Checks whether the MIDlet have been already started and initialize/starts or resumes the MIDlet.
     */
    public void startApp() {
        // Tells a resume apart from the first start, so the pin check and the first screen run
        // only once.
        if (midletPaused) {
            resumeMIDlet ();
        } else {
            initialize ();
            startMIDlet ();
        }
        midletPaused = false;
    }
    
    /**
     * Called when MIDlet is paused.
     */
    public void pauseApp() {
        midletPaused = true;
    }
    
    /**
     * Called to signal the MIDlet to terminate.
     * @param unconditional if true, then the MIDlet has to be unconditionally terminated and all resources has to be released.
     */
    public void destroyApp(boolean unconditional) {
    }

    /**
     * index is a position in the visible list, and recordIds maps it to the store ID. All three
     * structures must shrink together.
     */
    private void deleteFile(int index){
        if(index>=0) {
            FileList fl = new FileList();
            fl.remove(recordIds.elementAt(index));
            recordIds.removeElementAt(index);
            fileList.delete(index);

            // Remove is offered only while the list has items. addSelected adds it back when the
            // first item is added.
            if(fileList.size()==0)
                fileList.removeCommand(removeCommand);
        }
    }

    /**
     * Appends each stored name and records its ID at the same position in recordIds. The order
     * follows the Hashtable keys, not the order in which items were added.
     */
    private void fillFileList(List fileList) {
        FileList fl = new FileList();
        Enumeration e = fl.keys();
        while(e.hasMoreElements()) {
            Integer recordId = (Integer)e.nextElement();
            String file = (String)fl.get(recordId);
            fileList.append(file, null);
            recordIds.addElement(recordId);
        }
        if(fileList.size()==0){
            fileList.removeCommand(removeCommand);
        }
    }

    /**
     * Stores the path first, so the ID is known before it is recorded next to the new list item.
     */
    public void addSelected(String file) {
        FileList fl = new FileList();
        int storeId = fl.add(file);

        fileList.append(file, null);
        recordIds.addElement(new Integer(storeId));
        
        // A size of 1 means the list was empty before this add, so Remove is restored, also as the
        // select command that removing it dropped.
        if(fileList.size()==1){
            fileList.addCommand(removeCommand);
            fileList.setSelectCommand(removeCommand);
        }
    }
}
