/* Stand-in for the Bukkit API, which Maven Central does not serve: only what HelpMe and the stand-in server call. */
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_BLOCK
}
