// Stand-in for the Bukkit server API, which no registry here serves: a task that schedules itself.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    public void runTask(JavaPlugin plugin) {
        plugin.getServer().getScheduler().runTask(plugin, this);
    }
}
