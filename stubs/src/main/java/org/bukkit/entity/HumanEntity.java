// Stand-in for the Paper API (stubs/), not the real Paper: only the members OfflineDelivery calls.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

/** What an inventory event names as its player; the only kind the stand-in has is Player. */
public abstract class HumanEntity extends CommandSender {
    protected HumanEntity(String name) {
        super(name);
    }
}
