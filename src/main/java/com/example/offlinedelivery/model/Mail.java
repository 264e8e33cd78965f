package com.example.offlinedelivery.model;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.inventory.ItemStack;

/**
 * A single mail/parcel addressed to a player. A parcel may carry one or many
 * items; we store a defensive copy of the list.
 */
public class Mail {

    private final UUID id;
    private final String senderName;
    private final long timestamp;
    private final List<ItemStack> items;

    public Mail(UUID id, String senderName, long timestamp, List<ItemStack> items) {
        this.id = id;
        this.senderName = senderName;
        this.timestamp = timestamp;
        // Copies the caller's list, so later changes to that list do not reach this mail.
        this.items = new ArrayList<>(items);
    }

    public UUID getId() {
        return id;
    }

    public String getSenderName() {
        return senderName;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Returns the internal list itself, and MailStorage.removeItemAt removes items through it.
     */
    public List<ItemStack> getItems() {
        return items;
    }

    public int getItemCount() {
        return items.size();
    }
}
