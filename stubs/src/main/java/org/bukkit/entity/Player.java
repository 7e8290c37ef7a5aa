/* Stand-in for the Bukkit API, which Maven Central does not serve: only what HelpMe and the stand-in server call. */
package org.bukkit.entity;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;

public class Player extends CommandSender {
    private Location location;
    private final boolean op;
    public boolean online = true;
    /** Permissions set for this player; they come before plugin.yml's defaults. */
    public final Map<String, Boolean> permissions = new HashMap<>();

    public Player(Server server, String name, Location location, boolean op) {
        super(server, name);
        this.location = location;
        this.op = op;
    }

    public String getDisplayName() {
        return getName();
    }

    public boolean isOnline() {
        return online;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * No PlayerTeleportEvent is fired, unlike Bukkit, and the teleport cannot fail.
     */
    public void teleport(Location to) {
        location = to;
        server.out.println(getName() + " teleported to " + to.x() + " " + to.y() + " " + to.z());
    }

    public boolean hasPermission(String permission) {
        Boolean set = permissions.get(permission);
        if (set != null) return set;
        String value = server.permissionDefault(permission);
        return value.equals("true") || value.equals("op") && op || value.equals("not op") && !op;
    }
}
