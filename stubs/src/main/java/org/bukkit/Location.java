/* Stand-in for the Bukkit API, which Maven Central does not serve: only what HelpMe and the stand-in server call. */
package org.bukkit;

import org.bukkit.block.Block;

public record Location(World world, int x, int y, int z) {
    /**
     * This returns a new Location, whereas Bukkit's add changes this one and returns it.
     */
    public Location add(int dx, int dy, int dz) {
        return new Location(world, x + dx, y + dy, z + dz);
    }

    public Block getBlock() {
        return world.getBlockAt(x, y, z);
    }
}
