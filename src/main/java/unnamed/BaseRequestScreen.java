package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Runs a task in the background while a progress screen shows how it goes.
 * <p>
 * The {@link ProgressTask} poller started by {@link #start()} shows the
 * screen, polls the task, then shows the next displayable, executes the
 * pending action and alerts the user when asked to or on an error.
 */
public abstract class BaseRequestScreen {

    /** The progress screen the task is shown on. */
    public ProgressCanvas screen;

    private final RenlerexApp app;

    private final CommandListener listener;

    private final Display display;

    private final NetworkTask task;

    private final boolean showSuccessAlert;

    private final Displayable next;

    private final PendingAction action;

    private final int pollMs;

    private final int timeoutMs;

    private final boolean showFormImmediately;

    /**
     * Constructor for this class.
     * @param app The reference back to the app instance.
     * @param listener The listener which handles the commands of the screen (its cancel command).
     * @param display The display the screen is shown on.
     * @param title The screen title (not used: the screen carries its own title).
     * @param task The task to run.
     * @param showSuccessAlert True to alert the user on success too, not only on an error.
     * @param next The displayable to show once the task has ended.
     * @param action The action executed once the task has ended (may be null).
     * @param pollMs The poll interval in milliseconds (0: 500).
     * @param timeoutMs The number of milliseconds the task may run (0: 120000).
     * @param showFormImmediately True if the caller makes the screen current itself.
     */
    public BaseRequestScreen(
            RenlerexApp app,
            CommandListener listener,
            Display display,
            String title,
            NetworkTask task,
            boolean showSuccessAlert,
            Displayable next,
            PendingAction action,
            int pollMs,
            int timeoutMs,
            boolean showFormImmediately) {
        this.app = app;
        this.listener = listener;
        this.display = display;
        this.task = task;
        this.showSuccessAlert = showSuccessAlert;
        this.next = next;
        this.action = action;
        this.pollMs = pollMs;
        this.timeoutMs = timeoutMs;
        this.showFormImmediately = showFormImmediately;
    }

    /**
     * Starts the task and its poller over {@link #screen}.
     */
    public final void start() {
        screen.setCommandListener(listener);
        new ProgressTask(app, display, task, screen, showSuccessAlert, next, action,
                pollMs, timeoutMs, showFormImmediately).start();
    }

    /**
     * Cancels the task: closes its connection and marks it cancelled, so that
     * the poller ends it as "... was cancelled."
     */
    public final void cancel() {
        task.closeConnection();
    }

    /**
     * Makes the screen current, then starts the task.
     */
    public final void show() {
        display.setCurrent(screen);
        start();
    }

    /**
     * Shows the task on the given device transfer screen.
     */
    protected final void setTransferScreen(DeviceTransferScreen transferScreen) {
        screen = transferScreen;
    }

    /**
     * Shows the task on the given data save screen.
     */
    protected final void setDataSaveScreen(DataSaveScreen dataSaveScreen) {
        screen = dataSaveScreen;
    }
}
