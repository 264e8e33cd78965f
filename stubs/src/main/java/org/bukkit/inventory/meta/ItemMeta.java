// Stand-in for the Paper API (stubs/), not the real Paper: only the members OfflineDelivery calls.
package org.bukkit.inventory.meta;

import java.util.List;
import java.util.Objects;

import net.kyori.adventure.text.Component;

public class ItemMeta implements Cloneable {
    private Component displayName;
    private List<Component> lore;

    public Component displayName() {
        return displayName;
    }

    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    public boolean hasDisplayName() {
        return displayName != null;
    }

    public List<Component> lore() {
        return lore;
    }

    public void lore(List<Component> lore) {
        this.lore = lore == null ? null : List.copyOf(lore);
    }

    @Override
    public ItemMeta clone() {
        try {
            return (ItemMeta) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object other) {
        // Only the display name and lore are compared, whereas Paper's item meta also compares
        // enchantments and other data.
        return other instanceof ItemMeta meta
                && Objects.equals(displayName, meta.displayName) && Objects.equals(lore, meta.lore);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore);
    }
}
