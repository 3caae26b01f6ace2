// Stand-in for the Bukkit server API, which no registry here serves: the hand an item is held in.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND, OFF_HAND
}
