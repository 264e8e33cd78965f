package com.example.offlinedelivery.gui;

import com.example.offlinedelivery.OfflineDelivery;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.NamedTextColor;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Builds the inventory GUI for sending a parcel (/senditem) and keeps each sender's session.
 * <p>
 * The inventory is 54 slots (6 rows × 9 columns):
 * <ul>
 *   <li>Slots 0–44: free slots for the items to send</li>
 *   <li>Slot {@link #SLOT_CONFIRM} (49): Confirm button</li>
 *   <li>Slot {@link #SLOT_CANCEL} (53): Cancel button</li>
 *   <li>Other slots of the last row: filler glass panes</li>
 * </ul>
 * Clicks and closes are handled by {@link GuiListener}.
 */
public class SendGui {

    /** Title prefix, followed by the target's name; GuiListener matches it. */
    public static final String TITLE_PREFIX = "Send parcel -> ";

    /** Inventory size (6 rows). */
    public static final int SIZE = 54;

    /** Slot for the "Confirm" button (offset 4 of the last row). */
    public static final int SLOT_CONFIRM = 49;

    /** Slot for the "Cancel" button (offset 8 of the last row). */
    public static final int SLOT_CANCEL = 53;

    /** Sender UUID → target UUID. */
    private final Map<UUID, UUID> targets = new HashMap<>();

    /** Sender UUID → target name. */
    private final Map<UUID, String> targetNames = new HashMap<>();

    /** Senders whose parcel has been confirmed. */
    private final Set<UUID> confirmed = new HashSet<>();

    /**
     * @param plugin the plugin instance; the send GUI needs none of its services
     */
    public SendGui(OfflineDelivery plugin) {
    }

    /**
     * Opens the send GUI for a sender, addressed to the target.
     *
     * @param sender     the player sending the parcel
     * @param targetId   UUID of the recipient (who may be offline)
     * @param targetName name of the recipient (for the title and messages)
     */
    public void open(Player sender, UUID targetId, String targetName) {
        Component title = Component.text(TITLE_PREFIX + targetName)
                .color(NamedTextColor.DARK_GREEN)
                .decorate(TextDecoration.BOLD);
        Inventory inv = Bukkit.createInventory(null, SIZE, title);

        for (int slot = SIZE - 9; slot < SIZE; slot++) {
            inv.setItem(slot, MailboxGui.buildFillerGlass());
        }
        inv.setItem(SLOT_CONFIRM, buildButton(Material.LIME_STAINED_GLASS_PANE,
                Component.text("✔ Confirm", NamedTextColor.GREEN, TextDecoration.BOLD)));
        inv.setItem(SLOT_CANCEL, buildButton(Material.RED_STAINED_GLASS_PANE,
                Component.text("✖ Cancel", NamedTextColor.RED, TextDecoration.BOLD)));

        // The session is stored after opening: opening over an open send GUI first fires its
        // close event, which clears the sender's session.
        sender.openInventory(inv);
        UUID senderId = sender.getUniqueId();
        targets.put(senderId, targetId);
        targetNames.put(senderId, targetName);
        confirmed.remove(senderId);
    }

    /** @return the target's UUID for the sender's open session, or {@code null} */
    public UUID getTarget(UUID senderId) {
        return targets.get(senderId);
    }

    /** @return the target's name for the sender's open session, or {@code null} */
    public String getTargetName(UUID senderId) {
        return targetNames.get(senderId);
    }

    /** Marks the sender's parcel as sent, so closing the GUI returns nothing. */
    public void markConfirmed(UUID senderId) {
        confirmed.add(senderId);
    }

    public boolean isConfirmed(UUID senderId) {
        return confirmed.contains(senderId);
    }

    /** Drops the sender's session: target, target name and confirmed flag. */
    public void clear(UUID senderId) {
        targets.remove(senderId);
        targetNames.remove(senderId);
        confirmed.remove(senderId);
    }

    private ItemStack buildButton(Material material, Component name) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(name.decoration(TextDecoration.ITALIC, false));
        item.setItemMeta(meta);
        return item;
    }
}
