// Stand-in for the Paper API (stubs/), not the real Paper: only the members OfflineDelivery calls.
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack implements Cloneable {
    /** The stand-in stacks every material up to 64. */
    public static final int MAX_STACK = 64;

    private Material type;
    private int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    /** A copy: changes reach the stack only through setItemMeta. */
    public ItemMeta getItemMeta() {
        // Air also gets an empty meta here, where Paper returns null.
        return meta == null ? new ItemMeta() : meta.clone();
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta == null ? null : meta.clone();
        return true;
    }

    /** Same type and meta; the amount may differ. */
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && getItemMeta().equals(other.getItemMeta());
    }

    @Override
    public ItemStack clone() {
        try {
            ItemStack copy = (ItemStack) super.clone();
            copy.meta = meta == null ? null : meta.clone();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /** The YAML form: type, amount and the display name in legacy colour codes if set. */
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("type", type.name());
        map.put("amount", amount);
        // Lore is not written, so a save and load loses it. Paper keeps all meta under a nested
        // meta key.
        if (meta != null && meta.hasDisplayName()) {
            map.put("display-name", LegacyComponentSerializer.legacySection().serialize(meta.displayName()));
        }
        return map;
    }

    public static ItemStack deserialize(Map<?, ?> map) {
        // A missing amount throws here, whereas Paper uses 1.
        ItemStack item = new ItemStack(Material.valueOf(String.valueOf(map.get("type"))),
                ((Number) map.get("amount")).intValue());
        Object name = map.get("display-name");
        if (name != null) {
            ItemMeta meta = item.getItemMeta();
            meta.displayName(LegacyComponentSerializer.legacySection().deserialize(String.valueOf(name)));
            item.setItemMeta(meta);
        }
        return item;
    }

    @Override
    public String toString() {
        String name = meta == null || !meta.hasDisplayName() ? ""
                : " \"" + PlainTextComponentSerializer.plainText().serialize(meta.displayName()) + "\"";
        return amount + " x " + type + name;
    }
}
