/*
 * Runs a NetworkTask on a background thread while this thread polls it, drawing its result code
 * and percent on a ProgressCanvas. Polling stops on a final code (100 success, -1 cancelled, -10
 * failed), when the worker thread ends or when the timeout passes. The outcome becomes an error or
 * success message. The finally block then returns the display to the next screen, runs the
 * optional cleanup action and may show an alert.
 */
package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class ProgressTask extends Thread
{
    private Display display;
    private ProgressCanvas form;
    private NetworkTask task;
    private boolean showSuccessAlert;
    private Displayable returnTo;
    private String errorMessage;
    private PendingAction cleanup;
    private int timeoutMillis;
    private int pollIntervalMillis;
    private boolean showFormImmediately;

    public ProgressTask(RenlerexApp app, Display display, NetworkTask task, ProgressCanvas screen, boolean showSuccessAlert, Displayable next, PendingAction action, int pollMs, int timeoutMs, boolean showFormImmediately)
    {
        this.display = display;
        this.task = task;
        form = screen;
        this.showSuccessAlert = showSuccessAlert;
        returnTo = next;
        cleanup = action;
        pollIntervalMillis = pollMs;
        // Zero means use the defaults: poll every 500 ms and time out after 120000 ms. That is two
        // minutes, or about 240 polls.
        if (pollMs == 0)
            pollIntervalMillis = 500;
        timeoutMillis = timeoutMs;
        if (timeoutMs == 0)
            timeoutMillis = 120000;
        this.showFormImmediately = showFormImmediately;
    }

    public final void start()
    {
        super.start();
    }

    public final void run()
    {
        Thread thread = new BackgroundThread(task);
        long timeout = timeoutMillis;
        long pollInterval = pollIntervalMillis;
        int resultCode = 0;
        int percent = 0;
        form.setFrame(0);
        form.setPercent(0);
        StringBuffer successMessage = new StringBuffer();
        long startTime;
        try
        {
            form.redraw();
            // The form is redrawn before it may be shown, so it starts at frame 0 and 0 percent.
            if (!showFormImmediately)
                display.setCurrent(form);
            startTime = System.currentTimeMillis();
            thread.start();
            // Poll the task until it finishes, reaches a final state or the timeout elapses
            do
            {
                // The timeout is checked before each sleep, so the wait can run past it by up to
                // one poll interval.
                if (startTime + timeout <= System.currentTimeMillis())
                    break;
                Thread.sleep(pollInterval);
                // Polling stops as soon as the worker has ended, and its final code is judged
                // after the loop.
                if (!thread.isAlive())
                    break;
                resultCode = task.getResultCode();
                percent = task.getProgress();
                // The result code also serves as the frame number of the canvas.
                form.setFrame(resultCode);
                form.setPercent(percent);
                form.redraw();
                if (task.getResultCode() == -10 || task.getResultCode() == -1 || task.getResultCode() == 100)
                    break;
            } while (true);
            String message = task.getErrorMessage();
            // Any code other than the three final ones is reported as a timeout, and the task's
            // connection is closed. This includes a worker that ended without a final code.
            if (task.getResultCode() != 100 && task.getResultCode() != -10 && task.getResultCode() != -1)
            {
                task.closeConnection();
                errorMessage = (new StringBuffer()).append(form.getTitle()).append(" timed out.  ").append(timeout).toString();
                return;
            }
            if (task.getResultCode() == -1)
            {
                errorMessage = (new StringBuffer()).append(form.getTitle()).append(" was cancelled.").toString();
                return;
            }
            if (task.getResultCode() == -10)
            {
                // A failed task's own error message is preferred over the generic one.
                if (message != null)
                {
                    errorMessage = message;
                    return;
                } else
                {
                    errorMessage = (new StringBuffer()).append(form.getTitle()).append(" failed.").toString();
                    return;
                }
            }
            if (task.getResultCode() == 100)
                if (message != null)
                {
                    successMessage.append(message);
                    return;
                } else
                {
                    successMessage.append(form.getTitle());
                    successMessage.append(" completed successfully.");
                    return;
                }
        }
        catch (InterruptedException e)
        {
            errorMessage = (new StringBuffer()).append(form.getTitle()).append(" interrupted.").toString();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
            errorMessage = (new StringBuffer()).append(form.getTitle()).append(" failed with state error.").toString();
        }
        finally
        {
            // This runs after every return above and after the caught exceptions. So on each of
            // these paths the next screen is set, cleanup runs and an alert may be shown.
            display.setCurrent(returnTo);
            if (cleanup != null)
                try
                {
                    cleanup.execute();
                }
                catch (Throwable throwable)
                {
                    throwable.printStackTrace();
                }
            // With showSuccessAlert, a success also gets an INFO alert. Without it, only errors
            // are shown.
            if (showSuccessAlert)
            {
                if (errorMessage != null)
                    Alerts.showAlertThen(display, errorMessage, AlertType.ERROR, returnTo);
                else
                    Alerts.showAlertThen(display, successMessage.toString(), AlertType.INFO, returnTo);
            } else if (errorMessage != null)
            {
                Alerts.showAlertThen(display, errorMessage, AlertType.ERROR, returnTo);
            }
        }
    }
}
