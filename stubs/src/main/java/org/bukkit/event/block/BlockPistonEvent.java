/* Stand-in for the Bukkit API, which Maven Central does not serve: only what HelpMe and the stand-in server call. */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

/** A piston at getBlock() that faces getDirection(). */
public class BlockPistonEvent extends BlockEvent {
    private final BlockFace direction;
    private final boolean sticky;

    public BlockPistonEvent(Block piston, BlockFace direction, boolean sticky) {
        super(piston);
        this.direction = direction;
        this.sticky = sticky;
    }

    public BlockFace getDirection() {
        return direction;
    }

    public boolean isSticky() {
        return sticky;
    }
}
