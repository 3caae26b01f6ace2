// Stand-in for the Bukkit server API, which no registry here serves: the item types that RPPhone and its config name.
package org.bukkit;

public enum Material {
    AIR, CAVE_AIR, VOID_AIR, STONE, IRON_HORSE_ARMOR, GOLD_INGOT, COMPASS, CHEST, PLAYER_HEAD, EMERALD,
    NAME_TAG, BOOK, PAPER, ARROW, LIME_DYE, GRAY_DYE;

    public boolean isAir() {
        return this == AIR || this == CAVE_AIR || this == VOID_AIR;
    }
}
