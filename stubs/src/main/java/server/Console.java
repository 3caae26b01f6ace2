// Stand-in for a Minecraft server's console, which no registry here serves: it loads one plugin jar
// into the stand-in server and turns typed lines into players' joins, commands, clicks and chat.
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;

import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;

public final class Console {
    private Console() {
    }

    /** Loads the plugin jar named first, with its data folder under plugins/, and reads lines until stop. */
    public static void main(String[] args) throws Exception {
        Server server = new Server();
        server.output = System.out::println;
        URL jar = new File(args[0]).toURI().toURL();
        server.load(new URLClassLoader(new URL[] {jar}, Console.class.getClassLoader()), new File("plugins"));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        for (String line = input.readLine(); line != null && !line.trim().equals("stop"); line = input.readLine()) {
            System.out.println("> " + line);
            run(server, line);
            // Queued tasks run once per typed line, right after it, while a real server ticks
            // about twenty times a second on its own.
            server.tick();
        }
        server.disable();
    }

    private static void run(Server server, String line) {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "" -> {
            }
            case "join" -> server.join(rest);
            case "quit" -> server.quit(rest);
            case "op" -> server.op(rest);
            default -> {
                if (line.startsWith("/")) {
                    server.dispatchCommand(server.getConsoleSender(), line.substring(1));
                } else if (server.getPlayer(words[0]) == null) {
                    System.out.println("No player " + words[0] + " is online.");
                } else {
                    act(server, server.getPlayer(words[0]), rest);
                }
            }
        }
    }

    private static void act(Server server, Player player, String action) {
        String[] words = action.split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        if (action.startsWith("/")) {
            player.performCommand(action.substring(1));
            return;
        }
        switch (words[0]) {
            case "tab" -> System.out.println("Suggestions: " + server.tabComplete(player, rest));
            // The item always comes from slot 0, whatever the player holds, while a real server
            // passes the item in the hand that clicked.
            case "use" -> server.getPluginManager().callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR,
                    player.getInventory().getItem(0), EquipmentSlot.HAND));
            case "click" -> System.out.println("Click cancelled: " + server.getPluginManager()
                    .callEvent(new InventoryClickEvent(player.getOpenInventory(), Integer.parseInt(rest))).isCancelled());
            case "drag" -> System.out.println("Drag cancelled: " + server.getPluginManager()
                    .callEvent(new InventoryDragEvent(player.getOpenInventory())).isCancelled());
            case "chat" -> {
                if (!server.getPluginManager().callEvent(new AsyncPlayerChatEvent(player, rest)).isCancelled()) {
                    System.out.println("<" + player.getName() + "> " + rest);
                }
            }
            default -> System.out.println("Unknown action: " + action);
        }
    }
}
