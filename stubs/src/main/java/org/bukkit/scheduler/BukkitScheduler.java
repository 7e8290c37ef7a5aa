/* Stand-in for the Bukkit API, which Maven Central does not serve: only what HelpMe and the stand-in server call. */
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.bukkit.plugin.java.JavaPlugin;

/** Ticks pass only when tick() is called. */
public class BukkitScheduler {
    private record Task(long due, Runnable run) {
    }

    private final Map<Integer, Task> tasks = new TreeMap<>();
    private long now = 0;
    private int lastId = 0;

    /**
     * The plugin is ignored here; Bukkit rejects a null or disabled plugin.
     */
    public int scheduleSyncDelayedTask(JavaPlugin plugin, Runnable task, long delay) {
        tasks.put(++lastId, new Task(now + delay, task));
        return lastId;
    }

    public void cancelTask(int id) {
        tasks.remove(id);
    }

    public void tick(long ticks) {
        for (long i = 0; i < ticks; i++) {
            now++;
            for (Integer id : new ArrayList<>(tasks.keySet())) {
                Task task = tasks.get(id);
                if (task != null && task.due() <= now) {
                    tasks.remove(id);
                    task.run().run();
                }
            }
        }
    }
}
