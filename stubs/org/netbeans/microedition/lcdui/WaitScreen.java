/*
 * Stand-in for WaitScreen of the NetBeans MIDP components library, which no registry serves.
 * It holds only the members that HideMe uses.
 */
package org.netbeans.microedition.lcdui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.netbeans.microedition.util.CancellableTask;

/**
 * Shows an image and a text while its task runs on a thread of its own, then hands
 * SUCCESS_COMMAND or FAILURE_COMMAND to its command listener.
 */
public class WaitScreen extends Canvas {

    /** Handed to the listener when the task has finished without failure. */
    public static final Command SUCCESS_COMMAND = new Command("Success", Command.OK, 0);
    /** Handed to the listener when the task has failed. */
    public static final Command FAILURE_COMMAND = new Command("Failure", Command.OK, 0);

    private final Display display;
    private CommandListener listener;
    private Image image;
    private String text;
    private CancellableTask task;

    /**
     * Creates a wait screen for a display.
     * @param display the display whose event thread receives the resulting command
     */
    public WaitScreen(Display display) {
        this.display = display;
    }

    /**
     * Sets the listener that receives the resulting command.
     * @param listener the listener
     */
    public void setCommandListener(CommandListener listener) {
        super.setCommandListener(listener);
        this.listener = listener;
    }

    /**
     * Sets the image shown above the text.
     * @param image the image, or null
     */
    public void setImage(Image image) {
        this.image = image;
        repaint();
    }

    /**
     * Sets the text shown below the image.
     * @param text the text
     */
    public void setText(String text) {
        this.text = text;
        repaint();
    }

    /**
     * Sets the task run each time the screen is shown.
     * @param task the task
     */
    public void setTask(CancellableTask task) {
        this.task = task;
    }

    /**
     * Runs the task away from the UI thread, then hands the result to the listener on the
     * display's event thread.
     */
    protected void showNotify() {
        final CancellableTask current = task;
        new Thread(new Runnable() {
            public void run() {
                if (current != null) {
                    current.run();
                }
                final Command result = current != null && current.hasFailed()
                        ? FAILURE_COMMAND : SUCCESS_COMMAND;
                display.callSerially(new Runnable() {
                    public void run() {
                        if (listener != null) {
                            listener.commandAction(result, WaitScreen.this);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Draws the image and the text in the middle of the screen.
     * @param g the graphics to draw with
     */
    protected void paint(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0x000000);
        int y = getHeight() / 2;
        if (image != null) {
            g.drawImage(image, getWidth() / 2, y, Graphics.HCENTER | Graphics.BOTTOM);
        }
        if (text != null) {
            g.drawString(text, getWidth() / 2, y, Graphics.HCENTER | Graphics.TOP);
        }
    }
}
