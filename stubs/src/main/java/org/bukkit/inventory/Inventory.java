// Stand-in for the Paper API (stubs/), not the real Paper: only the members OfflineDelivery calls.
package org.bukkit.inventory;

import java.util.HashMap;

import net.kyori.adventure.text.Component;

public class Inventory {
    private final ItemStack[] slots;
    private final Component title;

    public Inventory(int size, Component title) {
        this.slots = new ItemStack[size];
        this.title = title;
    }

    public int getSize() {
        return slots.length;
    }

    /** Stand-in only: the title the inventory was created with, which its view shows. */
    public Component getTitle() {
        return title;
    }

    /** The stored stack itself, or null for an empty slot. */
    public ItemStack getItem(int index) {
        return slots[index];
    }

    public void setItem(int index, ItemStack item) {
        slots[index] = item == null || item.getType().isAir() ? null : item;
    }

    /**
     * Fills similar stacks up to 64 first, then empty slots, with copies of the given stacks.
     * Returns what did not fit, keyed by the argument's index.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int left = items[i].getAmount();
            for (int pass = 0; pass < 2; pass++) {
                for (int s = 0; s < slots.length && left > 0; s++) {
                    boolean fits = pass == 0 ? items[i].isSimilar(slots[s]) : slots[s] == null;
                    if (!fits) continue;
                    if (slots[s] == null) {
                        slots[s] = items[i].clone();
                        slots[s].setAmount(0);
                    }
                    int put = Math.min(left, ItemStack.MAX_STACK - slots[s].getAmount());
                    slots[s].setAmount(slots[s].getAmount() + put);
                    left -= put;
                }
            }
            if (left > 0) {
                leftover.put(i, withAmount(items[i], left));
            }
        }
        return leftover;
    }

    /** Takes each stack's amount from similar stacks; returns what could not be found. */
    public HashMap<Integer, ItemStack> removeItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int left = items[i].getAmount();
            for (int s = 0; s < slots.length && left > 0; s++) {
                if (!items[i].isSimilar(slots[s])) continue;
                int take = Math.min(left, slots[s].getAmount());
                slots[s].setAmount(slots[s].getAmount() - take);
                left -= take;
                if (slots[s].getAmount() == 0) slots[s] = null;
            }
            if (left > 0) {
                leftover.put(i, withAmount(items[i], left));
            }
        }
        return leftover;
    }

    private static ItemStack withAmount(ItemStack item, int amount) {
        ItemStack copy = item.clone();
        copy.setAmount(amount);
        return copy;
    }
}
