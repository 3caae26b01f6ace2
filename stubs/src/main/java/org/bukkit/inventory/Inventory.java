// Stand-in for the Bukkit server API, which no registry here serves: a titled grid of item slots.
package org.bukkit.inventory;

import java.util.HashMap;

public class Inventory {
    private final ItemStack[] items;
    private final String title;

    public Inventory(int size, String title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return items.length;
    }

    public String getTitle() {
        return title;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    /** Puts the item into the first empty slot; a full inventory gives it back, keyed by its argument index 0. */
    public HashMap<Integer, ItemStack> addItem(ItemStack item) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] == null) {
                items[slot] = item;
                return leftover;
            }
        }
        leftover.put(0, item);
        return leftover;
    }

    /** The title, then one line for each filled slot. */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(title);
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] != null) {
                text.append("\n  ").append(slot).append(": ").append(items[slot]);
            }
        }
        return text.toString();
    }
}
