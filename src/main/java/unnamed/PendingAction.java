package unnamed;

import com.renlerex.ebay.j2me.RenlerexApp;

/**
 * Stores a pending action for later execution
 */
public final class PendingAction {
    
    private RenlerexApp app;
    private String screenName;
    /**
     * Null when built with the two-argument constructor. execute() checks for this.
     */
    private ActionCallback completion;
    
    /**
     * Public constructor for this PendingAction
     * @param owner The application which will be notified of the changes
     * @param target The screen which will be displayed when execute() is called
     */
    public PendingAction(RenlerexApp owner, String target) {
        this.app = owner;
        this.screenName = target;
    }
    
    /**
     * Advanced constructor for a PendingAction.
     * @param owner The parent application.
     * @param target The screen displayed once the action is complete.
     * @param completion An object to call when the action has completed.
     */
    public PendingAction(RenlerexApp owner, String target, ActionCallback completion) {
        this.app = owner;
        this.screenName = target;
        this.completion = completion;
    }
    
    /**
     * Actually executes the pending action by clearing the pending task and navigating to the
     * proper screen in the manager
     */
    public final void execute() {
        // The active task is cleared before navigating, and the callback runs only after the
        // target screen has been requested.
        app.clearActiveTask();
        app.navigateTo(screenName);
        
        if (this.completion != null) {
            this.completion.onAction();
        }
    }
}
