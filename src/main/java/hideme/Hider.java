package hideme;

import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import org.netbeans.microedition.util.CancellableTask;

/**
 * Hides or displays all of the selected files.
 */
public class Hider implements CancellableTask {
    
    /** true if hiding the files, false if unhiding them. */
    private final boolean hide;
    
    /** file extension for hidden files */
    private static final String EXT = ".hideme";
    /** file extension length */
    private static final int EXTL = EXT.length();
    /** message to display whenever a failure occurs */
    private String failureMessage = "";
    /** true if the thread has experienced a failure */
    private boolean hasFailed = false;
    /** flag to check whether the thread should cancel or not; set from another thread */
    private volatile boolean cancel = false;
    
    /**
     * Creates a new instance of Hider with a specified behavior.
     *
     * @param   hide    true if hiding the file, false if unhiding it.
     */
    public Hider(boolean hide) {
        this.hide = hide;
    }
    
    /**
     * Hides or unhides the selected files
     */
    public void run() {
        
        // Any exception ends the whole run, so files after the failing one are left as they were,
        // and the failure is only recorded for hasFailed and getFailureMessage.
        try {
            FileList fileList = new FileList();
            Enumeration en = fileList.elements();
            if (hide) {
                // The cancel flag is checked only between entries, so a file already being handled
                // is finished before the loop stops.
                while(en.hasMoreElements() && !cancel) {
                    this.hide("file://" + en.nextElement());
                }
            }
            else {
                while(en.hasMoreElements() && !cancel) {
                    // The URL is the plain name, and unhide adds EXT itself for files.
                    this.unhide("file://" + en.nextElement());
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            failureMessage = e.getMessage();
            hasFailed = true;
        }
    }
    
    /**
     * Hides a file or a directory recursively.
     *
     * @param   fileURL url of the file or directory
     */
    private void hide(String fileURL) throws Exception {
        
        // Stays null for plain files, so only directories recurse.
        Enumeration en = null;
        // open connection to file
        FileConnection connection = (FileConnection) Connector.open(fileURL);
        try {
            // check if file exists
            if(!connection.exists()) {
                // A missing entry is skipped without any error.
                return;
            }
            // set this file hidden
            connection.setHidden(true);
            // A trailing slash marks a directory; the child names from list() keep that slash, so
            // recursion tells files from directories the same way.
            if(this.isDir(fileURL)) // if this is a directory, get list of children
                en = connection.list();
            else // if this is a file, rename it to hidden-file format (*.hideme)
                connection.rename(connection.getName() + EXT);
        } finally {
            // close connection, also when a call above throws
            connection.close();
        }
        // hide all children files/directories
        if(en != null)
            while(en.hasMoreElements() && !cancel)
                this.hide(fileURL + en.nextElement());
    }
    
    /**
     * Unhides a file or a directory recursively.
     *
     * @param   fileURL url of the file or directory
     */
    private void unhide(String fileURL) throws Exception {
        
        // Files are renamed to end in EXT when hidden, but directories are not.
        Enumeration en = null;
        
        // if this is a file, append the hidden extension to the name
        if(!this.isDir(fileURL) && !fileURL.endsWith(EXT))
            fileURL = fileURL + EXT;
        
        // open connection to file
        FileConnection connection = (FileConnection) Connector.open(fileURL);
        try {
            // check if file exists
            if(!connection.exists()) {
                return;
            }
            // set this file unhidden
            connection.setHidden(false);
            // Hidden children must be listed too, because hide marked every child hidden.
            if(this.isDir(fileURL)) // if this is a directory, get list of ALL children (even hidden ones)
                en = connection.list("*", true);
            else // if this is a file, rename it to normal format (*)
                connection.rename(connection.getName().substring(0, connection.getName().length() - EXTL));
        } finally {
            // close connection, also when a call above throws
            connection.close();
        }
        // unhide all children files/directories
        if(en != null)
            while(en.hasMoreElements() && !cancel)
                this.unhide(fileURL + en.nextElement());
    }
    
    /**
     * Checks if a file url is a directory
     *
     * @param   fileName    url of the file
     * @return true if the url ends with a slash
     */
    private boolean isDir(String fileName) {
        // Only the URL text is checked, and the file system is not queried.
        return fileName.endsWith("/");
    }
    
    /**
     * Cancels this thread.
     * @return always returns true
     */
    public boolean cancel() {
        // Only a flag is set here; the running loops read it between entries.
        cancel = true;
        return true;
    }
    
    /**
     * Checks if the thread has experienced a failure.
     * @return true if there has been a failure
     */
    public boolean hasFailed() {
        return hasFailed;
    }
    
    /**
     * Returns the failure message to be displayed.
     * @return string containing the failure message.
     */
    public String getFailureMessage() {
        return failureMessage;
    }
}
