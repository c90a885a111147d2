package unnamed;

/**
 * Generic background runnable decorator for deploying an action through
 * a class which defines {@link #run}.
 */
public final class BackgroundThread extends Thread {
    /**
     * Task instance used to designate where to report progress on tasks.
     */
    private NetworkTask task;

    /**
     * Constructor for this class.
     * 
     * @param task Task to report progress on.
     */
    public BackgroundThread(NetworkTask task) {
        // Passing the task to Thread makes super.run() call the task's own run method.
        super(task);
        this.task = task;
    }

    /**
     * A simple override which catches exceptions and reports errors
     * back to the {@link #task} attribute.
     */
    public final void run() {
        try {
            super.run();
        } catch (java.lang.Exception e) {
            e.printStackTrace();
            // -10 is the same failure code the tasks set themselves. getProgress treats any
            // negative code as finished.
            this.task.setResultCode(-10);
        } catch (java.lang.Error err) {
            err.printStackTrace();
            this.task.setResultCode(-10);
        }
    }
}
