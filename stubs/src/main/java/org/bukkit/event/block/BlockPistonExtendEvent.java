/* Stand-in for the Bukkit API, which Maven Central does not serve: only what HelpMe and the stand-in server call. */
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;

public class BlockPistonExtendEvent extends BlockPistonEvent {
    public BlockPistonExtendEvent(Block piston, BlockFace direction) {
        // This is never sticky, whereas Bukkit reports a sticky piston's extension as sticky.
        super(piston, direction, false);
    }
}
