/* Stand-in for the Bukkit API, which Maven Central does not serve: only what HelpMe and the stand-in server call. */
package org.bukkit.command;

import org.bukkit.Server;

/** The console, or a player: what it is told is printed as [NAME] message. */
public class CommandSender {
    protected final Server server;
    private final String name;

    public CommandSender(Server server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void sendMessage(String message) {
        server.out.println("[" + name + "] " + message);
    }
}
