/*
 * Plugin entry point: on enable it saves the default config, builds one PhoneManager and one
 * PhoneGUI, registers the listener, the GUI and itself for events, and binds the rpphone command
 * to its own executor and tab completer. The join handler and the commands reach the phone through
 * those two shared fields, so onEnable must set them before any event or command arrives. The
 * command dispatches on its first argument to help, give, reload or edit, each admin action gated
 * by its own permission. Tab completion offers only the subcommands the sender may use, and the
 * static color helper translates '&' codes.
 */
package com.torvivik.rpphone;

import com.torvivik.rpphone.gui.PhoneGUI;
import com.torvivik.rpphone.listener.PhoneListener;
import com.torvivik.rpphone.phone.PhoneManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabExecutor;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * RPPhone — Minecraft roleplay phone plugin.
 */
public final class RPPhone extends JavaPlugin implements TabExecutor, Listener {

    /**
     * Set once in onEnable and shared by the join handler and the give command; null until the
     * plugin is enabled.
     */
    private PhoneManager phoneManager;
    /**
     * Also registered as an event listener, so reload and editor calls reach the same instance
     * that handles GUI events.
     */
    private PhoneGUI phoneGUI;

    @Override
    public void onEnable() {
        // Writes the bundled config only when none exists, so later getConfig reads find the
        // first-join keys or fall back to their defaults.
        saveDefaultConfig();

        // Manager and GUI are created before the listeners are registered, since the handlers read
        // these fields.
        this.phoneManager = new PhoneManager(this);
        this.phoneGUI = new PhoneGUI(this);

        getServer().getPluginManager().registerEvents(new PhoneListener(this), this);
        getServer().getPluginManager().registerEvents(phoneGUI, this);
        // Registers this class so onFirstJoin receives PlayerJoinEvent.
        getServer().getPluginManager().registerEvents(this, this);

        // getCommand returns null when the command isn't declared in the plugin descriptor; then
        // only an error is logged and the command stays unbound.
        if (getCommand("rpphone") != null) {
            getCommand("rpphone").setExecutor(this);
            getCommand("rpphone").setTabCompleter(this);
        } else {
            getLogger().severe("Command 'rpphone' is missing from plugin.yml!");
        }

        getLogger().info("RPPhone has been enabled!");
    }

    @Override
    public void onDisable() {
        getLogger().info("RPPhone has been disabled!");
    }

    @EventHandler
    public void onFirstJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // The feature is on by default: a missing first-join.give-phone key counts as true.
        if (!getConfig().getBoolean("first-join.give-phone", true)) {
            return;
        }

        // hasPlayedBefore is false only on a player's first login, so returning players get
        // nothing.
        if (player.hasPlayedBefore()) {
            return;
        }

        // Handed to the scheduler to run on a later tick, so the phone is given after the join
        // event finishes rather than during it.
        getServer().getScheduler().runTask(this, () -> {
            phoneManager.givePhone(player);

            // A blank message turns the chat notice off while still giving the phone; %player%
            // becomes the player's name, e.g. "&aHi %player%" becomes a green "Hi Alex".
            String message = getConfig().getString("first-join.message", "&aYou received your &bRP Phone&a.");

            if (message != null && !message.isBlank()) {
                player.sendMessage(color(message.replace("%player%", player.getName())));
            }
        });
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Returning false lets Bukkit show the command's usage text.
        if (!command.getName().equalsIgnoreCase("rpphone")) {
            return false;
        }

        // No argument, "phone" and "help" all show the help text, matched without case.
        if (args.length == 0 || args[0].equalsIgnoreCase("phone") || args[0].equalsIgnoreCase("help")) {
            showHelp(sender);
            return true;
        }

        // Lower-cased so "GIVE" and "give" pick the same branch; every branch returns true, so
        // Bukkit never prints its usage text for a handled subcommand.
        switch (args[0].toLowerCase()) {
            case "give" -> {
                if (!sender.hasPermission("rpphone.admin.give")) {
                    sender.sendMessage(color("&cYou do not have permission."));
                    return true;
                }

                // Permission is checked before the sender type, so a console without permission
                // sees the permission message.
                if (!(sender instanceof Player player)) {
                    sender.sendMessage(color("&cOnly players can use this command."));
                    return true;
                }

                phoneManager.givePhone(player);
                player.sendMessage(color("&aYou received an &bRP Phone&a."));
                return true;
            }

            case "reload" -> {
                if (!sender.hasPermission("rpphone.admin.reload")) {
                    sender.sendMessage(color("&cYou do not have permission."));
                    return true;
                }

                // Config is reloaded from disk first so phoneGUI.reload reads the new values.
                reloadConfig();
                phoneGUI.reload();
                sender.sendMessage(color("&aRPPhone configuration reloaded."));
                return true;
            }

            case "edit" -> {
                if (!sender.hasPermission("rpphone.admin.edit")) {
                    sender.sendMessage(color("&cYou do not have permission."));
                    return true;
                }

                if (!(sender instanceof Player player)) {
                    sender.sendMessage(color("&cOnly players can use this command."));
                    return true;
                }

                // "edit" alone opens the GUI editor; with three more arguments the change is
                // applied directly; two or three arguments in total fall through to the usage
                // lines. E.g. "/rp edit gps slot 12" passes app "gps", option "slot", value "12";
                // app and option are lower-cased, value keeps its case, and extra arguments are
                // ignored.
                if (args.length == 1) {
                    phoneGUI.openEditor(player);
                    return true;
                }

                if (args.length >= 4) {
                    String app = args[1].toLowerCase();
                    String option = args[2].toLowerCase();
                    String value = args[3];

                    // When editApp returns false the error is sent instead of the success message.
                    if (!phoneGUI.editApp(player, app, option, value)) {
                        player.sendMessage(color("&cInvalid app, option, or value."));
                        return true;
                    }

                    player.sendMessage(color("&aRPPhone configuration updated."));
                    return true;
                }

                player.sendMessage(color("&eUsage: &f/rp edit <app> <option> <value>"));
                player.sendMessage(color("&7Options: &bslot, name, material, enable"));
                return true;
            }

            default -> {
                sender.sendMessage(color("&cUnknown command."));
                sender.sendMessage(color("&7Use &f/rp &7to view the help menu."));
                return true;
            }
        }
    }

    private void showHelp(CommandSender sender) {
        sender.sendMessage(color("&8&m----------------------------------------"));
        sender.sendMessage(color("&b&lRP&f&lPhone &8| &7Roleplay Phone"));
        sender.sendMessage(color("&7A handy phone for your Minecraft roleplay server."));
        sender.sendMessage(color("&8&m----------------------------------------"));

        sender.sendMessage(color("&b&lPLAYER COMMANDS"));
        sender.sendMessage(color("&f/rp &8- &7Show this help menu"));
        sender.sendMessage(color("&f/rp phone &8- &7Open the help menu"));
        sender.sendMessage(color("&f/phone &8- &7Shortcut for RPPhone"));

        // The admin section appears if the sender holds any of the three admin permissions, and
        // inside it each line shows only with the permission it needs.
        if (sender.hasPermission("rpphone.admin.give")
                || sender.hasPermission("rpphone.admin.reload")
                || sender.hasPermission("rpphone.admin.edit")) {
            sender.sendMessage(color("&8&m----------------------------------------"));
            sender.sendMessage(color("&c&lADMIN COMMANDS"));

            if (sender.hasPermission("rpphone.admin.give")) {
                sender.sendMessage(color("&f/rp give &8- &7Give yourself an RP Phone"));
            }

            if (sender.hasPermission("rpphone.admin.reload")) {
                sender.sendMessage(color("&f/rp reload &8- &7Reload plugin configuration"));
            }

            if (sender.hasPermission("rpphone.admin.edit")) {
                sender.sendMessage(color("&f/rp edit &8- &7Open the phone editor"));
                sender.sendMessage(color("&f/rp edit <app> <option> <value>"));
                sender.sendMessage(color("&7Apps: &bbank, gps, ah, profile"));
                sender.sendMessage(color("&7Options: &bslot, name, material, enable"));
            }
        }

        sender.sendMessage(color("&8&m----------------------------------------"));
        // Version comes from the plugin descriptor.
        sender.sendMessage(color("&7Plugin: &bRPPhone &8| &7Version: &f" + getDescription().getVersion()));
        sender.sendMessage(color("&8&m----------------------------------------"));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (!command.getName().equalsIgnoreCase("rpphone")) {
            return List.of();
        }

        // First argument: "phone" and "help" are always offered, the admin subcommands only with
        // their permissions.
        if (args.length == 1) {
            List<String> options = new ArrayList<>(Arrays.asList("phone", "help"));

            if (sender.hasPermission("rpphone.admin.give")) {
                options.add("give");
            }

            if (sender.hasPermission("rpphone.admin.reload")) {
                options.add("reload");
            }

            if (sender.hasPermission("rpphone.admin.edit")) {
                options.add("edit");
            }

            return filter(options, args[0]);
        }

        // Second and third arguments of edit complete app and option names from lists fixed here,
        // not read from the GUI.
        if (args.length == 2 && args[0].equalsIgnoreCase("edit") && sender.hasPermission("rpphone.admin.edit")) {
            return filter(Arrays.asList("bank", "gps", "ah", "profile"), args[1]);
        }

        if (args.length == 3 && args[0].equalsIgnoreCase("edit") && sender.hasPermission("rpphone.admin.edit")) {
            return filter(Arrays.asList("slot", "name", "material", "enable"), args[2]);
        }

        return List.of();
    }

    /**
     * Case-insensitive prefix match that keeps the original spelling and order; an empty input
     * returns every value, e.g. "re" on [phone, help, give, reload] yields [reload].
     */
    private List<String> filter(List<String> values, String input) {
        List<String> result = new ArrayList<>();

        for (String value : values) {
            if (value.toLowerCase().startsWith(input.toLowerCase())) {
                result.add(value);
            }
        }

        return result;
    }

    public PhoneManager getPhoneManager() {
        return phoneManager;
    }

    public PhoneGUI getPhoneGUI() {
        return phoneGUI;
    }

    /**
     * Null becomes an empty string; otherwise each '&' followed by a valid code becomes the
     * section-sign format code Bukkit uses for chat.
     */
    public static String color(String text) {
        if (text == null) {
            return "";
        }

        return ChatColor.translateAlternateColorCodes('&', text);
    }
}
