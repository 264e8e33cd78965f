// Stand-in for the Paper API (stubs/), not the real Paper: only the members OfflineDelivery calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.java.JavaPlugin;

public abstract class BukkitRunnable implements Runnable {
    /** Runs this task on the server's next tick. */
    public void runTask(JavaPlugin plugin) {
        plugin.getServer().runTask(this);
    }
}
