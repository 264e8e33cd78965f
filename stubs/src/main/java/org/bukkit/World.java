// Stand-in for the Paper API (stubs/), not the real Paper: only the members OfflineDelivery calls.
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    private final List<ItemStack> dropped = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void dropItemNaturally(Location location, ItemStack item) {
        dropped.add(item.clone());
        System.out.println("[world] dropped " + item + " at " + location);
    }

    /** Stand-in only: every stack dropped in this world, for tests. */
    public List<ItemStack> getDroppedItems() {
        return dropped;
    }
}
