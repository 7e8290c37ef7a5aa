/* Stand-in for the Bukkit API, which Maven Central does not serve: only what HelpMe and the stand-in server call. */
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
    /**
     * Each new Server replaces this, whereas Bukkit's setServer refuses a second one.
     */
    static Server server;

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.players.values();
    }
}
