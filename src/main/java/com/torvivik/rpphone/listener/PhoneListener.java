/*
 * Opens the phone screen when a player right-clicks with a phone item in the main hand, and locks
 * down five phone-related inventory views so no item can be clicked or dragged in or out of them.
 * Clicks in the top part of the phone, editor and app-editor views are passed by raw slot to the
 * matching handler on the GUI. Phone items are recognised through the manager, and view types
 * through the GUI, both fetched once at construction.
 */
package com.torvivik.rpphone.listener;

import com.torvivik.rpphone.RPPhone;
import com.torvivik.rpphone.gui.PhoneGUI;
import com.torvivik.rpphone.phone.PhoneManager;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.InventoryView;

public class PhoneListener implements Listener {

    private final PhoneManager phoneManager;
    private final PhoneGUI phoneGUI;

    /**
     * Both getters are read only here, so they must already return the live manager and GUI when
     * this listener is created.
     */
    public PhoneListener(RPPhone plugin) {
        this.phoneManager = plugin.getPhoneManager();
        this.phoneGUI = plugin.getPhoneGUI();
    }

    // Not ignoreCancelled: a right-click in the air arrives already cancelled, and must still open the phone.
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onInteract(PlayerInteractEvent event) {
        // The event fires once per hand, so filtering to the main hand keeps one click from
        // opening the phone twice.
        if (event.getHand() != EquipmentSlot.HAND) return;
        if (event.getAction() != Action.RIGHT_CLICK_AIR && event.getAction() != Action.RIGHT_CLICK_BLOCK) return;
        if (!phoneManager.isPhone(event.getItem())) return;

        // Cancelling stops the item's or clicked block's normal use from also happening.
        event.setCancelled(true);
        phoneGUI.open(event.getPlayer());
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onClick(InventoryClickEvent event) {
        InventoryView view = event.getView();
        boolean isProtected = phoneGUI.isPhoneInventory(view)
                || phoneGUI.isEditorInventory(view)
                || phoneGUI.isBankInventory(view)
                || phoneGUI.isProfileInventory(view)
                || phoneGUI.isAppEditorInventory(view);
        if (!isProtected) return;

        // Cancelling comes before the slot checks, so shift-clicks and clicks in the player's own
        // inventory can't move items either, even in the bank and profile views, which get no
        // handler here.
        event.setCancelled(true);
        // Only top-inventory clicks are routed, so the raw slot passed on is the index within the
        // GUI itself.
        if (event.getClickedInventory() != view.getTopInventory()) return;
        if (!(event.getWhoClicked() instanceof Player player)) return;

        int slot = event.getRawSlot();
        if (phoneGUI.isPhoneInventory(view)) {
            phoneGUI.handleClick(player, slot);
        } else if (phoneGUI.isEditorInventory(view)) {
            phoneGUI.handleEditorClick(player, slot);
        } else if (phoneGUI.isAppEditorInventory(view)) {
            phoneGUI.handleAppEditorClick(player, slot);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onDrag(InventoryDragEvent event) {
        InventoryView view = event.getView();
        // Drags are only blocked, never routed, since no handler here takes a drag.
        if (phoneGUI.isPhoneInventory(view) || phoneGUI.isEditorInventory(view)
                || phoneGUI.isBankInventory(view) || phoneGUI.isProfileInventory(view)
                || phoneGUI.isAppEditorInventory(view)) {
            event.setCancelled(true);
        }
    }
}
