// Stand-in for Forge's Event (the real one comes with Forge): a cancel flag for cancellable events.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    /** Forge marks cancellable events with an annotation; here they override this. */
    public boolean isCancelable() {
        return false;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException(getClass().getName() + " is not cancelable");
        }
        this.canceled = canceled;
    }
}
