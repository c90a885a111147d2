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
        long l = timeoutMillis;
        long l1 = pollIntervalMillis;
        int i = 0;
        int j = 0;
        form.setFrame(0);
        form.setPercent(0);
        StringBuffer stringbuffer = new StringBuffer();
        long l2;
        try
        {
            form.redraw();
            if (!showFormImmediately)
                display.setCurrent(form);
            l2 = System.currentTimeMillis();
            thread.start();
            // Poll the task until it finishes, reaches a final state or the timeout elapses
            do
            {
                if (l2 + l <= System.currentTimeMillis())
                    break;
                Thread.sleep(l1);
                if (!thread.isAlive())
                    break;
                i = task.getResultCode();
                j = task.getProgress();
                form.setFrame(i);
                form.setPercent(j);
                form.redraw();
                if (task.getResultCode() == -10 || task.getResultCode() == -1 || task.getResultCode() == 100)
                    break;
            } while (true);
            String s = task.getErrorMessage();
            if (task.getResultCode() != 100 && task.getResultCode() != -10 && task.getResultCode() != -1)
            {
                task.closeConnection();
                errorMessage = (new StringBuffer()).append(form.getTitle()).append(" timed out.  ").append(l).toString();
                return;
            }
            if (task.getResultCode() == -1)
            {
                errorMessage = (new StringBuffer()).append(form.getTitle()).append(" was cancelled.").toString();
                return;
            }
            if (task.getResultCode() == -10)
            {
                if (s != null)
                {
                    errorMessage = s;
                    return;
                } else
                {
                    errorMessage = (new StringBuffer()).append(form.getTitle()).append(" failed.").toString();
                    return;
                }
            }
            if (task.getResultCode() == 100)
                if (s != null)
                {
                    stringbuffer.append(s);
                    return;
                } else
                {
                    stringbuffer.append(form.getTitle());
                    stringbuffer.append(" completed successfully.");
                    return;
                }
        }
        catch (InterruptedException interruptedexception)
        {
            errorMessage = (new StringBuffer()).append(form.getTitle()).append(" interrupted.").toString();
        }
        catch (IllegalStateException illegalstateexception)
        {
            illegalstateexception.printStackTrace();
            errorMessage = (new StringBuffer()).append(form.getTitle()).append(" failed with state error.").toString();
        }
        finally
        {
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
            if (showSuccessAlert)
            {
                if (errorMessage != null)
                    Alerts.showAlertThen(display, errorMessage, AlertType.ERROR, returnTo);
                else
                    Alerts.showAlertThen(display, stringbuffer.toString(), AlertType.INFO, returnTo);
            } else if (errorMessage != null)
            {
                Alerts.showAlertThen(display, errorMessage, AlertType.ERROR, returnTo);
            }
        }
    }
}
