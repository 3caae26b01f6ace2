// Stand-in for the Bukkit server API, which no registry here serves: a player on the server.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class Player implements HumanEntity {
    private final Server server;
    private final String name;
    private final boolean playedBefore;
    private final Inventory inventory = new Inventory(36, "Inventory");
    private final List<String> messages = new ArrayList<>();
    private InventoryView view;

    public Player(Server server, String name, boolean playedBefore) {
        this.server = server;
        this.name = name;
        this.playedBefore = playedBefore;
        closeInventory();
    }

    public String getName() {
        return name;
    }

    /** Offline-mode id: the same name always gets the same id. */
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    /** This stand-in has no experience, so every player stays at level 0. */
    public int getLevel() {
        return 0;
    }

    public boolean isOnline() {
        return server.getPlayer(name) == this;
    }

    public boolean isOp() {
        return server.isOp(name);
    }

    @Override
    public boolean hasPermission(String permission) {
        return isOp() || server.isGrantedByDefault(permission);
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        server.log("[" + name + "] " + ChatColor.stripColor(message));
    }

    /** Every message this player was sent, with its colour codes. */
    public List<String> getMessages() {
        return messages;
    }

    public World getWorld() {
        return server.getWorld();
    }

    /** This stand-in has no movement, so every player stands at the spawn point. */
    public Location getLocation() {
        return new Location(0, 64, 0);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public boolean performCommand(String commandLine) {
        server.log(name + " issued server command: /" + commandLine);
        return server.dispatchCommand(this, commandLine);
    }

    public InventoryView openInventory(Inventory top) {
        view = new InventoryView(this, top);
        server.log("[" + name + "] opens " + ChatColor.stripColor(top.toString()));
        return view;
    }

    /** Back to the player's own view, whose top is the crafting grid. */
    public void closeInventory() {
        view = new InventoryView(this, new Inventory(5, "Crafting"));
    }

    public InventoryView getOpenInventory() {
        return view;
    }
}
