package hideme;

import javax.microedition.lcdui.Command;

/**
 * Simple MIDP Command for selecting a file for hiding/displaying
 */
public class SelectFile extends Command {
    /**
     * Creates a new instance of the Command
     */
    public SelectFile() {
        // OK type with priority 1, so the device may place it as the main positive action.
        super("Select", OK, 1);
    }
}
