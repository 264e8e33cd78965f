package com.example.offlinedelivery.commands;

import com.example.offlinedelivery.OfflineDelivery;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * /senditem &lt;player&gt;: opens the send GUI addressed to a player, online or offline.
 * <p>
 * Registered in {@link OfflineDelivery#onEnable()} as executor and tab completer.
 */
public class SendItemCommand implements CommandExecutor, TabCompleter {

    private final OfflineDelivery plugin;

    public SendItemCommand(OfflineDelivery plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessage("player-only"));
            return true;
        }
        // No target: false makes the server show the usage from plugin.yml.
        if (args.length < 1) return false;

        OfflinePlayer target = findPlayer(args[0]);
        if (target == null) {
            player.sendMessage(plugin.getMessage("player-not-found", "%player%", args[0]));
            return true;
        }

        plugin.getGuiListener().getSendGui().open(player, target.getUniqueId(), target.getName());
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        return args.length == 1 ? onlineNames(args[0]) : List.of();
    }

    /**
     * Looks a player up by name; the target may be offline.
     *
     * @return the player, or {@code null} for a name that is neither online nor has played before
     */
    static OfflinePlayer findPlayer(String name) {
        OfflinePlayer player = Bukkit.getOfflinePlayer(name);
        return player.isOnline() || player.hasPlayedBefore() ? player : null;
    }

    /** @return the online player names that begin with the prefix, ignoring case */
    static List<String> onlineNames(String prefix) {
        return Bukkit.getOnlinePlayers().stream()
                .map(Player::getName)
                .filter(name -> name.toLowerCase().startsWith(prefix.toLowerCase()))
                .toList();
    }
}
