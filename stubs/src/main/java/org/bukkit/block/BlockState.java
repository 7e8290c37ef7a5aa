/* Stand-in for the Bukkit API, which Maven Central does not serve: only what HelpMe and the stand-in server call. */
package org.bukkit.block;

import org.bukkit.material.Button;
import org.bukkit.material.MaterialData;

public class BlockState {
    protected final Block block;

    BlockState(Block block) {
        this.block = block;
    }

    public MaterialData getData() {
        return switch (block.type) {
            case WALL_SIGN -> new org.bukkit.material.Sign(block.attached);
            case STONE_BUTTON -> new Button(block.attached);
            default -> new MaterialData(block.attached);
        };
    }
}
