// Stand-in for the Bukkit server API, which no registry here serves: the world that players stand in.
package org.bukkit;

import org.bukkit.inventory.ItemStack;

public class World {
    private final Server server;

    public World(Server server) {
        this.server = server;
    }

    /** Leaves the item on the ground at the place; this stand-in has no ground, so only the log shows it. */
    public void dropItemNaturally(Location location, ItemStack item) {
        server.log(item + " dropped at " + location);
    }
}
