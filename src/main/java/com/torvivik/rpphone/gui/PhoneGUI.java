/*
 * Builds a chest-style phone menu with bank, GPS, auction house and profile apps, plus an in-game
 * editor that rewrites each app's settings in the plugin config. Menus are recognised only by
 * their inventory titles, so the is...Inventory checks let clicks be sent to handleClick,
 * handleEditorClick or handleAppEditorClick. In the per-app editor, choosing name, icon or slot
 * stores a pending edit for the player, closes the menu and waits for their next chat message.
 * onChatInput takes that entry, moves to the server thread and applies it through editApp, which
 * saves the config. Slots, materials, names and enabled flags are read from config on every open,
 * so a saved edit shows the next time a menu opens.
 */
package com.torvivik.rpphone.gui;

import com.torvivik.rpphone.RPPhone;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

public class PhoneGUI implements Listener {

    /**
     * Holds one awaited chat answer: app is a name from APPS and option is "name", "material" or
     * "slot", as set by handleAppEditorClick.
     */
    private record PendingEdit(String app, String option) {
    }

    /**
     * Keyed by player UUID, so each player has at most one pending edit and a new editor click
     * replaces the old one. It is concurrent because onChatInput reads it on the async chat thread
     * while the main thread writes to it.
     */
    private final Map<UUID, PendingEdit> pendingEdits = new ConcurrentHashMap<>();

    private final RPPhone plugin;
    /**
     * Set by reload(); until reload runs again, the title checks compare against this cached text.
     */
    private String phoneTitle;
    private String profileTitle;
    private String editorTitle;
    private String bankTitle;
    /**
     * Order matters: getAppAtSlot returns the first enabled app whose slot matches, so when two
     * apps share a slot the earlier one here wins clicks.
     */
    private static final List<String> APPS = Arrays.asList(
            "bank",
            "gps",
            "ah",
            "profile"
    );

    public PhoneGUI(RPPhone plugin) {
        this.plugin = plugin;
        // Runs before any title check can be made, so the cached titles are never null.
        reload();
    }

    public void reload() {
        phoneTitle = RPPhone.color(plugin.getConfig().getString("gui.title", "&8RP Phone"));
        profileTitle = RPPhone.color(plugin.getConfig().getString("profile.title", "&8Profile"));
        editorTitle = RPPhone.color(plugin.getConfig().getString("editor.title", "&8RPPhone Editor"));
        bankTitle = RPPhone.color(plugin.getConfig().getString("bank.title", "&8Bank"));
    }

    /**
     * An app is placed only when it is enabled and its slot fits the normalised size. For example,
     * gui.size 20 becomes 27, and an app configured for slot 30 is silently left out.
     */
    public void open(Player player) {
        int size = normalizeSize(plugin.getConfig().getInt("gui.size", 27));
        Inventory inv = Bukkit.createInventory(null, size, phoneTitle);
        for (String app : APPS) {
            if (!enabled(app)) {
                continue;
            }
            int slot = plugin.getConfig().getInt("gui.apps." + app + ".slot", defaultSlot(app));
            if (slot >= 0 && slot < inv.getSize()) {
                inv.setItem(slot, createAppItem(app));
            }
        }
        player.openInventory(inv);
    }

    public void openEditor(Player player) {
        // Fixed at 54 slots, so any slot from 0 to 53 that editApp accepts can be shown. Disabled
        // apps are listed too, and if two apps share a slot the later one in APPS covers the
        // earlier.
        Inventory inv = Bukkit.createInventory(null, 54, editorTitle);

        for (String app : APPS) {
            int slot = plugin.getConfig().getInt("gui.apps." + app + ".slot", defaultSlot(app));
            if (slot >= 0 && slot < inv.getSize()) {
                ItemStack item = createAppItem(app);
                ItemMeta meta = item.getItemMeta();
                if (meta != null) {
                    List<String> lore = new ArrayList<>();
                    lore.add(RPPhone.color(enabled(app) ? "&aStatus: Enabled" : "&cStatus: Disabled"));
                    lore.add(RPPhone.color("&eClick to toggle status"));
                    meta.setLore(lore);
                    item.setItemMeta(meta);
                }
                inv.setItem(slot, item);
            }
        }
        player.openInventory(inv);
    }

    /**
     * Exact title equality, so if two configured titles are identical, both checks return true for
     * the same view.
     */
    public boolean isPhoneInventory(InventoryView view) {
        return view.getTitle().equals(phoneTitle);
    }

    public boolean isProfileInventory(InventoryView view) {
        return view.getTitle().equals(profileTitle);
    }

    public boolean isBankInventory(InventoryView view) {
        return view.getTitle().equals(bankTitle);
    }

    public boolean isEditorInventory(InventoryView view) {
        return view.getTitle().equals(editorTitle);
    }

    /**
     * The clicked slot is mapped back to an app through the same config lookup open() used, so
     * clicks on empty or disabled slots return early. The permission defaults to rpphone.app.<app>
     * unless permissions.<app> overrides it.
     */
    public void handleClick(Player player, int slot) {

        String app = getAppAtSlot(slot);

        if (app == null) {
            return;
        }

        String permission = plugin
                .getConfig()
                .getString(
                        "permissions." + app,
                        "rpphone.app." + app
                );

        if (!player.hasPermission(permission)) {

            player.sendMessage(
                    RPPhone.color(
                            "&cYou do not have permission to use this app."
                    )
            );

            return;
        }

        // getAppAtSlot only returns names from APPS, so no default branch is needed. "ah" runs the
        // auction house command.
        switch (app) {
            case "bank" -> openBank(player);
            case "gps" -> openGPS(player);
            case "ah" -> openAuctionHouse(player);
            case "profile" -> openProfile(player);
        }
    }

    private void openBank(Player player) {

        // The balance item goes to bank.balance.slot (13 by default) and is skipped if that slot
        // is outside the normalised size.
        int size = normalizeSize(plugin.getConfig().getInt("bank.size", 27));

        Inventory inv = Bukkit.createInventory(
                null,
                size,
                bankTitle
        );

        String path = "bank.balance";
        int slot = plugin.getConfig().getInt(path + ".slot", 13);

        if (slot >= 0 && slot < size) {
            inv.setItem(slot, createConfiguredItem(path, player));
        }

        player.openInventory(inv);

    }

    private void openGPS(Player player) {

        String command = plugin
                .getConfig()
                .getString(
                        "integrations.gps-command",
                        ""
                );

        // A missing or blank command only sends a message, and the phone stays open.
        if (command == null || command.isBlank()) {

            player.sendMessage(
                    RPPhone.color(
                            "&eGPS is not configured."
                    )
            );

            return;
        }

        executeCommand(player, command);
    }

    private void openAuctionHouse(Player player) {

        // Closed before the command runs, so the phone is already gone even when the command is
        // blank and nothing else happens.
        player.closeInventory();

        String command = plugin
                .getConfig()
                .getString(
                        "integrations.auctionhouse-command",
                        "ah"
                );

        if (command == null || command.isBlank()) {
            return;
        }

        executeCommand(player, command);
    }

    /**
     * The command runs as the player, so their own permissions decide whether it succeeds.
     * Example: "/warp %player%" for a player named Steve becomes "warp Steve", since
     * performCommand expects no leading slash.
     */
    private void executeCommand(
            Player player,
            String command
    ) {

        command = command.replace(
                "%player%",
                player.getName()
        );

        if (command.startsWith("/")) {
            command = command.substring(1);
        }

        player.performCommand(command);
    }

    /**
     * Title and size are read from config on each open. The fields are added in the order name,
     * job, money, so a later field configured for the same slot replaces an earlier one.
     */
    private void openProfile(Player player) {
        String title = RPPhone.color(plugin.getConfig().getString("profile.title", "&8Profile"));
        int size = normalizeSize(plugin.getConfig().getInt("profile.size", 27));

        Inventory inventory = Bukkit.createInventory(null, size, title);

        addProfileField(inventory, player, "name");
        addProfileField(inventory, player, "job");
        addProfileField(inventory, player, "money");

        player.openInventory(inventory);
    }

    private void addProfileField(Inventory inventory, Player player, String field) {
        String path = "profile.fields." + field;
        if (!plugin.getConfig().getBoolean(path + ".enabled", true)) {
            return;
        }

        // The default of -1 means a field with no slot configured is never shown.
        int slot = plugin.getConfig().getInt(path + ".slot", -1);
        if (slot < 0 || slot >= inventory.getSize()) {
            return;
        }

        Material material = getMaterial(plugin.getConfig().getString(path + ".material", "STONE"));
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            // The value is resolved once per field and then put into every lore line in place of
            // %value%.
            String value = resolvePlaceholder(player, plugin.getConfig().getString(path + ".placeholder", ""), plugin.getConfig().getString(path + ".fallback", "Unknown"));
            meta.setDisplayName(RPPhone.color(plugin.getConfig().getString(path + ".label", field)));

            List<String> lore = plugin.getConfig().getStringList(path + ".lore");
            List<String> finalLore = new ArrayList<>();
            for (String line : lore) {
                finalLore.add(RPPhone.color(line.replace("%value%", value)));
            }

            meta.setLore(finalLore);

            int model = plugin.getConfig().getInt(path + ".custom-model-data", 0);
            // Custom model data is set only when positive; 0 or a negative value leaves it unset.
            if (model > 0) {
                meta.setCustomModelData(model);
            }

            item.setItemMeta(meta);
        }

        inventory.setItem(slot, item);
    }

    /**
     * Resolution order: a blank placeholder returns the fallback, two built-ins are answered
     * directly, and anything else goes to PlaceholderAPI if present. Any exception, including the
     * class being absent, also returns the fallback.
     */
    private String resolvePlaceholder(Player player, String placeholder, String fallback) {
        if (placeholder == null || placeholder.isBlank()) {
            return fallback;
        }

        if (placeholder.equals("%player_name%")) {
            return player.getName();
        }
        if (placeholder.equals("%player_level%")) {
            return String.valueOf(player.getLevel());
        }

        // PlaceholderAPI is optional, so it is looked up reflectively
        try {
            // Class.forName throws when PlaceholderAPI is not loaded; the catch below turns that
            // into the fallback.
            Class<?> papi = Class.forName("me.clip.placeholderapi.PlaceholderAPI");
            Method method = papi.getMethod("setPlaceholders", Player.class, String.class);
            Object result = method.invoke(null, player, placeholder);
            if (result == null) {
                return fallback;
            }

            String value = String.valueOf(result);
            // PlaceholderAPI returns the text unchanged when no expansion handles it. For example,
            // an unknown "%foo_bar%" comes back as "%foo_bar%", so the fallback is used instead of
            // showing raw placeholder text.
            if (value.equals(placeholder)) {
                return fallback;
            }
            return value;
        } catch (Exception ignored) {
            return fallback;
        }
    }

    /**
     * Matching ignores case. A null or unknown name gives STONE, so a misspelled material shows as
     * stone rather than throwing.
     */
    private Material getMaterial(String name) {
        if (name == null) {
            return Material.STONE;
        }

        try {
            return Material.valueOf(name.toUpperCase());
        } catch (IllegalArgumentException e) {
            return Material.STONE;
        }
    }

    /**
     * Unlike getAppAtSlot, disabled apps also match here, in line with the editor showing every
     * app.
     */
    public void handleEditorClick(Player player, int slot) {
        for (String app : APPS) {
            int appSlot = plugin.getConfig().getInt("gui.apps." + app + ".slot", defaultSlot(app));
            if (appSlot == slot) {
                openAppEditor(player, app);
                return;
            }
        }
    }

    public boolean isAppEditorInventory(InventoryView view) {
        // A prefix match on the coloured text, so any inventory whose title starts with it counts,
        // whatever app name follows.
        return view.getTitle().startsWith(RPPhone.color("&8Edit App:"));
    }

    public void openAppEditor(Player player, String app) {
        // Names outside APPS are ignored, so only the four known apps can be opened for editing.
        if (!APPS.contains(app)) {
            return;
        }

        String path = "gui.apps." + app;
        String currentName = plugin.getConfig().getString(path + ".name", app);
        String currentMaterial = plugin.getConfig().getString(path + ".material", "STONE");
        int currentSlot = plugin.getConfig().getInt(path + ".slot", defaultSlot(app));
        boolean active = enabled(app);

        // The app name is carried only in this title; handleAppEditorClick recovers it by
        // rebuilding this exact string for each app.
        Inventory inv = Bukkit.createInventory(null, 27, RPPhone.color("&8Edit App: &f" + app));
        // The button slots 10, 12, 14, 16 and 22 must stay in step with the slot checks in
        // handleAppEditorClick.
        inv.setItem(10, editorButton(Material.NAME_TAG, "&eChange Name", "&7Current: &f" + currentName, "&7Click, then enter the name in chat"));
        inv.setItem(12, editorButton(getMaterial(currentMaterial), "&bChange Icon", "&7Current: &f" + currentMaterial, "&7Click, then enter a material in chat"));
        inv.setItem(14, editorButton(Material.CHEST, "&aChange Slot", "&7Current slot: &f" + currentSlot, "&7Click, then enter a slot from 0 to 53"));
        inv.setItem(16, editorButton(active ? Material.LIME_DYE : Material.GRAY_DYE, active ? "&aEnabled" : "&cDisabled", "&7Click to toggle"));
        inv.setItem(22, editorButton(Material.ARROW, "&fBack", "&7Return to editor"));

        player.openInventory(inv);
    }

    /**
     * Name and each lore line are colour-translated one by one; with no lines the lore is set to
     * an empty list.
     */
    private ItemStack editorButton(Material material, String name, String... lines) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta != null) {
            meta.setDisplayName(RPPhone.color(name));
            List<String> lore = new ArrayList<>();
            for (String line : lines) {
                lore.add(RPPhone.color(line));
            }
            meta.setLore(lore);
            item.setItemMeta(meta);
        }
        return item;
    }

    public void handleAppEditorClick(Player player, int slot) {
        // The app being edited is found by comparing the open title with the title openAppEditor
        // builds for each app. If nothing matches, the click does nothing.
        String title = player.getOpenInventory().getTitle();
        for (String app : APPS) {
            if (!title.equals(RPPhone.color("&8Edit App: &f" + app))) {
                continue;
            }

            if (slot == 22) {
                openEditor(player);
                return;
            }

            if (slot == 16) {
                String path = "gui.apps." + app + ".enabled";
                // The stored flag defaults to true, so the first toggle of an app with no flag
                // writes false. The change is saved and the menu is reopened right away, with no
                // chat step.
                plugin.getConfig().set(path, !plugin.getConfig().getBoolean(path, true));
                plugin.saveConfig();
                openAppEditor(player, app);
                return;
            }

            String option = switch (slot) {
                case 10 -> "name";
                case 12 -> "material";
                case 14 -> "slot";
                default -> null;
            };

            if (option != null) {
                pendingEdits.put(player.getUniqueId(), new PendingEdit(app, option));
                // Closing lets the player type their answer in chat; the pending entry must
                // already be stored before that message arrives.
                player.closeInventory();

                String prompt = switch (option) {
                    case "name" -> "&eType the new app name in chat. Type &ccancel &eto cancel.";
                    case "material" -> "&eType a material such as &fPAPER &eor &fEMERALD&e. Type &ccancel &eto cancel.";
                    case "slot" -> "&eType a slot number from &f0 &eto &f53&e. Type &ccancel &eto cancel.";
                    default -> "";
                };

                player.sendMessage(RPPhone.color(prompt));
            }

            return;
        }
    }

    @EventHandler
    public void onChatInput(AsyncPlayerChatEvent event) {
        UUID uuid = event.getPlayer().getUniqueId();
        // Removing the entry means a single message uses up the edit, and the player's later
        // messages go to chat normally.
        PendingEdit pending = pendingEdits.remove(uuid);
        if (pending == null) {
            return;
        }

        // Cancelling keeps the typed answer from being broadcast as chat.
        event.setCancelled(true);

        Player player = event.getPlayer();
        String input = event.getMessage().trim();
        // Chat arrives off the main thread; apply the edit on the server thread
        new BukkitRunnable() {
            @Override
            public void run() {
                // The player may disconnect between sending the message and this task running one
                // tick later.
                if (!player.isOnline()) {
                    return;
                }

                // "cancel" is matched without case, writes nothing and returns the player to the
                // app editor.
                if (input.equalsIgnoreCase("cancel")) {
                    player.sendMessage(RPPhone.color("&cEdit cancelled."));
                    openAppEditor(player, pending.app());
                    return;
                }

                if (editApp(player, pending.app(), pending.option(), input)) {
                    player.sendMessage(RPPhone.color("&aApp settings saved."));
                } else {
                    player.sendMessage(RPPhone.color("&cInvalid value. Please try again from the editor menu."));
                }

                openAppEditor(player, pending.app());
            }
        }.runTask(plugin);
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        pendingEdits.remove(event.getPlayer().getUniqueId());
    }

    /**
     * Public entry point that also accepts the "enable" option, which the chat flow never sets.
     * App and option are lowercased, and the gui.apps.<app> section must already exist in config.
     * Any invalid value returns false before saving; true is returned only after saveConfig.
     */
    public boolean editApp(Player player, String app, String option, String value) {
        if (app == null || option == null || value == null) {
            return false;
        }

        app = app.toLowerCase(Locale.ROOT);
        option = option.toLowerCase(Locale.ROOT);

        String path = "gui.apps." + app;
        if (!APPS.contains(app) || !plugin.getConfig().contains(path)) {
            return false;
        }

        switch (option) {
            case "name" -> {
                String name = value.trim();
                if (name.isEmpty()) {
                    return false;
                }
                plugin.getConfig().set(path + ".name", name);
            }
            case "material" -> {
                try {
                    // Air is rejected because an air item would leave the app's slot empty.
                    Material material = Material.valueOf(value.trim().toUpperCase(Locale.ROOT));
                    if (material.isAir()) {
                        return false;
                    }
                    plugin.getConfig().set(path + ".material", material.name());
                } catch (IllegalArgumentException e) {
                    return false;
                }
            }
            case "slot" -> {
                try {
                    int slot = Integer.parseInt(value.trim());
                    // 0 to 53 fits the 54-slot editor. The phone menu may be smaller, and open()
                    // then skips the app.
                    if (slot < 0 || slot >= 54) {
                        return false;
                    }
                    plugin.getConfig().set(path + ".slot", slot);
                } catch (NumberFormatException e) {
                    return false;
                }
            }
            case "enable" -> {
                // Only the literal words true or false are accepted, in any case, so a value such
                // as "yes" is refused rather than stored as false.
                if (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false")) {
                    return false;
                }
                plugin.getConfig().set(path + ".enabled", Boolean.parseBoolean(value));
            }
            default -> {
                return false;
            }
        }

        plugin.saveConfig();
        return true;
    }

    // Clamps to 9..54 and rounds up to a whole row of 9
    private int normalizeSize(int size) {

        if (size < 9) {
            return 9;
        }

        if (size > 54) {
            return 54;
        }

        // Examples: 20 gives (28 / 9) * 9 = 27, and 10 gives 18. Sizes that are already whole
        // rows, such as 27, are unchanged.
        return ((size + 8) / 9) * 9;
    }

    /**
     * A missing flag counts as enabled, so an app is hidden only when it is set to false
     * explicitly.
     */
    private boolean enabled(String app) {
        return plugin.getConfig().getBoolean(
                "gui.apps." + app + ".enabled",
                true
        );
    }

    private int defaultSlot(String app) {
        // These match the fallback slots used in every slot lookup; 0 is returned only for a name
        // outside APPS.
        return switch (app) {
            case "bank" -> 11;
            case "gps" -> 13;
            case "ah" -> 15;
            case "profile" -> 22;

            default -> 0;
        };
    }

    /**
     * Builds the icon with no lore; the display name falls back to the bare app key when .name is
     * unset.
     */
    private ItemStack createAppItem(String app) {
        String path = "gui.apps." + app;
        Material material = getMaterial(plugin.getConfig().getString(path + ".material", "STONE"));
        ItemStack item = new ItemStack(material);

        ItemMeta meta = item.getItemMeta();

        if (meta != null) {

            meta.setDisplayName(
                    RPPhone.color(
                            plugin.getConfig().getString(
                                    path + ".name",
                                    app
                            )
                    )
            );

            int model = plugin.getConfig().getInt(
                    path + ".custom-model-data",
                    0
            );

            if (model > 0) {
                meta.setCustomModelData(model);
            }

            item.setItemMeta(meta);
        }

        return item;
    }

    /**
     * Returns the first enabled app in APPS order whose configured slot equals the click, or null
     * if there is none.
     */
    private String getAppAtSlot(int slot) {

        for (String app : APPS) {

            if (!enabled(app)) {
                continue;
            }

            int configuredSlot = plugin.getConfig().getInt(
                    "gui.apps." + app + ".slot",
                    defaultSlot(app)
            );

            if (configuredSlot == slot) {
                return app;
            }
        }

        return null;
    }

    /**
     * Works like addProfileField, but has no enabled or slot checks of its own, names the item
     * from .name (default "&fValue") and uses "Unavailable" as the fallback value.
     */
    private ItemStack createConfiguredItem(
            String path,
            Player player
    ) {

        Material material = getMaterial(
                plugin.getConfig().getString(
                        path + ".material",
                        "STONE"
                )
        );

        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();

        if (meta != null) {

            String placeholder = plugin.getConfig().getString(
                    path + ".placeholder",
                    ""
            );

            String fallback = plugin.getConfig().getString(
                    path + ".fallback",
                    "Unavailable"
            );

            String value = resolvePlaceholder(
                    player,
                    placeholder,
                    fallback
            );

            meta.setDisplayName(
                    RPPhone.color(
                            plugin.getConfig().getString(
                                    path + ".name",
                                    "&fValue"
                            )
                    )
            );

            List<String> lore = plugin.getConfig().getStringList(
                    path + ".lore"
            );

            List<String> finalLore = new ArrayList<>();

            for (String line : lore) {
                finalLore.add(
                        RPPhone.color(
                                line.replace("%value%", value)
                        )
                );
            }

            meta.setLore(finalLore);

            int model = plugin.getConfig().getInt(
                    path + ".custom-model-data",
                    0
            );

            if (model > 0) {
                meta.setCustomModelData(model);
            }

            item.setItemMeta(meta);
        }

        return item;
    }
}
