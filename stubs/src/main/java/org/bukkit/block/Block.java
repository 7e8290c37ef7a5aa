/* Stand-in for the Bukkit API, which Maven Central does not serve: only what HelpMe and the stand-in server call. */
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
    private final World world;
    private final int x, y, z;
    public Material type = Material.AIR;
    /** The face that a sign or button is attached to. */
    public BlockFace attached;
    /** A sign's four lines. */
    public String[] lines = {"", "", "", ""};

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void set(Material type, BlockFace attached) {
        this.type = type;
        this.attached = attached;
        lines = new String[] {"", "", "", ""};
    }

    public int getTypeId() {
        return type.getId();
    }

    public BlockState getState() {
        // This is a live view, whereas Bukkit's getState is a snapshot taken at the call.
        return type == Material.WALL_SIGN ? new Sign(this) : new BlockState(this);
    }

    public Block getRelative(BlockFace face) {
        return world.getBlockAt(x + face.modX, y + face.modY, z + face.modZ);
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }
}
