package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Utility class for working with GUI alerts.
 */
public final class Alerts {
    /**
     * Pops up the alert <code>msg</code> provided in the form of a <code>type</code>
     * alert.  The <code>display</code> is the Display instance that initiated the alert.
     * @param display The original javax.microedition.lcdui.Display instance that triggered
     * the alert.
     * @param msg The message to display to the user.
     * @param type The type of alert.
     */
    public static void showAlert(Display display, String msg, AlertType type) {
        // let the display revert back to the current instance
        showAlertThen(display, msg, type, display.getCurrent());
    }

    /**
     * Pops up the alert <code>msg</code> provided in the form of a <code>type</code>
     * alert.  The <code>display</code> is the Display instance that initiated the alert.
     * The <code>thenNext</code> argument specifies what to display next after
     * the user acknowledges this alert.
     * @param display The original javax.microedition.lcdui.Display instance that triggered
     * the alert.
     * @param msg The message to display to the user.
     * @param type The type of alert.
     * @param thenNext The displayable instance to set the current display to.
     */
    public static void showAlertThen(final Display display, String msg, AlertType type, final Displayable thenNext) {
        // Empty title and no image, so the message text is the only content of the alert.
        final Alert alert = new Alert("", msg, null, type);
        // FOREVER keeps the alert up until the user dismisses it, so thenNext is not reached by a
        // timeout.
        alert.setTimeout(Alert.FOREVER);
        
        if (MidletEnvironment.getPlatform().equals("MPP")) {
            // the MPP emulator shows the alert and the next displayable separately
            System.out.println("Using MPP emulator alternate display behavior ...");
            display.setCurrent(alert);
            display.setCurrent(thenNext);
           
        } else {
            // queued after the screen changes asked for before it, so none of them covers the alert
            display.callSerially(new Runnable() {
                public void run() {
                    // The two-argument setCurrent shows the alert first and switches to thenNext
                    // once it is dismissed. MIDP rejects an Alert as thenNext with
                    // IllegalArgumentException.
                    display.setCurrent(alert, thenNext);
                }
            });
        }
    }
}
