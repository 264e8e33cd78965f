// Stand-in for the Paper API (stubs/), not the real Paper: only the members OfflineDelivery calls.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;

public final class Bukkit {
    private static Server server;

    private Bukkit() {}

    public static Server getServer() {
        return server;
    }

    public static void setServer(Server server) {
        Bukkit.server = server;
    }

    /** The holder is not kept: the stand-in has no block or entity inventories. */
    public static Inventory createInventory(Object holder, int size, Component title) {
        return new Inventory(size, title);
    }

    public static Player getPlayer(UUID id) {
        return server.getPlayer(id);
    }

    public static OfflinePlayer getOfflinePlayer(String name) {
        return server.getOfflinePlayer(name);
    }

    public static Collection<Player> getOnlinePlayers() {
        return server.getOnlinePlayers();
    }
}
