package com.example.offlinedelivery.gui;

import com.example.offlinedelivery.OfflineDelivery;

import java.util.List;
import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Event handler for the mailbox GUI (/posta).
 * <p>
 * Manages:
 * <ul>
 *   <li>Item picking (left/right click on item slots)</li>
 *   <li>Pagination buttons (Previous / Next)</li>
 * </ul>
 * All other clicks while the mailbox is open are blocked.
 */
public class MailboxListener implements Listener {

    /**
     * Handles only inventories whose title is exactly TITLE_PREFIX or starts with
     * SPY_TITLE_PREFIX, so these constants must not be changed independently of MailboxGui.
     */
    private final OfflineDelivery plugin;
    private final MailboxGui mailboxGui;

    public MailboxListener(OfflineDelivery plugin, MailboxGui mailboxGui) {
        this.plugin = plugin;
        this.mailboxGui = mailboxGui;
    }

    // -------------------------------------------------------------------------
    // Event handling
    // -------------------------------------------------------------------------

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        String title = plainTitle(event.getView().title());
        boolean isMailbox = title.equals(MailboxGui.TITLE_PREFIX)
                || title.startsWith(MailboxGui.SPY_TITLE_PREFIX);
        if (!isMailbox) return;

        // Block ALL clicks in the mailbox GUI (no item placing)
        event.setCancelled(true);

        // The raw slot is negative for clicks outside the window.
        int rawSlot = event.getRawSlot();
        int topSize = event.getView().getTopInventory().getSize();

        // Clicks outside the top inventory (player inventory): ignore
        if (rawSlot < 0 || rawSlot >= topSize) return;

        MailboxGui.MailboxSession session = mailboxGui.getSession(player.getUniqueId());
        if (session == null) return;

        if (rawSlot >= MailboxGui.CONTROL_ROW_START) {
            // Slots 45 to 53 are controls; every lower slot maps to a stored item through the page
            // offset.
            handleControlClick(player, session, rawSlot);
        } else {
            handleItemTake(player, session, rawSlot);
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;

        String title = plainTitle(event.getView().title());
        boolean isMailbox = title.equals(MailboxGui.TITLE_PREFIX)
                || title.startsWith(MailboxGui.SPY_TITLE_PREFIX);
        if (!isMailbox) return;

        // Clean up session state
        mailboxGui.clearSession(player.getUniqueId());
    }

    // -------------------------------------------------------------------------
    // Logic methods
    // -------------------------------------------------------------------------

    private void handleControlClick(Player player, MailboxGui.MailboxSession session, int rawSlot) {
        if (rawSlot == MailboxGui.SLOT_PREVIOUS) {
            if (MailboxManager.hasPreviousPage(session.page())) {
                mailboxGui.refresh(player, session.page() - 1);
            }
        } else if (rawSlot == MailboxGui.SLOT_NEXT) {
            // Total pages are recomputed from storage because the mailbox may have changed since
            // the GUI was opened.
            List<ItemStack> allItems =
                    plugin.getMailStorage().getAllItems(session.ownerId());
            int totalPages = MailboxManager.getTotalPages(allItems);
            if (MailboxManager.hasNextPage(session.page(), totalPages)) {
                mailboxGui.refresh(player, session.page() + 1);
            }
        }
        // SLOT_INFO and others: do nothing (decorative)
    }

    private void handleItemTake(Player player, MailboxGui.MailboxSession session, int slotInPage) {
        List<ItemStack> allItems =
                plugin.getMailStorage().getAllItems(session.ownerId());

        // For example, page 1 and slot 3 give index 48 in the full item list.
        int globalIndex = MailboxManager.toGlobalIndex(session.page(), slotInPage);

        // Slots past the end of the list are empty GUI slots and do nothing.
        if (globalIndex < 0 || globalIndex >= allItems.size()) return;

        ItemStack clicked = allItems.get(globalIndex);
        if (clicked == null || clicked.getType().isAir()) return;

        // Clone item for the player (property-preserving copy)
        ItemStack toGive = clicked.clone();

        // Attempt to add to player's inventory
        Map<Integer, ItemStack> leftover =
                player.getInventory().addItem(toGive);

        // Storage is changed only after the whole stack fits; otherwise the item stays in the
        // mailbox.
        if (!leftover.isEmpty()) {
            // Not enough space: restore any partially added amounts
            for (ItemStack remaining : leftover.values()) {
                // The amount that did fit is taken back. For example, with 64 clicked and 10 left
                // over, 54 are removed from the player.
                int addedAmount = clicked.getAmount() - remaining.getAmount();
                if (addedAmount > 0) {
                    ItemStack added = clicked.clone();
                    added.setAmount(addedAmount);
                    player.getInventory().removeItem(added);
                }
            }
            player.sendMessage(plugin.getMessage("mail-no-space"));
            return;
        }

        // No anomalies: remove from storage
        boolean removed = plugin.getMailStorage().removeItemAt(session.ownerId(), globalIndex);
        if (!removed) {
            // Safety fallback: inconsistent storage (should never happen) —
            // roll back the item from the player's inventory
            player.getInventory().removeItem(toGive);
            mailboxGui.refresh(player, session.page());
            return;
        }

        player.sendMessage(plugin.getMessage("mail-claimed"));

        // Reopen GUI to reflect the updated state
        mailboxGui.refresh(player, session.page());
    }

    /**
     * Lucky drop mechanic: with a configurable probability, runs the configured
     * commands from the console for the given player.
     *
     * @param player the player receiving the lucky drop
     */
    public void tryLuckyDrop(Player player) {
        // Both the feature flag and the chance have non-zero defaults, so the feature runs when
        // the config omits them.
        if (!plugin.getConfig().getBoolean("lucky-drops.enabled", true)) return;

        double chance = plugin.getConfig().getDouble("lucky-drops.chance", 0.01);
        if (chance <= 0.0) return;

        // Math.random() is in [0, 1). A chance of 0.01 fires about once in 100 calls, and a chance
        // of 1.0 or more always fires.
        if (Math.random() >= chance) return;

        List<String> commands = plugin.getConfig().getStringList("lucky-drops.commands");
        if (commands.isEmpty()) return;

        String announcement = plugin.getConfig().getString("messages.lucky-drop-announcement", "");
        // The raw config value is checked because getMessage would otherwise still send the prefix
        // alone for an empty message.
        if (announcement != null && !announcement.isEmpty()) {
            player.sendMessage(plugin.getMessage("lucky-drop-announcement"));
        }

        // The commands are dispatched from the console in a task scheduled on the main server
        // thread, with %player% replaced by the player's name.
        new BukkitRunnable() {
            @Override
            public void run() {
                for (String cmdTemplate : commands) {
                    String command = cmdTemplate.replace("%player%", player.getName());
                    plugin.getServer().dispatchCommand(plugin.getServer().getConsoleSender(), command);
                }
            }
        }.runTask(plugin);
    }

    // -------------------------------------------------------------------------
    // Utility
    // -------------------------------------------------------------------------

    private String plainTitle(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }
}
