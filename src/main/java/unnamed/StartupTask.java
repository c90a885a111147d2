package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Shows the application logo while the start-up task runs.
 */
public final class StartupTask extends BaseRequestScreen {

    /**
     * Constructor for this class.
     * @param app The reference back to the app instance.
     * @param listener The listener which handles events from this screen.
     * @param display The display this screen is shown on.
     * @param task The start-up task to run.
     * @param title The title of the logo screen.
     * @param showSuccessAlert True to alert the user on success too.
     * @param next The displayable to show after this screen.
     * @param action The action which takes the user on once the task has ended.
     */
    public StartupTask(
            RenlerexApp app,
            CommandListener listener,
            Display display,
            NetworkTask task,
            String title,
            boolean showSuccessAlert,
            Displayable next,
            PendingAction action) {
        super(app, listener, display, title, task, showSuccessAlert, next, action,
                500, 2 * 60 * 1000, false);
        screen = new ProgressScreen(app, title);
    }
}
