// Stand-in for the Bukkit server API, which no registry here serves: an item's name, lore, model and stored data.
package org.bukkit.inventory.meta;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.persistence.PersistentDataContainer;

public class ItemMeta {
    private String displayName;
    private List<String> lore;
    private Integer customModelData;
    private final PersistentDataContainer container;

    public ItemMeta() {
        container = new PersistentDataContainer();
    }

    public ItemMeta(ItemMeta other) {
        displayName = other.displayName;
        lore = other.lore == null ? null : new ArrayList<>(other.lore);
        customModelData = other.customModelData;
        container = new PersistentDataContainer(other.container);
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String name) {
        displayName = name;
    }

    /**
     * Gives the list itself, so changing it changes this meta; Bukkit's getLore gives a copy
     * instead.
     */
    public List<String> getLore() {
        return lore;
    }

    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    public void setCustomModelData(Integer data) {
        customModelData = data;
    }

    public PersistentDataContainer getPersistentDataContainer() {
        return container;
    }
}
