/*
 * Checks MailboxManager's page arithmetic at its edges, with 45 items per page, using lists of
 * identical stone stacks.
 */
package com.example.offlinedelivery.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class MailboxManagerTest {

    private static List<ItemStack> items(int count) {
        return Collections.nCopies(count, new ItemStack(Material.STONE));
    }

    @Test
    void pageArithmeticAtTheEdges() {
        // An empty list still counts as one page, and 46 items need ceil(46/45) = 2 pages.
        assertEquals(1, MailboxManager.getTotalPages(items(0)));
        assertEquals(1, MailboxManager.getTotalPages(items(45)));
        assertEquals(2, MailboxManager.getTotalPages(items(46)));
        assertEquals(2, MailboxManager.getTotalPages(items(90)));

        // Out-of-range pages are clamped into 0 to total − 1.
        assertEquals(0, MailboxManager.clampPage(-1, 2));
        assertEquals(1, MailboxManager.clampPage(5, 2));
        assertEquals(45, MailboxManager.getItemsForPage(items(90), 0).size());
        assertEquals(1, MailboxManager.getItemsForPage(items(46), 1).size());
        // Page 7 of 46 items is clamped to page 1, which returns its single item.
        assertEquals(1, MailboxManager.getItemsForPage(items(46), 7).size());
        assertEquals(0, MailboxManager.getItemsForPage(items(0), 0).size());
        // Page 1, slot 3 gives 1 × 45 + 3 = 48.
        assertEquals(48, MailboxManager.toGlobalIndex(1, 3));
    }
}
