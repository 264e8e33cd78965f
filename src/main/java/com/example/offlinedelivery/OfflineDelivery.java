package com.example.offlinedelivery;

import com.example.offlinedelivery.commands.MailboxCommand;
import com.example.offlinedelivery.commands.SendItemCommand;
import com.example.offlinedelivery.gui.GuiListener;
import com.example.offlinedelivery.gui.MailboxGui;
import com.example.offlinedelivery.gui.MailboxListener;
import com.example.offlinedelivery.storage.MailStorage;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Main class of OfflineDelivery.
 * <p>
 * Entry point for the plugin: manages startup, shutdown, component initialization
 * (storage, GUI, listener) and the join notification.
 */
public final class OfflineDelivery extends JavaPlugin implements Listener {

    /** Instance of the class that handles reading/writing mail files. */
    private MailStorage mailStorage;

    /** Instance of the class that handles GUI clicks for send. */
    private GuiListener guiListener;

    /** Instance of the class that builds the mailbox inventory. */
    private MailboxGui mailboxGui;

    /** Instance of the class that handles mailbox GUI clicks. */
    private MailboxListener mailboxListener;

    /**
     * Order matters: the storage and GUI objects must exist before any listener or command that
     * reads them is registered, and the join handler below uses mailStorage.
     */
    @Override
    public void onEnable() {
        // Create config.yml from template if it doesn't already exist
        saveDefaultConfig();

        // Initialize components
        this.mailStorage = new MailStorage(this);
        this.mailboxGui = new MailboxGui(this);
        // The mailbox listener is handed the same MailboxGui instance that the commands get, so
        // clicks resolve against the sessions that instance opened.
        this.mailboxListener = new MailboxListener(this, mailboxGui);

        // Register MailboxListener as event listener
        getServer().getPluginManager().registerEvents(mailboxListener, this);

        // Register GuiListener as event listener (for /senditem)
        this.guiListener = new GuiListener(this);
        // The send GUI state lives inside this listener, so the listener and getSendGui() always
        // refer to the same SendGui.
        getServer().getPluginManager().registerEvents(guiListener, this);

        // Register /posta and its TabCompleter
        MailboxCommand mailboxCommand = new MailboxCommand(this, mailboxGui, mailboxListener);
        // getCommand returns null for a command not declared in plugin.yml, so both command names
        // must be listed there or enabling fails here.
        getCommand("posta").setExecutor(mailboxCommand);
        getCommand("posta").setTabCompleter(mailboxCommand);

        // Register /senditem and its TabCompleter
        SendItemCommand sendItemCommand = new SendItemCommand(this);
        getCommand("senditem").setExecutor(sendItemCommand);
        getCommand("senditem").setTabCompleter(sendItemCommand);

        // Register this instance as listener for joins (new-mail notification)
        getServer().getPluginManager().registerEvents(this, this);

        getLogger().info("[OfflineDelivery] Plugin enabled successfully (v1.1.0).");
    }

    @Override
    public void onDisable() {
        getLogger().info("[OfflineDelivery] Plugin disabled.");
    }

    // -------------------------------------------------------------------------
    // Public getters (used by commands and GUI classes)
    // -------------------------------------------------------------------------

    /**
     * @return the active {@link MailStorage} instance
     */
    public MailStorage getMailStorage() {
        return mailStorage;
    }

    /**
     * @return the active {@link GuiListener} instance
     */
    public GuiListener getGuiListener() {
        return guiListener;
    }

    /**
     * @return the active {@link MailboxGui} instance
     */
    public MailboxGui getMailboxGui() {
        return mailboxGui;
    }

    /**
     * @return the active {@link MailboxListener} instance
     */
    public MailboxListener getMailboxListener() {
        return mailboxListener;
    }

    // -------------------------------------------------------------------------
    // Message utility
    // -------------------------------------------------------------------------

    /**
     * Reads a message from config.yml and converts it into an Adventure Component.
     *
     * @param key          message key in config.yml (e.g. "new-mail")
     * @param replacements optional placeholders in pairs (e.g. "%sender%", "Steve")
     * @return the message as Component with prefix already applied
     */
    public Component getMessage(String key, String... replacements) {
        // A missing key yields an empty body, so the player sees only the prefix rather than an
        // error.
        String raw = getConfig().getString("messages." + key, "");
        String prefix = getConfig().getString("messages.prefix", "");

        // The prefix is joined before substitution, so placeholders inside the prefix are replaced
        // too.
        String combined = prefix + raw;

        // Replacements are read as (placeholder, value) pairs; a trailing unpaired element is
        // ignored. For example, 3 arguments give one replacement.
        for (int i = 0; i < replacements.length - 1; i += 2) {
            combined = combined.replace(replacements[i], replacements[i + 1]);
        }

        // Colour codes use the '&' legacy form, applied after substitution, so a value containing
        // '&' codes is also formatted.
        return LegacyComponentSerializer.legacyAmpersand().deserialize(combined);
    }

    // -------------------------------------------------------------------------
    // Event: new-mail notification on join
    // -------------------------------------------------------------------------

    /**
     * On player login, checks if they have unclaimed mail
     * and sends them the new-mail notification.
     */
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();

        // The notice is sent only when stored mail exists; the mail itself is not delivered on
        // join.
        if (mailStorage.hasMails(player.getUniqueId())) {
            player.sendMessage(getMessage("new-mail"));
        }
    }
}
