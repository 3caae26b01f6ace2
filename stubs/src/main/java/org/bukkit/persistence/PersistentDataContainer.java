// Stand-in for the Bukkit server API, which no registry here serves: data stored on an item under a plugin's keys.
package org.bukkit.persistence;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.NamespacedKey;

public class PersistentDataContainer {
    private final Map<NamespacedKey, Object> values = new HashMap<>();

    public PersistentDataContainer() {
    }

    public PersistentDataContainer(PersistentDataContainer other) {
        values.putAll(other.values);
    }

    public <Z> void set(NamespacedKey key, PersistentDataType<Z> type, Z value) {
        values.put(key, value);
    }

    public <Z> boolean has(NamespacedKey key, PersistentDataType<Z> type) {
        return type.getComplexType().isInstance(values.get(key));
    }
}
