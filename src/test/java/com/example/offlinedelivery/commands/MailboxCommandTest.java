/*
 * Drives /posta through the test server as joined players: claiming items by clicking mailbox
 * slots, keeping an item that does not fit, paging, the admin view, lucky drops and tab
 * completion. Each test seeds mailboxes directly in storage.
 */
package com.example.offlinedelivery.commands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.offlinedelivery.ServerTest;
import com.example.offlinedelivery.model.Mail;

import java.util.List;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class MailboxCommandTest extends ServerTest {

    /**
     * Each call stores one mail holding all the given items.
     */
    private void mail(Player owner, ItemStack... items) {
        plugin.getMailStorage().addMail(owner.getUniqueId(),
                new Mail(UUID.randomUUID(), "Tester", 0L, List.of(items)));
    }

    /**
     * The page label sits in slot 49, the middle of the mailbox's bottom row.
     */
    private String pageInfo(Player viewer) {
        return plain(viewer.getOpenInventory().getTopInventory().getItem(49).getItemMeta().displayName());
    }

    @Test
    void takesItemsOneAfterAnotherFromOwnMailbox() {
        Player bob = server.join("Bob");
        mail(bob, new ItemStack(Material.DIAMOND, 5), new ItemStack(Material.STONE, 3));
        server.dispatchCommand(bob, "posta");
        assertEquals("Mailbox", plain(bob.getOpenInventory().title()));

        // Both clicks hit slot 0. Once the diamonds are claimed, the stones move up into slot 0
        // and the second click takes them.
        bob.click(0);
        bob.click(0);
        assertEquals(Material.DIAMOND, bob.getInventory().getItem(0).getType());
        assertEquals(3, bob.getInventory().getItem(1).getAmount());
        assertEquals("[Post] Item claimed.", last(bob));
        // Claiming the last item empties the mailbox, and slot 0 of the view is cleared.
        assertFalse(plugin.getMailStorage().hasMails(bob.getUniqueId()));
        assertNull(bob.getOpenInventory().getTopInventory().getItem(0));
    }

    @Test
    void itemThatDoesNotFitStaysInMailbox() {
        Player bob = server.join("Bob");
        // 35 full stacks of stone fill slots 0–34 and 60 diamonds go into slot 35, so every one of
        // the 36 slots is taken.
        bob.getInventory().addItem(new ItemStack(Material.STONE, 35 * 64), new ItemStack(Material.DIAMOND, 60));
        mail(bob, new ItemStack(Material.DIAMOND, 10));
        server.dispatchCommand(bob, "posta");
        bob.click(0);

        assertEquals("[Post] Your inventory is full.", last(bob));
        // The claim is all or nothing. Slot 35 could take 4 more diamonds up to 64, yet it stays
        // at 60 and all 10 stay in the mailbox.
        assertEquals(60, bob.getInventory().getItem(35).getAmount());
        assertEquals(10, plugin.getMailStorage().getAllItems(bob.getUniqueId()).get(0).getAmount());
    }

    @Test
    void pagesTurnForwardAndBack() {
        Player bob = server.join("Bob");
        // 45 stones fill page 1 exactly, so the 46th item, the diamond, starts page 2.
        for (int i = 0; i < 45; i++) mail(bob, new ItemStack(Material.STONE));
        mail(bob, new ItemStack(Material.DIAMOND));
        server.dispatchCommand(bob, "posta");
        assertEquals("Page 1 of 2", pageInfo(bob));

        // Slot 53 turns to the next page and slot 45 to the previous one; these are the two ends
        // of the bottom row.
        bob.click(53);
        assertEquals("Page 2 of 2", pageInfo(bob));
        assertEquals(Material.DIAMOND, bob.getOpenInventory().getTopInventory().getItem(0).getType());
        bob.click(45);
        assertEquals("Page 1 of 2", pageInfo(bob));
    }

    @Test
    void adminViewNeedsPermissionAndAKnownName() {
        Player bob = server.join("Bob");
        mail(bob, new ItemStack(Material.DIAMOND, 5));
        Player carol = server.join("Carol");
        server.dispatchCommand(carol, "posta Bob");
        assertEquals("[Post] You do not have permission to do that.", last(carol));
        // The refusal comes before any lookup, so no inventory opens.
        assertNull(carol.getOpenInventory());

        // Making Carol op gives her the admin permission here, so the same command now reaches the
        // name lookup.
        server.op("Carol");
        server.dispatchCommand(carol, "posta Nobody");
        assertEquals("[Post] Player Nobody was not found.", last(carol));
        server.dispatchCommand(carol, "posta Bob");
        // The admin's title names the owner, unlike the plain title of one's own mailbox.
        assertEquals("Mailbox: Bob", plain(carol.getOpenInventory().title()));
        assertEquals(Material.DIAMOND, carol.getOpenInventory().getTopInventory().getItem(0).getType());
    }

    @Test
    void luckyDropRunsConsoleCommandsOnlyWhenEnabled() {
        Player bob = server.join("Bob");
        // A chance of 1.0 makes the roll succeed every time, which keeps the test repeatable.
        plugin.getConfig().set("lucky-drops.chance", 1.0);
        server.dispatchCommand(bob, "posta");
        assertEquals("[Post] Lucky drop! A gift is on its way.", last(bob));
        // The gift comes from a console command run as a scheduled task, so Bob's slot is still
        // empty until the server ticks.
        assertNull(bob.getInventory().getItem(0));
        server.tick();
        assertEquals(Material.DIAMOND, bob.getInventory().getItem(0).getType());

        Player carol = server.join("Carol");
        // With drops disabled the roll is skipped even though the chance is still 1.0, so Carol
        // gets neither a message nor an item.
        plugin.getConfig().set("lucky-drops.enabled", false);
        server.dispatchCommand(carol, "posta");
        server.tick();
        assertTrue(carol.getMessages().isEmpty());
        assertNull(carol.getInventory().getItem(0));
    }

    @Test
    void tabCompletesNamesForAdminsOnly() {
        Player bob = server.join("Bob");
        server.join("Carol");
        // Bob is not an admin yet, so he gets no suggestions. After op, the prefix c matches
        // Carol, and Bob is left out because his name does not start with c.
        assertEquals(List.of(), server.tabComplete(bob, "posta c"));
        server.op("Bob");
        assertEquals(List.of("Carol"), server.tabComplete(bob, "posta c"));
    }
}
