// Stand-in for the Bukkit server API, which no registry here serves: the server that loads plugins, seats players and dispatches their commands and events.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    /** Where the log lines and the messages that players get go. */
    public Consumer<String> output = line -> {
    };

    private final PluginManager pluginManager = new PluginManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private final World world = new World(this);
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final Set<String> joinedBefore = new HashSet<>();
    private final Set<String> ops = new HashSet<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            log("[CONSOLE] " + ChatColor.stripColor(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    /** Loads the plugin whose plugin.yml the loader holds, with its data folder in pluginsFolder, and enables it. */
    public JavaPlugin load(ClassLoader loader, File pluginsFolder) throws Exception {
        PluginDescriptionFile description;
        try (InputStream stream = loader.getResourceAsStream("plugin.yml")) {
            description = new PluginDescriptionFile(stream);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(pluginsFolder, description.getName()));
        description.getCommands().forEach((name, keys) -> {
            PluginCommand command = new PluginCommand(name, plugin);
            commands.put(name.toLowerCase(Locale.ROOT), command);
            if (keys != null && keys.get("aliases") instanceof List<?> aliases) {
                aliases.forEach(alias -> commands.put(alias.toString().toLowerCase(Locale.ROOT), command));
            }
        });
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    public void disable() {
        plugins.forEach(JavaPlugin::onDisable);
    }

    public void log(String line) {
        output.accept(line);
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    /** The one world of this stand-in. */
    public World getWorld() {
        return world;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    /** A name's first join in this run has not played before; later ones have. */
    public Player join(String name) {
        Player player = new Player(this, name, !joinedBefore.add(name));
        players.put(name, player);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(String name) {
        pluginManager.callEvent(new PlayerQuitEvent(players.get(name)));
        players.remove(name);
    }

    public Player getPlayer(String name) {
        return players.get(name);
    }

    public void op(String name) {
        ops.add(name);
    }

    public boolean isOp(String name) {
        return ops.contains(name);
    }

    /** What a plugin.yml gives a player who is not op: a node it does not declare is false. */
    public boolean isGrantedByDefault(String permission) {
        for (JavaPlugin plugin : plugins) {
            Map<String, Object> keys = plugin.getDescription().getPermissions().get(permission);
            if (keys != null) {
                String value = String.valueOf(keys.get("default"));
                return value.equals("true") || value.equals("not op");
            }
        }
        return false;
    }

    public PluginCommand getPluginCommand(String label) {
        return commands.get(label.toLowerCase(Locale.ROOT));
    }

    /** Runs a command line, given without its slash, by command name or alias in any case. */
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command.");
            return false;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** What tab completion offers for a command line; a trailing space gives an empty last argument. */
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ", -1);
        PluginCommand command = getPluginCommand(words[0]);
        if (command == null || words.length == 1) {
            return List.of();
        }
        return command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void tick() {
        scheduler.tick();
    }
}
