// Stand-in for PlaceholderAPI, an optional server plugin that no registry here serves: it answers
// the placeholders it can from the player, and leaves any other %...% token as it is.
package me.clip.placeholderapi;

import org.bukkit.entity.Player;

public final class PlaceholderAPI {
    private PlaceholderAPI() {
    }

    public static String setPlaceholders(Player player, String text) {
        return text.replace("%player_name%", player.getName())
                .replace("%player_level%", String.valueOf(player.getLevel()));
    }
}
