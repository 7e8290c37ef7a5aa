/* Stand-in for the Bukkit API, which Maven Central does not serve: only what HelpMe and the stand-in server call. */
package org.bukkit.event;

public class Event {
    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Every event can be cancelled here; in Bukkit only Cancellable ones can.
     */
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }
}
