// Stand-in for the Bukkit server API, which no registry here serves: the base of all events.
package org.bukkit.event;

public abstract class Event {
    private boolean cancelled;

    /** Meaningful for the events that implement Cancellable. */
    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
