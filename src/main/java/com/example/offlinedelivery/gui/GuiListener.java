package com.example.offlinedelivery.gui;

import com.example.offlinedelivery.OfflineDelivery;
import com.example.offlinedelivery.model.Mail;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * GUI event handler for the send interface (/senditem).
 * Handles clicks inside the GUI and return of unsent items on close.
 * <p>
 * Registered in {@link OfflineDelivery#onEnable()} as a Bukkit listener.
 */
public class GuiListener implements Listener {

    /**
     * Handles the /senditem GUI only. The title check alone is not enough: a player must also have
     * a stored send target.
     */
    private final OfflineDelivery plugin;

    /** The active send GUI. */
    private final SendGui sendGui;

    public GuiListener(OfflineDelivery plugin) {
        this.plugin = plugin;
        this.sendGui = new SendGui(plugin);
    }

    /**
     * @return the active {@link SendGui} instance
     */
    public SendGui getSendGui() {
        return sendGui;
    }

    // -------------------------------------------------------------------------
    // Event handling
    // -------------------------------------------------------------------------

    /**
     * Handles clicks inside the send GUI.
     * The player can freely move items in the top inventory
     * (first SIZE-9 slots). The last row is reserved for buttons:
     * <ul>
     *   <li>Offset 4 in the last row: Confirm</li>
     *   <li>Offset 8 in the last row: Cancel (closes the inventory)</li>
     *   <li>Other positions: cancelled, nothing happens</li>
     * </ul>
     */
    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) return;

        String title = plainTitle(event.getView().title());
        // The title prefix must match the one used when building the send GUI, or no clicks or
        // closes are handled.
        if (!title.startsWith(SendGui.TITLE_PREFIX)) return;
        // This excludes inventories that share the title but were not opened through a send
        // session.
        if (sendGui.getTarget(player.getUniqueId()) == null) return;

        handleSendGuiClick(event, player);
    }

    /**
     * When the send GUI is closed, if the player didn't press Confirm,
     * returns all items in the send slots to their inventory.
     */
    @EventHandler
    public void onInventoryClose(InventoryCloseEvent event) {
        if (!(event.getPlayer() instanceof Player player)) return;

        String title = plainTitle(event.getView().title());
        if (!title.startsWith(SendGui.TITLE_PREFIX)) return;
        if (sendGui.getTarget(player.getUniqueId()) == null) return;

        handleSendGuiClose(event, player);
    }

    // -------------------------------------------------------------------------
    // Logic methods
    // -------------------------------------------------------------------------

    private void handleSendGuiClick(InventoryClickEvent event, Player player) {
        Inventory top = event.getView().getTopInventory();
        int size = top.getSize();
        // The last row of the top inventory holds the controls; for a 54-slot GUI it starts at 45,
        // so Confirm is slot 49 and Cancel is slot 53.
        int controlRowStart = size - 9;
        int rawSlot = event.getRawSlot();

        // Clicks outside the top inventory (player's inventory): free movement
        if (rawSlot >= size) return;

        // Slots in the top inventory
        if (rawSlot >= controlRowStart) {
            // Control row clicks: default behavior cancelled
            event.setCancelled(true);

            int offsetInRow = rawSlot - controlRowStart;
            if (offsetInRow == 4) {
                handleConfirm(player, top, controlRowStart);
            } else if (offsetInRow == 8) {
                // Cancel only closes the inventory; the close handler then returns the items
                // because the session is not confirmed.
                closeNextTick(player);
            }
            // All other control row slots: fixed glass, nothing to do
            return;
        }

        // Send slots (0..controlRowStart-1): free movement — do not cancel the event
    }

    private void handleConfirm(Player player, Inventory top, int controlRowStart) {
        // Collect items from the send slots
        List<ItemStack> itemsToSend = new ArrayList<>();
        for (int i = 0; i < controlRowStart; i++) {
            ItemStack item = top.getItem(i);
            if (item != null && item.getType() != Material.AIR) {
                // Items are cloned because the slots are emptied below, so the mail keeps its own
                // copies.
                itemsToSend.add(item.clone());
            }
        }

        if (itemsToSend.isEmpty()) {
            player.sendMessage(plugin.getMessage("mail-empty"));
            return;
        }

        // Retrieve the saved target
        UUID targetId = sendGui.getTarget(player.getUniqueId());
        String targetName = sendGui.getTargetName(player.getUniqueId());

        if (targetId == null) {
            player.sendMessage(Component.text(
                    "Error: target player not found.",
                    NamedTextColor.RED));
            return;
        }

        // Create the mail and save it
        Mail mail = new Mail(
                UUID.randomUUID(),
                player.getName(),
                System.currentTimeMillis(),
                itemsToSend
        );
        // The mail is stored before the slots are cleared, so the items exist in one place at
        // every step.
        plugin.getMailStorage().addMail(targetId, mail);

        // Clear items from top inventory so they are not returned on close
        for (int i = 0; i < controlRowStart; i++) {
            top.setItem(i, null);
        }

        // Signal to the close handler that items have already been processed
        sendGui.markConfirmed(player.getUniqueId());

        player.sendMessage(plugin.getMessage("mail-sent", "%player%", targetName));

        // Notify target if online
        Player onlineTarget = Bukkit.getPlayer(targetId);
        // Bukkit.getPlayer returns null for an offline target, in which case the join notification
        // covers it later.
        if (onlineTarget != null && onlineTarget.isOnline()) {
            onlineTarget.sendMessage(plugin.getMessage("new-mail"));
        }

        // Closing runs handleSendGuiClose, which sees the confirmed flag and only clears the
        // session.
        closeNextTick(player);
    }

    /** Closes the player's view on the next tick: closing inside a click event is unsafe. */
    private void closeNextTick(Player player) {
        new BukkitRunnable() {
            @Override
            public void run() {
                player.closeInventory();
            }
        }.runTask(plugin);
    }

    private void handleSendGuiClose(InventoryCloseEvent event, Player player) {
        boolean confirmed = sendGui.isConfirmed(player.getUniqueId());

        // If the player confirmed, items were already cleared from the inventory:
        // only cleanup is needed
        if (!confirmed) {
            // Return all items from the send slots to the player's inventory
            Inventory top = event.getView().getTopInventory();
            // Uses the same layout rule as the click handler: every slot before the last row is a
            // send slot.
            int controlRowStart = top.getSize() - 9;

            List<ItemStack> toReturn = new ArrayList<>();
            for (int i = 0; i < controlRowStart; i++) {
                ItemStack item = top.getItem(i);
                if (item != null && item.getType() != Material.AIR) {
                    toReturn.add(item);
                    // Each slot is emptied as its stack is collected, so the stack ends up only in
                    // the player's inventory or on the ground.
                    top.setItem(i, null);
                }
            }

            if (!toReturn.isEmpty()) {
                // addItem returns whatever did not fit, keyed by argument index; an empty map
                // means everything was added.
                Map<Integer, ItemStack> leftover =
                        player.getInventory().addItem(toReturn.toArray(new ItemStack[0]));
                // If there is no space, drop items on the ground
                if (!leftover.isEmpty()) {
                    for (ItemStack remaining : leftover.values()) {
                        player.getWorld().dropItemNaturally(player.getLocation(), remaining);
                    }
                }

                player.sendMessage(plugin.getMessage("mail-returned"));
            }
        }

        // Clean up session state
        sendGui.clear(player.getUniqueId());
    }

    // -------------------------------------------------------------------------
    // Utility
    // -------------------------------------------------------------------------

    /**
     * Converts an Adventure Component title to an uncolored string for comparison.
     */
    private String plainTitle(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }
}
