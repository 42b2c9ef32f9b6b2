package unnamed;

import java.util.TimerTask;

/**
 * A timer task that reloads its AdLoader.
 */
final class CallbackTask extends TimerTask {

    /*
     * Calls AdLoader.reload for the owner
     */
    public final void run() {
	// Runs on the timer's thread on every scheduled run.
	AdLoader.reload(owner);
    }
    
    /**
     * Constructs a new task for a given AdLoader
     * @param owner the AdLoader to which this task belongs
     */
    CallbackTask(AdLoader owner) {
	// The owner is fixed for the task's life; each run reloads this same AdLoader.
	this.owner = owner;
    }

    // the AdLoader reloaded by this task
    private final AdLoader owner;

}
