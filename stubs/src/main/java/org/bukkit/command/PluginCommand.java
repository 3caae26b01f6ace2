// Stand-in for the Bukkit server API, which no registry here serves: a command declared in a plugin.yml.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginCommand extends Command {
    private final JavaPlugin plugin;
    private TabExecutor executor;
    private TabExecutor completer;

    public PluginCommand(String name, JavaPlugin plugin) {
        super(name);
        this.plugin = plugin;
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public void setExecutor(TabExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabExecutor completer) {
        this.completer = completer;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor != null && executor.onCommand(sender, this, label, args);
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        // With no completer this gives an empty list, whereas Bukkit falls back to the executor
        // and then to online player names.
        return completer == null ? List.of() : completer.onTabComplete(sender, this, alias, args);
    }
}
