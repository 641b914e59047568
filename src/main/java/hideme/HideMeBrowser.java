package hideme;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Displays a list of the files and directories present on the file system.
 */
public class HideMeBrowser extends List implements CommandListener {

    private static final String ROOT = "/";
    private static final char SEPARATOR = '/';
    /**
     * Shown as the first item inside any folder other than the root. Choosing it pops one level
     * off path.
     */
    private static final String FOLDER_UP ="../";

    private Image dirIcon = null;
    private Image fileIcon = null;

    /**
     * Select command of the browser list; opens folders or selects a file.
     */
    public static final Command SELECT_FILE_COMMAND = new SelectFile();
    /**
     * Offered only below the root. fillList adds or removes it on each refresh.
     */
    public static final Command SELECT_FOLDER_COMMAND = new Command("Use folder", Command.OK, 2);

    // Folder names from the root down to the current folder
    private final Vector path = new Vector();

    // Listener that receives the commands not handled by the browser itself
    private CommandListener listener = null;

    // Lock held by each fill of the list
    private final Object fillLock = new Object();

    /**
     * Instantiate a simple file browser component.
     *
     * Displays a list of the files and directories present in the root directory on the file system.
     */
    public HideMeBrowser() {
        super("", List.IMPLICIT);
        // the browser handles its own commands first
        super.setCommandListener(this);
        setSelectCommand(SELECT_FILE_COMMAND);

        // Icons are optional; a missing one stays null
        try {
            dirIcon = Image.createImage("/org/netbeans/microedition/resources/dir.png");
        } catch (IOException ioe) {}
        try {
            fileIcon = Image.createImage("/org/netbeans/microedition/resources/file.png");
        } catch (IOException ioe) {}

        fillList();
    }

    /**
     * provide the path of the folder currently shown in the file browser.
     *
     * @return the full folder name.
     */
    public String getCurrentFolder() {
        // Joins the root with each stored name. Folder names end in a slash, so the result does
        // too, for example "/" + "root1/" + "dir/" = "/root1/dir/".
        String ret=ROOT;
        for(int i=0; i<path.size(); i++){
            ret += path.elementAt(i);
        }
        return ret;
    }

    /**
     * Returns the text of the selected item. When no item is selected, getString is passed -1.
     */
    public String getCurrentFile() {
        return getString(getSelectedIndex());
    }

    /**
     * Runs on a new thread, because file connection calls can block or ask the user for
     * permission. Each call clears and rebuilds the list. Commands can arrive before the list is
     * filled.
     */
    private void fillList() {
        new Thread(new Runnable() {
            public void run() {
                // one fill at a time, so a later fill clears the list only after an earlier one ends
                synchronized (fillLock) {
                    String folder = getCurrentFolder();
                    if (folder.equals(ROOT)) {
                        // no folder selection at the root
                        removeCommand(SELECT_FOLDER_COMMAND);
                    } else {
                        addCommand(SELECT_FOLDER_COMMAND);
                    }
                    setTitle(folder);
                    deleteAll();
                    Enumeration e = null;
                    FileConnection currDir = null;
                    try {
                        if (folder.equals(ROOT)) {
                            // At the root, the mounted file system roots are listed instead of a
                            // folder.
                            e = FileSystemRegistry.listRoots();
                        } else {
                            append(FOLDER_UP, dirIcon);
                            currDir = (FileConnection) Connector.open("file://" + folder);
                            e = currDir.list();
                        }

                        // Load files/directories to the list component in the GUI
                        while(e.hasMoreElements()){
                            String fileName = (String) e.nextElement();
                            if(isFolder(fileName)) {
                                // Populate the List with the icon matching a directory or a file.
                                append(fileName, dirIcon);
                            }
                            else {
                                append(fileName, fileIcon);
                            }
                        }
                    } catch (IOException ex) {
                        // Rethrown on the worker thread, so the failure is not seen by the code that
                        // called fillList.
                        throw new RuntimeException(ex.getMessage());
                    } finally {
                        if(currDir != null) {
                            try {
                                currDir.close();
                            } catch (IOException ex) {
                                throw new RuntimeException(ex.getMessage());
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     *  Checks if string is a folder name
     */
    private boolean isFolder(String name) {
        // Takes the last character, so an empty name would throw an index exception.
        return name.charAt(name.length()-1)==SEPARATOR;
    }


    /**
     * set the CommandListener for this List.
     *
     * Commands not handled by the browser itself are passed to this listener.
     *
     * @param listener the listener.
     */
    public void setCommandListener(CommandListener listener) {
        // Stores the outer listener only. The List keeps this browser as its own listener.
        this.listener = listener;
    }

    /**
     * Returns the command listener for this file browser
     * @return listener the listener
     */
    public CommandListener getCommandListener() {
        return listener;
    }

    /**
     *  Implementation of CommandListener interface
     */
    public void commandAction(Command c, Displayable d) {
        // Select either moves up a level, opens a folder, or hands a file choice to the outer
        // listener.
        if (c == SELECT_FILE_COMMAND) {
            // nothing is selected while the list is empty, for example while it is being filled
            if (getSelectedIndex() < 0)
                return;
            // get a reference to this commands list selected item.
            String selection = getString(getSelectedIndex() );
            if (FOLDER_UP.equals(selection)){
                // Only reachable below the root, because "../" is listed only there, so path is
                // never empty at this point.
                path.removeElementAt(path.size()-1);
                fillList();
            }
            else  if (isFolder(selection)) {
                // move into the sub directory
                path.addElement(selection);
                fillList();
            }
            else {
                // notify listener of selection.

                listener.commandAction(c,d);
            }
        }
        // other commands go to the listener, then the list is refreshed
        else if (listener != null) {
            // Passes Back and Use folder to the outer listener, then refreshes the current folder.
            listener.commandAction(c,d);
            fillList();
        }
    }

}
