/*
 * Handles /posta. With no argument, a player opens their own mailbox on its first page and then
 * gets a lucky-drop roll. With a name, only holders of the admin permission open that player's
 * mailbox, passing true for the last flag. Name lookup and tab completion reuse SendItemCommand's
 * static helpers, so a target must be online or have played before.
 */
package com.example.offlinedelivery.commands;

import com.example.offlinedelivery.OfflineDelivery;
import com.example.offlinedelivery.gui.MailboxGui;
import com.example.offlinedelivery.gui.MailboxListener;

import java.util.List;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * /posta: opens the player's own mailbox (with a chance of a lucky drop).
 * /posta &lt;player&gt;: admins inspect another player's mailbox in spy mode.
 * <p>
 * Registered in {@link OfflineDelivery#onEnable()} as executor and tab completer.
 */
public class MailboxCommand implements CommandExecutor, TabCompleter {

    /** Permission for the admin view of another player's mailbox. */
    public static final String ADMIN_PERMISSION = "offlinedelivery.admin";

    private final OfflineDelivery plugin;
    private final MailboxGui mailboxGui;
    private final MailboxListener mailboxListener;

    public MailboxCommand(OfflineDelivery plugin, MailboxGui mailboxGui, MailboxListener mailboxListener) {
        this.plugin = plugin;
        this.mailboxGui = mailboxGui;
        this.mailboxListener = mailboxListener;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage(plugin.getMessage("player-only"));
            return true;
        }

        if (args.length == 0) {
            // Page 0 is the first page. The false flag marks the owner's own view, against true in
            // the admin call below.
            mailboxGui.open(player, player.getUniqueId(), player.getName(), 0, false);
            // The roll comes after the GUI opens and only on the own-mailbox path, so an admin
            // viewing another player's mailbox never triggers it.
            mailboxListener.tryLuckyDrop(player);
            return true;
        }

        // Any argument switches to the admin path, so a player without the permission is refused
        // before the name is looked up.
        if (!player.hasPermission(ADMIN_PERMISSION)) {
            player.sendMessage(plugin.getMessage("no-permission"));
            return true;
        }
        OfflinePlayer target = SendItemCommand.findPlayer(args[0]);
        if (target == null) {
            player.sendMessage(plugin.getMessage("player-not-found", "%player%", args[0]));
            return true;
        }
        mailboxGui.open(player, target.getUniqueId(), target.getName(), 0, true);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Non-admins and every argument after the first get an empty list rather than null, which
        // would let the server fall back to suggesting player names.
        if (args.length != 1 || !sender.hasPermission(ADMIN_PERMISSION)) return List.of();
        return SendItemCommand.onlineNames(args[0]);
    }
}
