/*
 * Builds phone items from the plugin config and marks each with a byte under a plugin-scoped key.
 * An item counts as a phone by that mark alone, not by material or name, so changing either in the
 * config does not change which items count as phones.
 */
package com.torvivik.rpphone.phone;

import com.torvivik.rpphone.RPPhone;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

public class PhoneManager {

    private final RPPhone plugin;
    private final NamespacedKey phoneKey;

    public PhoneManager(RPPhone plugin) {
        this.plugin = plugin;
        this.phoneKey = new NamespacedKey(plugin, "phone");
    }

    public ItemStack createPhone() {
        Material material;
        try {
            // The config name is upper-cased, so "iron_horse_armor" becomes IRON_HORSE_ARMOR; an
            // unknown name throws and the item falls back to STONE.
            material = Material.valueOf(
                    plugin.getConfig().getString("phone.material", "IRON_HORSE_ARMOR").toUpperCase());
        } catch (IllegalArgumentException e) {
            material = Material.STONE;
        }

        ItemStack phone = new ItemStack(material);
        ItemMeta meta = phone.getItemMeta();
        // With no meta, the item is returned without the mark, and isPhone will not recognise it.
        if (meta != null) {
            meta.setDisplayName(RPPhone.color(plugin.getConfig().getString("phone.name", "&bRP Phone")));
            int modelData = plugin.getConfig().getInt("phone.custom-model-data", 0);
            // A value of 0 or below leaves custom model data unset.
            if (modelData > 0) {
                meta.setCustomModelData(modelData);
            }
            // Tag the item so it can be recognised as a phone later
            meta.getPersistentDataContainer().set(phoneKey, PersistentDataType.BYTE, (byte) 1);
            phone.setItemMeta(meta);
        }
        return phone;
    }

    public boolean isPhone(ItemStack item) {
        if (item == null || !item.hasItemMeta()) return false;
        ItemMeta meta = item.getItemMeta();
        // Only the key's presence as a byte is checked; its value is never read.
        return meta.getPersistentDataContainer().has(phoneKey, PersistentDataType.BYTE);
    }

    public void givePhone(Player player) {
        // A full inventory gives the phone back, so it is dropped at the player's feet rather than lost.
        player.getInventory().addItem(createPhone()).values()
                .forEach(phone -> player.getWorld().dropItemNaturally(player.getLocation(), phone));
    }
}
