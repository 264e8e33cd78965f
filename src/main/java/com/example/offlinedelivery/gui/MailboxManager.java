package com.example.offlinedelivery.gui;

import java.util.Collections;
import java.util.List;

import org.bukkit.inventory.ItemStack;

/**
 * Utility for the mailbox GUI: handles pagination logic.
 * The "engine" that calculates total pages and composes the items for a page.
 */
public final class MailboxManager {

    /**
     * Number of items per page (slots 0–44 in the 54-slot GUI).
     */
    public static final int ITEMS_PER_PAGE = 45;

    /**
     * Static helpers only; the class is not meant to be instantiated.
     */
    private MailboxManager() {}

    /**
     * Calculates the total number of pages for a list of items.
     * If the list is empty, returns 1 (there is always at least one page).
     *
     * @param allItems the complete list of items
     * @return total number of pages (minimum 1)
     */
    public static int getTotalPages(List<ItemStack> allItems) {
        if (allItems == null || allItems.isEmpty()) return 1;
        // Pages are rounded up. For example, 45 items make 1 page, 46 make 2, and 90 make 2.
        return (int) Math.ceil((double) allItems.size() / ITEMS_PER_PAGE);
    }

    /**
     * Clamps a requested page within the valid range [0, totalPages-1].
     *
     * @param requestedPage the page requested by the player
     * @param totalPages    total number of pages
     * @return the valid (clamped) page
     */
    public static int clampPage(int requestedPage, int totalPages) {
        if (requestedPage < 0) return 0;
        // This expects totalPages to be at least 1, as getTotalPages guarantees; with 0 it would
        // return -1.
        if (requestedPage > totalPages - 1) return totalPages - 1;
        return requestedPage;
    }

    /**
     * Extracts the items for a given page from the full item list.
     * Returns a subList view — do not modify the returned list directly.
     *
     * @param allItems the complete list of items
     * @param page     the desired page (0-indexed)
     * @return sublist of items for the page (at most ITEMS_PER_PAGE elements)
     */
    public static List<ItemStack> getItemsForPage(List<ItemStack> allItems, int page) {
        if (allItems == null || allItems.isEmpty()) return Collections.emptyList();

        int totalPages = getTotalPages(allItems);
        page = clampPage(page, totalPages);

        // For example, page 1 of 50 items covers indices 45 up to 50, which is 5 items.
        int fromIndex = page * ITEMS_PER_PAGE;
        if (fromIndex >= allItems.size()) return Collections.emptyList();

        int toIndex = Math.min(fromIndex + ITEMS_PER_PAGE, allItems.size());
        // The result is a live view of allItems, so a structural change to allItems makes it
        // unusable.
        return allItems.subList(fromIndex, toIndex);
    }

    /**
     * Calculates the global index of the item in the complete list
     * starting from a local slot on the current page.
     *
     * @param page      the current page (0-indexed)
     * @param slotInPage the slot in the inventory GUI (0–44)
     * @return the global index in the list of all items
     */
    public static int toGlobalIndex(int page, int slotInPage) {
        // There is no bounds check here; callers must compare the result with the list size.
        return (page * ITEMS_PER_PAGE) + slotInPage;
    }

    /**
     * Checks whether there is a page before the current one.
     *
     * @param page the current page (0-indexed)
     * @return {@code true} if there is a previous page
     */
    public static boolean hasPreviousPage(int page) {
        return page > 0;
    }

    /**
     * Checks whether there is a page after the current one.
     *
     * @param page       the current page (0-indexed)
     * @param totalPages the total number of pages
     * @return {@code true} if there is a next page
     */
    public static boolean hasNextPage(int page, int totalPages) {
        // With a single page this is false for page 0, so Next is never enabled.
        return page < totalPages - 1;
    }
}
