// Stand-in for the Bukkit server API, which no registry here serves: an item.
package org.bukkit.inventory;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {
    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this.type = type;
    }

    /** A copy: changes count only once given back to setItemMeta. */
    public ItemMeta getItemMeta() {
        return meta == null ? new ItemMeta() : new ItemMeta(meta);
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = new ItemMeta(meta);
        return true;
    }

    public boolean hasItemMeta() {
        return meta != null;
    }

    @Override
    public String toString() {
        ItemMeta shown = getItemMeta();
        String lore = shown.getLore() == null ? "" : " " + shown.getLore();
        return ChatColor.stripColor(type + " " + shown.getDisplayName() + lore);
    }
}
