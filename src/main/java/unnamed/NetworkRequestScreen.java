package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Runs a network task (sign-in, downloads, submit, end listing) while the
 * device transfer animation shows how it goes.
 */
public final class NetworkRequestScreen extends BaseRequestScreen {

    /**
     * Constructor for this class.
     * @param app The reference back to the app instance.
     * @param l The listener which handles events from this screen.
     * @param display The display this screen is shown on.
     * @param title The form title (not used).
     * @param task The task to run.
     * @param showSuccessAlert True to alert the user on success too, not only on an error.
     * @param thenNext The displayable to show after this screen.
     * @param nextAction The action executed once the task has ended.
     * @param deviceScreen The device transfer animation screen.
     */
    public NetworkRequestScreen(
            RenlerexApp app, 
            CommandListener l, 
            Display display, 
            NetworkTask task, 
            String title, 
            boolean showSuccessAlert, 
            Displayable thenNext, 
            PendingAction nextAction,
            DeviceTransferScreen deviceScreen) {
        super(app, l, display, null, task, showSuccessAlert, thenNext, nextAction,
                /*DEFAULT_POLL_INTERVAL*/500,
                /*DEFAULT_TIMEOUT_INTERVAL*/2 * 60 * 1000,
                false);
        super.setTransferScreen(deviceScreen);
    }

    /**
     * Constructor for this class.
     * @param app The reference back to the app instance.
     * @param l The listener which handles events from this screen.
     * @param display The display this screen is shown on.
     * @param title The form title (not used).
     * @param task The task to run.
     * @param showSuccessAlert True to alert the user on success too, not only on an error.
     * @param thenNext The displayable to show after this screen.
     * @param nextAction The action executed once the task has ended.
     * @param pollIntervalMillis The poll interval in milliseconds.
     * @param timeoutIntervalMillis The number of milliseconds to wait before
     * dismissing the progress view.
     * @param deviceScreen The device transfer animation screen.
     */
    public NetworkRequestScreen(
            RenlerexApp app, 
            CommandListener l, 
            Display display,
            NetworkTask task, 
            String title,
            boolean showSuccessAlert, 
            Displayable thenNext, 
            PendingAction nextAction,
            int pollIntervalMillis, 
            int timeoutIntervalMillis,
            DeviceTransferScreen deviceScreen) {
        super(app, l, display, null, task, showSuccessAlert, thenNext, nextAction,
                pollIntervalMillis, timeoutIntervalMillis, false);
        super.setTransferScreen(deviceScreen);
    }
}
