/* Stand-in for the Bukkit API, which Maven Central does not serve: only what HelpMe and the stand-in server call. */
package org.bukkit;

public enum ChatColor {
    GOLD('6');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
