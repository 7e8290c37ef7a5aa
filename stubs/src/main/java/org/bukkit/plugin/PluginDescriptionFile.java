/* Stand-in for the Bukkit API, which Maven Central does not serve: only what HelpMe and the stand-in server call. */
package org.bukkit.plugin;

import java.util.Map;

/** plugin.yml, as read. */
public class PluginDescriptionFile {
    public final Map<String, Object> yaml;

    public PluginDescriptionFile(Map<String, Object> yaml) {
        this.yaml = yaml;
    }

    /**
     * A missing version gives "null" here; Bukkit refuses such a plugin.yml.
     */
    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }
}
