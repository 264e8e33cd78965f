// Stand-in for the Paper API (stubs/), not the real Paper: only the members OfflineDelivery calls.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();

    String getName();

    boolean isOnline();

    boolean hasPlayedBefore();
}
