/*
 * Verifies that removing an item by an index counted across all of an owner's mails shifts later
 * items down. It also checks that a mail is deleted once emptied, and that the result is saved so
 * a fresh storage reads it back.
 */
package com.example.offlinedelivery.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.offlinedelivery.ServerTest;
import com.example.offlinedelivery.model.Mail;

import java.util.List;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class MailStorageTest extends ServerTest {

    @Test
    void removeItemAtIndexesAcrossMailsAndDropsEmptiedMails() {
        MailStorage storage = plugin.getMailStorage();
        UUID owner = UUID.randomUUID();
        // The items are indexed across mails in order: DIRT 0, STONE 1, DIAMOND 2, EMERALD 3,
        // BREAD 4.
        storage.addMail(owner, new Mail(UUID.randomUUID(), "A", 1L,
                List.of(new ItemStack(Material.DIRT), new ItemStack(Material.STONE))));
        storage.addMail(owner, new Mail(UUID.randomUUID(), "B", 2L, List.of(new ItemStack(Material.DIAMOND),
                new ItemStack(Material.EMERALD), new ItemStack(Material.BREAD))));

        // Index 5 is one past the last of five items, so nothing is removed.
        assertFalse(storage.removeItemAt(owner, 5));
        // Removing index 3 takes EMERALD. Then index 0 takes DIRT, and index 0 again takes STONE,
        // which empties mail A. Only DIAMOND and BREAD remain, so index 2 is out of range.
        assertTrue(storage.removeItemAt(owner, 3));
        assertTrue(storage.removeItemAt(owner, 0));
        assertTrue(storage.removeItemAt(owner, 0));
        assertFalse(storage.removeItemAt(owner, 2));

        // A new storage on the same plug-in reads back what the removals saved.
        MailStorage reloaded = new MailStorage(plugin);
        List<Mail> mails = reloaded.getMails(owner);
        assertEquals(1, mails.size());
        assertEquals("B", mails.get(0).getSenderName());
        assertEquals(List.of(Material.DIAMOND, Material.BREAD),
                mails.get(0).getItems().stream().map(ItemStack::getType).toList());
    }
}
