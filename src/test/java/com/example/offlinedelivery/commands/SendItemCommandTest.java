/*
 * Exercises /senditem end to end. It covers the send GUI's layout, confirming a parcel into the
 * target's mailbox, refusing an empty parcel, and returning or dropping items on cancel and close.
 * It also covers delivery to an offline player across a restart, and bad arguments and completion.
 */
package com.example.offlinedelivery.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.example.offlinedelivery.ServerTest;
import com.example.offlinedelivery.model.Mail;

import java.util.List;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class SendItemCommandTest extends ServerTest {

    /** Gives 5 diamonds, opens the send GUI and moves the stack in the player's slot 0 into the parcel. */
    private void packDiamonds(Player sender, String target) {
        sender.getInventory().addItem(new ItemStack(Material.DIAMOND, 5));
        server.dispatchCommand(sender, "senditem " + target);
        // Raw slot 54 is the first one past the 54-slot window. The first click puts the diamonds
        // on the cursor, and the second drops them into parcel slot 0.
        sender.click(54);
        sender.click(0);
    }

    @Test
    void opensParcelGuiAddressedToTarget() {
        Player alice = server.join("Alice");
        server.join("Bob");
        server.dispatchCommand(alice, "senditem Bob");
        assertEquals("Send parcel -> Bob", plain(alice.getOpenInventory().title()));
        Inventory top = alice.getOpenInventory().getTopInventory();
        // Confirm is at 49 and Cancel at 53, both in the bottom row; slot 0 starts empty for
        // items.
        assertEquals(Material.LIME_STAINED_GLASS_PANE, top.getItem(49).getType());
        assertEquals(Material.RED_STAINED_GLASS_PANE, top.getItem(53).getType());
        assertNull(top.getItem(0));
    }

    @Test
    void confirmStoresParcelForTargetAndTellsBoth() {
        Player alice = server.join("Alice");
        Player bob = server.join("Bob");
        packDiamonds(alice, "Bob");
        alice.click(49);
        // One tick before checking, so anything the confirm scheduled has run.
        server.tick();

        List<Mail> mails = plugin.getMailStorage().getMails(bob.getUniqueId());
        assertEquals(1, mails.size());
        assertEquals("Alice", mails.get(0).getSenderName());
        assertEquals(5, mails.get(0).getItems().get(0).getAmount());
        assertEquals("[Post] Parcel sent to Bob.", last(alice));
        assertEquals("[Post] You have mail waiting! Use /posta to claim it.", last(bob));
        // The GUI closes after sending, and the confirmed flag keeps that close from returning the
        // diamonds, so Alice's slot 0 stays empty.
        assertNull(alice.getOpenInventory());
        assertNull(alice.getInventory().getItem(0));
    }

    @Test
    void confirmWithNoItemsKeepsGuiOpen() {
        Player alice = server.join("Alice");
        server.join("Bob");
        server.dispatchCommand(alice, "senditem Bob");
        // Confirming an empty parcel only warns, and the GUI stays open for items.
        alice.click(49);
        assertEquals("[Post] Put some items in the parcel first.", last(alice));
        assertNotNull(alice.getOpenInventory());
    }

    @Test
    void cancelReturnsItemsAndCloseDropsWhatDoesNotFit() {
        Player alice = server.join("Alice");
        Player bob = server.join("Bob");
        packDiamonds(alice, "Bob");
        alice.click(53);
        server.tick();
        // The five diamonds come back into Alice's empty slot 0, and Bob gets no mail.
        assertEquals(5, alice.getInventory().getItem(0).getAmount());
        assertEquals("[Post] Parcel cancelled: your items were returned.", last(alice));
        assertFalse(plugin.getMailStorage().hasMails(bob.getUniqueId()));

        // Alice still holds the 5 returned diamonds, so this pack adds 5 more and moves all 10
        // into the parcel.
        packDiamonds(alice, "Bob");
        // With the diamonds gone, the stone fills all 36 of Alice's slots, so nothing returned on
        // close can fit.
        alice.getInventory().addItem(new ItemStack(Material.STONE, 36 * 64));
        alice.closeInventory();
        ItemStack dropped = server.getWorld().getDroppedItems().get(0);
        assertEquals(Material.DIAMOND, dropped.getType());
        // All 10 packed diamonds land as one dropped stack in the world.
        assertEquals(10, dropped.getAmount());
    }

    @Test
    void parcelToOfflinePlayerSurvivesRestartAndIsAnnouncedOnJoin() throws Exception {
        // Bob joins and quits first so that his name counts as having played before; otherwise
        // /senditem would not find him.
        server.quit(server.join("Bob"));
        packDiamonds(server.join("Alice"), "Bob");
        server.getPlayerExact("Alice").click(49);

        // The restart builds a new server and plug-in on the same folder, so the parcel must come
        // back from disk.
        restart();
        Player bob = server.join("Bob");
        // The waiting mail is announced on join, with no /posta needed.
        assertEquals("[Post] You have mail waiting! Use /posta to claim it.", last(bob));
        ItemStack stored = plugin.getMailStorage().getAllItems(bob.getUniqueId()).get(0);
        assertEquals(Material.DIAMOND, stored.getType());
        assertEquals(5, stored.getAmount());
    }

    @Test
    void unknownTargetAndMissingArgumentAreRefused() {
        Player alice = server.join("Alice");
        server.dispatchCommand(alice, "senditem Nobody");
        assertEquals("[Post] Player Nobody was not found.", last(alice));
        server.dispatchCommand(alice, "senditem");
        assertEquals("/senditem <player>", last(alice));
        // Neither refusal opens a window.
        assertNull(alice.getOpenInventory());
    }

    @Test
    void tabCompletesOnlineNames() {
        Player alice = server.join("Alice");
        server.join("Bob");
        assertEquals(List.of("Bob"), server.tabComplete(alice, "senditem b"));
        // A trailing space makes an empty last argument, which every name starts with, so all
        // online players come back in join order.
        assertEquals(List.of("Alice", "Bob"), server.tabComplete(alice, "senditem "));
    }
}
