// Stand-in for the Bukkit server API, which no registry here serves: colour codes.
package org.bukkit;

public final class ChatColor {
    public static final char COLOR_CHAR = '\u00A7';
    /**
     * Unlike Bukkit, this list lacks x, so hex colour codes are neither translated nor stripped.
     */
    private static final String CODES = "0123456789abcdefklmnor";

    private ChatColor() {
    }

    public static String translateAlternateColorCodes(char altColorChar, String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            char code = Character.toLowerCase(chars[i + 1]);
            if (chars[i] == altColorChar && CODES.indexOf(code) >= 0) {
                chars[i] = COLOR_CHAR;
                chars[i + 1] = code;
            }
        }
        return new String(chars);
    }

    public static String stripColor(String text) {
        return text.replaceAll("(?i)" + COLOR_CHAR + "[" + CODES + "]", "");
    }
}
