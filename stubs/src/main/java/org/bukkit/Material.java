// Stand-in for the Paper API (stubs/), not the real Paper: only the members OfflineDelivery calls.
package org.bukkit;

public enum Material {
    AIR, BOOK, GRAY_STAINED_GLASS_PANE, LIME_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE,
    // Ordinary items for tries from the console.
    DIAMOND, STONE, DIRT, IRON_INGOT, GOLD_INGOT, EMERALD, OAK_LOG, BREAD;

    public boolean isAir() {
        return this == AIR;
    }
}
