/* Stand-in for the Bukkit API, which Maven Central does not serve: only what HelpMe and the stand-in server call. */
package org.bukkit;

/** Minecraft's block ids. */
public enum Material {
    AIR(0), STONE(1), WALL_SIGN(68), STONE_BUTTON(77);

    private final int id;

    Material(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
