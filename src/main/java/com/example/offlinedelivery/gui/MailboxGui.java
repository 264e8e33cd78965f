package com.example.offlinedelivery.gui;

import com.example.offlinedelivery.OfflineDelivery;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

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
 * Builds the inventory GUI for claiming mail.
 * <p>
 * The inventory is 54 slots (6 rows × 9 columns):
 * <ul>
 *   <li>Slots 0–44: mail contents (45 items per page)</li>
 *   <li>Other slots of the control row (45–53): filler glass panes</li>
 *   <li>Slot {@link #SLOT_PREVIOUS} (45): Previous button</li>
 *   <li>Slot {@link #SLOT_INFO} (49): Page info (book)</li>
 *   <li>Slot {@link #SLOT_NEXT} (53): Next button</li>
 * </ul>
 */
public class MailboxGui {

    /** Base title for the personal player mailbox. */
    public static final String TITLE_PREFIX = "Mailbox";

    /** Base title for admin inspection of another player's mailbox. */
    public static final String SPY_TITLE_PREFIX = "Mailbox: ";

    /** Inventory size (6 rows). */
    public static final int SIZE = 54;

    /** Slot for the "Previous Page" button. */
    public static final int SLOT_PREVIOUS = 45;

    /** Slot for the page info book. */
    public static final int SLOT_INFO = 49;

    /** Slot for the "Next Page" button. */
    public static final int SLOT_NEXT = 53;

    /** Starting slot of the control row (45–53 are dedicated to buttons). */
    public static final int CONTROL_ROW_START = 45;

    /**
     * Holds the context of an open mailbox GUI session:
     * who owns the mail and which page is currently displayed.
     */
    public record MailboxSession(UUID ownerId, String ownerName, int page, boolean spy) {}

    /** Map of active sessions: viewer UUID → {@link MailboxSession}. */
    private static final Map<UUID, MailboxSession> SESSIONS = new WeakHashMap<>();

    /**
     * Builds the mailbox view; the listener recognizes it only by title, because the inventory is
     * created without a holder.
     */
    private final OfflineDelivery plugin;

    public MailboxGui(OfflineDelivery plugin) {
        this.plugin = plugin;
    }

    // -------------------------------------------------------------------------
    // Public methods
    // -------------------------------------------------------------------------

    /**
     * Opens the mailbox GUI for a player on the specified page.
     *
     * @param viewer    the player who will see the inventory
     * @param ownerId   UUID of the player whose mailbox is shown
     * @param ownerName Name of the mail owner (for the title)
     * @param page      page to display (0-indexed)
     * @param spy       {@code true} if the viewer is an admin in spy mode
     */
    public void open(Player viewer, UUID ownerId, String ownerName, int page, boolean spy) {
        List<ItemStack> allItems = plugin.getMailStorage().getAllItems(ownerId);

        int totalPages = MailboxManager.getTotalPages(allItems);
        // Out-of-range pages are pulled into range. For example, page 5 with 2 pages shows page 1,
        // and that clamped value is what the session stores.
        page = MailboxManager.clampPage(page, totalPages);

        List<ItemStack> pageItems = MailboxManager.getItemsForPage(allItems, page);

        // Build inventory title
        Component title;
        if (spy) {
            title = Component.text(SPY_TITLE_PREFIX + ownerName)
                    .color(NamedTextColor.RED)
                    .decorate(TextDecoration.BOLD);
        } else {
            title = Component.text(TITLE_PREFIX)
                    .color(NamedTextColor.DARK_AQUA)
                    .decorate(TextDecoration.BOLD);
        }

        // The holder is null, so MailboxListener relies on the exact title strings above to
        // recognize this inventory.
        Inventory inv = Bukkit.createInventory(null, SIZE, title);

        // Fill slots 0-44 with items for the current page
        for (int i = 0; i < pageItems.size(); i++) {
            // Stored stacks are cloned so nothing done to the GUI inventory changes the stored
            // mail; taking an item goes through storage instead.
            inv.setItem(i, pageItems.get(i).clone());
        }

        // Build control row
        inv.setItem(SLOT_PREVIOUS, buildPreviousButton(MailboxManager.hasPreviousPage(page)));
        // totalItems counts item stacks across all mails, not the number of mails. The page number
        // is shown 1-based: page 0 of 3 reads "Page 1 of 3".
        inv.setItem(SLOT_INFO, buildInfoButton(page, totalPages, allItems.size()));
        inv.setItem(SLOT_NEXT, buildNextButton(MailboxManager.hasNextPage(page, totalPages)));

        // Fill remaining control row slots with glass panes
        for (int slot = CONTROL_ROW_START; slot < SIZE; slot++) {
            // A disabled Previous or Next button is also rendered as filler glass, so the listener
            // still checks the page bounds itself.
            if (slot != SLOT_PREVIOUS && slot != SLOT_INFO && slot != SLOT_NEXT) {
                inv.setItem(slot, buildFillerGlass());
            }
        }

        // Open inventory, then save session: opening over an open mailbox (refresh) first fires
        // its close event, which clears the session
        viewer.openInventory(inv);
        SESSIONS.put(viewer.getUniqueId(), new MailboxSession(ownerId, ownerName, page, spy));
    }

    /**
     * Reopens the GUI for a viewer using the saved state (updated page).
     * Useful after taking an item or navigating between pages.
     *
     * @param viewer the player viewer
     * @param page   the page to display
     */
    public void refresh(Player viewer, int page) {
        // Sessions are static and keyed by viewer UUID, so every MailboxGui instance sees the same
        // map.
        MailboxSession session = SESSIONS.get(viewer.getUniqueId());
        if (session == null) {
            // Fallback: open own mailbox on page 0
            open(viewer, viewer.getUniqueId(), viewer.getName(), 0, false);
            return;
        }
        // Owner and spy mode are taken from the session; only the page changes.
        open(viewer, session.ownerId(), session.ownerName(), page, session.spy());
    }

    /**
     * Retrieves the active GUI session for a player.
     *
     * @param viewerId UUID of the viewer player
     * @return the active {@link MailboxSession} or {@code null}
     */
    public MailboxSession getSession(UUID viewerId) {
        return SESSIONS.get(viewerId);
    }

    /**
     * Clears the session for a player (e.g. when closing the GUI).
     *
     * @param viewerId UUID of the viewer player
     */
    public void clearSession(UUID viewerId) {
        SESSIONS.remove(viewerId);
    }

    // -------------------------------------------------------------------------
    // ItemStack builders
    // -------------------------------------------------------------------------

    private ItemStack buildPreviousButton(boolean enabled) {
        // Returning filler keeps the control row fully populated even on the first page.
        if (!enabled) return buildFillerGlass();
        ItemStack item = new ItemStack(Material.LIME_STAINED_GLASS_PANE);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text("◀ Previous Page", NamedTextColor.GREEN, TextDecoration.BOLD)
                .decoration(TextDecoration.ITALIC, false));
        meta.lore(List.of(Component.text("Click to go to the previous page.", NamedTextColor.GRAY)
                .decoration(TextDecoration.ITALIC, false)));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildNextButton(boolean enabled) {
        if (!enabled) return buildFillerGlass();
        ItemStack item = new ItemStack(Material.LIME_STAINED_GLASS_PANE);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text("Next Page ▶", NamedTextColor.GREEN, TextDecoration.BOLD)
                .decoration(TextDecoration.ITALIC, false));
        meta.lore(List.of(Component.text("Click to go to the next page.", NamedTextColor.GRAY)
                .decoration(TextDecoration.ITALIC, false)));
        item.setItemMeta(meta);
        return item;
    }

    private ItemStack buildInfoButton(int page, int totalPages, int totalItems) {
        ItemStack item = new ItemStack(Material.BOOK);
        ItemMeta meta = item.getItemMeta();
        meta.displayName(Component.text("Page " + (page + 1) + " of " + totalPages, NamedTextColor.YELLOW, TextDecoration.BOLD)
                .decoration(TextDecoration.ITALIC, false));
        meta.lore(List.of(
                Component.text("Total parcels: ", NamedTextColor.GRAY)
                        .append(Component.text(String.valueOf(totalItems), NamedTextColor.WHITE))
                        .decoration(TextDecoration.ITALIC, false)
        ));
        item.setItemMeta(meta);
        return item;
    }

    static ItemStack buildFillerGlass() {
        ItemStack item = new ItemStack(Material.GRAY_STAINED_GLASS_PANE);
        ItemMeta meta = item.getItemMeta();
        // A single-space name hides the default item name on hover.
        meta.displayName(Component.text(" ").decoration(TextDecoration.ITALIC, false));
        item.setItemMeta(meta);
        return item;
    }
}
