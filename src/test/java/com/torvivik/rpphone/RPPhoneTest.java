/*
 * Loads the plugin into a fresh Server for each test and drives it the way players would. It then
 * checks what players were sent, which menu they see and what reached config.yml. The join and op
 * helpers add a player and run one tick, command runs a line and returns its replies without
 * colours, and use right-clicks the item in hotbar slot 0. The click and chat helpers fire events
 * and report whether a listener cancelled them. Settings are changed through getConfig() and are
 * expected to apply at the next use without a reload, while onDisk reads the file back to prove a
 * save. The log list gathers every server log line, so commands issued by players can be checked
 * there.
 */
package com.torvivik.rpphone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loads RPPhone into the stand-in server from its plugin.yml and acts as players do. */
class RPPhoneTest {
    /**
     * JUnit gives each test a new empty folder, and Server.load puts the data folder at
     * plugins/RPPhone, the path configFile resolves.
     */
    @TempDir
    File plugins;
    /**
     * JUnit builds a new instance per test method by default, so each test gets its own server,
     * join history and op list.
     */
    private final Server server = new Server();
    /**
     * Holds every log line, including console replies and the "issued server command" lines that
     * the give, GPS and auction house tests search.
     */
    private final List<String> log = new ArrayList<>();
    private RPPhone plugin;

    @BeforeEach
    void enable() throws Exception {
        // Wired before load so that lines logged while the plugin enables are caught too.
        server.output = log::add;
        // The cast holds only if plugin.yml names RPPhone as its main class; load also registers
        // each command and alias before calling onEnable.
        plugin = (RPPhone) server.load(getClass().getClassLoader(), plugins);
    }

    @Test
    void enableWritesTheConfigAndAnswersEveryAlias() {
        // onEnable must already have written config.yml into the data folder.
        assertTrue(configFile().toFile().isFile());
        Player steve = join("Steve");
        // PHONE works only because the server lowercases labels before looking up a command or
        // alias.
        for (String label : List.of("rpphone", "rp", "phone", "PHONE")) {
            assertTrue(command(steve, label).contains("RPPhone | Roleplay Phone"), label);
        }
    }

    @Test
    void firstJoinGivesOneTaggedPhoneAndTheGreeting() {
        // Changed before the join; %player% should become the name, and said() strips the &a
        // colour.
        plugin.getConfig().set("first-join.message", "&aHi %player%");
        Player steve = server.join("Steve");
        // server.join skips the tick that the join() helper runs, so this sees the slot before the
        // scheduled hand-out.
        assertNull(steve.getInventory().getItem(0), "given at the next tick");
        server.tick();
        assertTrue(plugin.getPhoneManager().isPhone(steve.getInventory().getItem(0)));
        // An empty slot 1 shows that exactly one phone was given.
        assertNull(steve.getInventory().getItem(1));
        assertEquals("Hi Steve", said(steve));

        server.quit("Steve");
        // A second join of the same name counts as played before, so no phone and no greeting
        // come, and said() gives an empty string for no messages.
        Player back = join("Steve");
        assertNull(back.getInventory().getItem(0));
        assertEquals("", said(back));

        // A blank greeting should send no message at all, not an empty line, while the phone is
        // still given.
        plugin.getConfig().set("first-join.message", " ");
        Player alex = join("Alex");
        assertTrue(plugin.getPhoneManager().isPhone(alex.getInventory().getItem(0)));
        assertEquals(List.of(), alex.getMessages());

        plugin.getConfig().set("first-join.give-phone", false);
        assertNull(join("Bob").getInventory().getItem(0));
    }

    @Test
    void helpShowsAdminLinesOnlyToAdmins() {
        String help = command(join("Steve"), "rp help");
        assertFalse(help.contains("ADMIN COMMANDS"));
        assertFalse(help.contains("/rp give"));
        // The version line must match the version in plugin.yml.
        assertTrue(help.contains("Version: " + plugin.getDescription().getVersion()));

        // rp phone should show the same help as rp help, and because Alex is op, every permission
        // check passes.
        String adminHelp = command(op("Alex"), "rp phone");
        for (String line : List.of("ADMIN COMMANDS", "/rp give - ", "/rp reload - ", "/rp edit - ")) {
            assertTrue(adminHelp.contains(line), line);
        }
    }

    @Test
    void giveNeedsThePermissionAndAPlayer() {
        Player alex = op("Alex");
        // The phone lands in slot 1 because op() already ran the first-join tick that filled slot
        // 0.
        assertEquals("You received an RP Phone.", command(alex, "rp give"));
        assertEquals("IRON_HORSE_ARMOR RP Phone", alex.getInventory().getItem(1).toString());
        assertTrue(plugin.getPhoneManager().isPhone(alex.getInventory().getItem(1)));

        Player steve = join("Steve");
        // Steve is not op, so he has the permission only if plugin.yml defaults it to true or "not
        // op".
        assertEquals("You do not have permission.", command(steve, "rp give"));
        assertNull(steve.getInventory().getItem(1));

        // The console holds every permission, so this reaches the players-only check, and its
        // reply goes to the log rather than to a player.
        server.dispatchCommand(server.getConsoleSender(), "rp give");
        assertTrue(log.contains("[CONSOLE] Only players can use this command."));
    }

    @Test
    void reloadUsesTheTitleChangedOnDisk() throws Exception {
        // Changes the title only in the file after enable; the open menu must keep the old title
        // until the reload. The replace works only if the written config holds &8RP Phone.
        Files.writeString(configFile(), Files.readString(configFile()).replace("&8RP Phone", "&8Phone 2"));
        Player alex = op("Alex");
        use(alex);
        assertEquals("RP Phone", title(alex));
        assertEquals("RPPhone configuration reloaded.", command(alex, "rp reload"));
        use(alex);
        assertEquals("Phone 2", title(alex));
    }

    @Test
    void editCommandSavesEachOptionToDisk() {
        Player alex = op("Alex");
        // Mixed case and lower-case values test normalising: GPS becomes gps, paper becomes PAPER,
        // and FALSE becomes false under the key enabled, not enable.
        for (String edit : List.of("bank name &6Cash", "GPS MATERIAL paper", "ah slot 5", "profile enable FALSE")) {
            assertEquals("RPPhone configuration updated.", command(alex, "rp edit " + edit), edit);
        }
        // Read from the file, not from getConfig(), to prove that each edit was saved.
        FileConfiguration disk = onDisk();
        assertEquals("&6Cash", disk.getString("gui.apps.bank.name", null));
        assertEquals("PAPER", disk.getString("gui.apps.gps.material", null));
        // Slot 5 must be stored as a number, since getInt gives the default -1 for a string.
        assertEquals(5, disk.getInt("gui.apps.ah.slot", -1));
        assertFalse(disk.getBoolean("gui.apps.profile.enabled", true));

        // "five" is no number, so it is refused, while a missing value gives the usage line
        // instead.
        assertEquals("Invalid app, option, or value.", command(alex, "rp edit bank slot five"));
        assertTrue(command(alex, "rp edit bank name").startsWith("Usage: /rp edit <app> <option> <value>"));
    }

    @Test
    void tabCompletionFollowsEachArgumentAndPermission() {
        Player steve = join("Steve");
        Player alex = op("Alex");
        // The trailing space makes an empty last argument, so every subcommand this sender may use
        // is offered.
        assertEquals(List.of("phone", "help"), server.tabComplete(steve, "rp "));
        assertEquals(List.of(), server.tabComplete(steve, "rp edit "));
        assertEquals(List.of("phone", "help", "give", "reload", "edit"), server.tabComplete(alex, "rp "));
        // Prefix matching ignores case, so E gives edit, and it works under the phone alias too.
        assertEquals(List.of("edit"), server.tabComplete(alex, "phone E"));
        assertEquals(List.of("bank"), server.tabComplete(alex, "rp edit B"));
        assertEquals(List.of("slot", "name", "material", "enable"), server.tabComplete(alex, "rp edit bank "));
        // No values are suggested for an option.
        assertEquals(List.of(), server.tabComplete(alex, "rp edit bank name "));
    }

    @Test
    void rightClickWithThePhoneOpensTheEnabledApps() {
        // With GPS off, its slot 13 stays empty while bank, auction house and profile keep slots
        // 11, 15 and 22.
        plugin.getConfig().set("gui.apps.gps.enabled", false);
        Player steve = join("Steve");
        use(steve);
        // The menu opens even though the interact event came in already cancelled.
        assertEquals("RP Phone", title(steve));
        assertEquals("GOLD_INGOT Bank", item(steve, 11));
        assertNull(item(steve, 13));
        assertEquals("CHEST Auction House", item(steve, 15));
        assertEquals("PLAYER_HEAD Profile", item(steve, 22));

        // Closing first resets the title to Crafting, so the next checks show whether a menu
        // opened.
        steve.closeInventory();
        steve.getInventory().setItem(0, null);
        use(steve);
        assertEquals("Crafting", title(steve));
        // Same material as the phone but without the plugin's tag.
        steve.getInventory().setItem(0, new ItemStack(Material.IRON_HORSE_ARMOR));
        use(steve);
        assertEquals("Crafting", title(steve), "an untagged item is no phone");
    }

    @Test
    void bankShowsTheBalanceOrItsFallback() {
        Player steve = openApp(join("Steve"), 11);
        assertEquals("Bank", title(steve));
        assertEquals("EMERALD Balance [Unavailable]", item(steve, 13));

        // The PlaceholderAPI resolver fills only %player_name% and %player_level%, and every
        // player is at level 0, hence "Steve (level 0)".
        plugin.getConfig().set("bank.balance.placeholder", "%player_name% (level %player_level%)");
        openApp(steve, 11);
        assertEquals("EMERALD Balance [Steve (level 0)]", item(steve, 13));
    }

    @Test
    void profileShowsTheThreeFields() {
        Player steve = openApp(join("Steve"), 22);
        assertEquals("Profile", title(steve));
        assertEquals("NAME_TAG Name [Steve]", item(steve, 11));
        assertEquals("BOOK Job [Unknown]", item(steve, 13));
        assertEquals("GOLD_INGOT Money [Unknown]", item(steve, 15));
    }

    @Test
    void gpsRunsTheConfiguredCommandAsThePlayer() {
        Player steve = openApp(join("Steve"), 13);
        // endsWith allows any prefix the plugin puts before its messages.
        assertTrue(said(steve).endsWith("GPS is not configured."));

        // The leading slash should be dropped before the command runs, because performCommand logs
        // one slash itself.
        plugin.getConfig().set("integrations.gps-command", "/warp %player%");
        openApp(steve, 13);
        assertTrue(log.contains("Steve issued server command: /warp Steve"));
    }

    @Test
    void auctionHouseClosesThePhoneAndRunsItsCommand() {
        Player steve = openApp(join("Steve"), 15);
        assertEquals("Crafting", title(steve));
        assertTrue(log.contains("Steve issued server command: /ah"));
    }

    @Test
    void anAppNeedsItsPermission() {
        // A node that plugin.yml does not declare is false for a non-op, so Steve is refused and
        // the phone menu stays open.
        plugin.getConfig().set("permissions.bank", "rpphone.app.vip");
        Player steve = openApp(join("Steve"), 11);
        assertEquals("RP Phone", title(steve));
        assertTrue(said(steve).endsWith("You do not have permission to use this app."));
    }

    @Test
    void phoneMenusCancelClicksAndDrags() {
        Player alex = op("Alex");
        assertFalse(click(alex, 0), "the player's own view stays free");
        use(alex);
        assertProtected(alex, "RP Phone");
        openApp(alex, 11);
        assertProtected(alex, "Bank");
        openApp(alex, 22);
        assertProtected(alex, "Profile");
        // With no further words, rp edit opens the editor menu.
        command(alex, "rp edit");
        assertProtected(alex, "RPPhone Editor");
        // Slot 11 of the editor is the bank entry and opens that app's edit menu.
        click(alex, 11);
        assertProtected(alex, "Edit App: bank");
    }

    @Test
    void editorTogglesAnAppAndGoesBack() {
        Player alex = op("Alex");
        command(alex, "rp edit");
        assertEquals("RPPhone Editor", title(alex));
        assertEquals(54, alex.getOpenInventory().getTopInventory().getSize());
        assertEquals("GOLD_INGOT Bank [Status: Enabled, Click to toggle status]", item(alex, 11));

        // In the app menu, slot 16 toggles enabled and slot 22 goes back to the editor, whose bank
        // entry then shows the new status.
        click(alex, 11);
        assertEquals("Edit App: bank", title(alex));
        click(alex, 16);
        // The toggle is written to the file at once, not only held in memory.
        assertFalse(onDisk().getBoolean("gui.apps.bank.enabled", true));
        assertEquals("GRAY_DYE Disabled [Click to toggle]", item(alex, 16));
        click(alex, 22);
        assertEquals("GOLD_INGOT Bank [Status: Disabled, Click to toggle status]", item(alex, 11));
    }

    @Test
    void chatAnswersAnEditPromptOnce() {
        Player alex = op("Alex");
        command(alex, "rp edit");
        click(alex, 11);
        // Slot 10 asks for a new name and closes the menu so the player can type.
        click(alex, 10);
        assertEquals("Crafting", title(alex));
        assertTrue(said(alex).endsWith("Type the new app name in chat. Type cancel to cancel."));
        // True means a listener cancelled the chat event, so the answer stayed out of public chat.
        assertTrue(chat(alex, "&6Cash"), "the answer stays out of public chat");
        // The save and the reopening of the app menu wait for a scheduled task, which this tick
        // runs.
        server.tick();
        assertEquals("&6Cash", onDisk().getString("gui.apps.bank.name", null));
        assertEquals("Edit App: bank", title(alex));

        click(alex, 10);
        chat(alex, "cancel");
        server.tick();
        assertTrue(said(alex).endsWith("Edit cancelled."));
        assertEquals("&6Cash", onDisk().getString("gui.apps.bank.name", null));

        // Slot 14 asks for a slot, and 54 lies past the last slot of a 54-slot menu, so nothing is
        // saved and bank stays at 11.
        click(alex, 14);
        chat(alex, "54");
        server.tick();
        assertTrue(said(alex).endsWith("Invalid value. Please try again from the editor menu."));
        assertEquals(11, onDisk().getInt("gui.apps.bank.slot", -1));
        // A refused answer still ends the prompt, so the next line goes to public chat.
        assertFalse(chat(alex, "hello"));

        // A prompt left open at quit must not carry over to the player who rejoins.
        click(alex, 10);
        server.quit("Alex");
        assertFalse(chat(join("Alex"), "hello"), "a rejoined player chats publicly");
    }

    @Test
    void phoneMenuSizeIsRoundedAndClampedAndADisabledSlotOpensNothing() {
        Player steve = join("Steve");
        // Each pair is a set size and the expected menu size: 10 rounds up to 18, 1 up to 9, and
        // 100 is clamped to 54.
        for (int[] size : new int[][] {{10, 18}, {1, 9}, {100, 54}}) {
            plugin.getConfig().set("gui.size", size[0]);
            use(steve);
            assertEquals(size[1], steve.getOpenInventory().getTopInventory().getSize(), "gui.size " + size[0]);
        }
        // Slot 11 is now empty, so clicking it must not open the bank.
        plugin.getConfig().set("gui.apps.bank.enabled", false);
        openApp(steve, 11);
        assertEquals("RP Phone", title(steve));
    }

    @Test
    void editRefusesUnknownAppsAndValuesOutOfRange() throws Exception {
        Player alex = op("Alex");
        // The file text is kept to show that refused edits write nothing at all.
        String before = Files.readString(configFile());
        // phone is no app, 54 is past the last slot, cave_air is an air material, yes is neither
        // true nor false, and icon is no option.
        for (String edit : List.of("phone name X", "bank slot 54", "bank material cave_air", "gps enable yes", "bank icon PAPER")) {
            assertEquals("Invalid app, option, or value.", command(alex, "rp edit " + edit), edit);
        }
        assertEquals(before, Files.readString(configFile()));
    }

    /** Joins and runs the tick in which a first join gets its phone. */
    private Player join(String name) {
        Player player = server.join(name);
        server.tick();
        return player;
    }

    private Player op(String name) {
        // Made op before joining, so the player is op from the join event on.
        server.op(name);
        return join(name);
    }

    /** Runs a command line as the player and gives what it was sent, colours stripped. */
    private String command(Player player, String line) {
        // Cleared first so that only this command's replies are returned.
        player.getMessages().clear();
        player.performCommand(line);
        return said(player);
    }

    private String said(Player player) {
        // Messages are joined with newlines, and no messages give an empty string.
        return ChatColor.stripColor(String.join("\n", player.getMessages()));
    }

    /** Right-clicks the air with the item in hotbar slot 0, an event that arrives already cancelled. */
    private void use(Player player) {
        server.getPluginManager().callEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR,
                player.getInventory().getItem(0), EquipmentSlot.HAND));
    }

    /** Right-clicks the phone in hotbar slot 0, then clicks the app's slot. */
    private Player openApp(Player player, int slot) {
        use(player);
        click(player, slot);
        return player;
    }

    private boolean click(Player player, int rawSlot) {
        // Reports whether a listener cancelled the click; raw slots count the top menu first, then
        // the player's own inventory.
        return server.getPluginManager().callEvent(new InventoryClickEvent(player.getOpenInventory(), rawSlot)).isCancelled();
    }

    private boolean chat(Player player, String message) {
        return server.getPluginManager().callEvent(new AsyncPlayerChatEvent(player, message)).isCancelled();
    }

    private void assertProtected(Player player, String title) {
        assertEquals(title, title(player));
        // Raw slots past the top menu fall in the player's inventory, for example 54 + 5 = 59
        // under a six-row menu.
        int ownSlot = player.getOpenInventory().getTopInventory().getSize() + 5;
        assertTrue(click(player, 0), title);
        assertTrue(click(player, ownSlot), title + ", own inventory");
        // Drags must be cancelled too, and the same menu must still be open after all three
        // events.
        assertTrue(server.getPluginManager().callEvent(new InventoryDragEvent(player.getOpenInventory())).isCancelled(), title);
        assertEquals(title, title(player));
    }

    private String title(Player player) {
        return ChatColor.stripColor(player.getOpenInventory().getTitle());
    }

    /** The item at a slot of the open menu: material, name and lore. */
    private String item(Player player, int slot) {
        Inventory top = player.getOpenInventory().getTopInventory();
        // Gives null for an empty slot, so checks can assert that nothing is there.
        return top.getItem(slot) == null ? null : top.getItem(slot).toString();
    }

    private Path configFile() {
        // The data folder is named after the plugin inside the temporary plugins folder.
        return plugins.toPath().resolve("RPPhone/config.yml");
    }

    private FileConfiguration onDisk() {
        // Reads the saved file afresh, apart from the plugin's in-memory config.
        return FileConfiguration.load(configFile().toFile());
    }
}
