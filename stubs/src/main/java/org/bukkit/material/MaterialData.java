/* Stand-in for the Bukkit API, which Maven Central does not serve: only what HelpMe and the stand-in server call. */
package org.bukkit.material;

import org.bukkit.block.BlockFace;

public class MaterialData {
    private final BlockFace attached;

    public MaterialData(BlockFace attached) {
        this.attached = attached;
    }

    /** For a sign or a button: the face of the block that it hangs on. */
    public BlockFace getAttachedFace() {
        return attached;
    }
}
