// Stand-in for the Paper API (stubs/), not the real Paper: only the members OfflineDelivery calls.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

/** An online player, played from the stand-in's console or a test. */
public class Player extends HumanEntity implements OfflinePlayer {
    private final Server server;
    private final UUID uniqueId;
    private final Location location;
    private final Inventory inventory = new Inventory(36, Component.text("Inventory"));
    private InventoryView view;
    private ItemStack cursor;

    public Player(Server server, String name, World world) {
        super(name);
        this.server = server;
        this.uniqueId = offlineUuid(name);
        this.location = new Location(world, 0, 64, 0);
    }

    /** The UUID an offline-mode server gives a name. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean isOnline() {
        return server.getPlayer(uniqueId) == this;
    }

    @Override
    public boolean hasPlayedBefore() {
        return true;
    }

    @Override
    public boolean isOp() {
        return server.isOp(getName());
    }

    public Inventory getInventory() {
        return inventory;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public Location getLocation() {
        return location;
    }

    /** The open window, or null when none is open. */
    public InventoryView getOpenInventory() {
        return view;
    }

    public ItemStack getItemOnCursor() {
        return cursor;
    }

    /** Closes the open window first, firing its close event, as the real server does. */
    public InventoryView openInventory(Inventory top) {
        closeInventory();
        view = new InventoryView(this, top);
        return view;
    }

    /** Fires the close event while the view still holds its items, then returns the cursor. */
    public void closeInventory() {
        InventoryView closed = view;
        if (closed == null) return;
        view = null;
        server.getPluginManager().callEvent(new InventoryCloseEvent(closed));
        if (cursor != null) {
            give(cursor);
            cursor = null;
        }
    }

    /** Stand-in only: adds the stack to the inventory and drops what does not fit at the feet. */
    public void give(ItemStack item) {
        for (ItemStack rest : inventory.addItem(item).values()) {
            getWorld().dropItemNaturally(location, rest);
        }
    }

    /**
     * Stand-in only: a click on a raw slot of the open window. Unless a listener cancels it,
     * the cursor and the slot are swapped, or merged when they hold similar stacks.
     */
    public void click(int rawSlot) {
        InventoryView clicked = view;
        if (clicked == null) return;
        InventoryClickEvent event = new InventoryClickEvent(clicked, rawSlot);
        server.getPluginManager().callEvent(event);
        int topSize = clicked.getTopInventory().getSize();
        if (event.isCancelled() || view != clicked || rawSlot < 0 || rawSlot >= topSize + 36) return;
        Inventory target = rawSlot < topSize ? clicked.getTopInventory() : inventory;
        int slot = rawSlot < topSize ? rawSlot : rawSlot - topSize;
        ItemStack current = target.getItem(slot);
        if (cursor != null && cursor.isSimilar(current)) {
            int moved = Math.min(cursor.getAmount(), ItemStack.MAX_STACK - current.getAmount());
            current.setAmount(current.getAmount() + moved);
            cursor.setAmount(cursor.getAmount() - moved);
            if (cursor.getAmount() == 0) cursor = null;
        } else {
            target.setItem(slot, cursor);
            cursor = current;
        }
    }
}
