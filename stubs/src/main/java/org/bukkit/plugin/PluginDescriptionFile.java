// Stand-in for the Bukkit server API, which no registry here serves: a plugin's plugin.yml.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final Map<String, Object> yaml;

    public PluginDescriptionFile(InputStream stream) {
        yaml = new Yaml().load(stream);
    }

    public String getName() {
        return (String) yaml.get("name");
    }

    public String getMain() {
        return (String) yaml.get("main");
    }

    public String getVersion() {
        return String.valueOf(yaml.get("version"));
    }

    /** Each command's name with its keys, such as aliases. */
    public Map<String, Map<String, Object>> getCommands() {
        return section("commands");
    }

    /** Each permission node with its keys, such as default. */
    public Map<String, Map<String, Object>> getPermissions() {
        return section("permissions");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Map<String, Object>> section(String key) {
        return (Map<String, Map<String, Object>>) yaml.getOrDefault(key, Map.of());
    }
}
