/* Stand-in for the Bukkit API, which Maven Central does not serve: only what HelpMe and the stand-in server call. */
package org.bukkit.material;

import org.bukkit.block.BlockFace;

public class Sign extends MaterialData {
    public Sign(BlockFace attached) {
        super(attached);
    }
}
