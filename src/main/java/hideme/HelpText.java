/*
 * Supplies the fixed help message shown on the application's Help form, describing how to fill the
 * file list, hide and unhide files and set a pin, and warning that hidden files remain reachable.
 */
package hideme;

public class HelpText {

    public String getHelpText() {
        return "This application allows you hide and unhide a bunch of files with a couple of clics. "
                + "First fill the list of files you want hide and then use the hide and unhide commands. \n"
                + "You can also set a pin to protect the files.\n\n"
                + "Be careful, hide only custom folders created by you and note that "
                + "this program MUST NOT be used for securirty purposes. "
                + "Your files are still avaliable for people who knows how to unhide them. If you want more privacy, use encryption tools.\n\n"
                + "More info at: http://hideme.example/";
    }
}
