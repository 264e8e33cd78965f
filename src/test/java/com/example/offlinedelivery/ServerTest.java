/*
 * Gives each test a fresh server on a JUnit temporary folder with the plug-in enabled, stops it
 * afterwards, and offers helpers to restart and to read components and messages.
 */
package com.example.offlinedelivery;

import java.io.File;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Runs each test against the plug-in as the stand-in server enables it from its plugin.yml. */
public abstract class ServerTest {
    @TempDir
    protected File folder;
    protected Server server;
    protected OfflineDelivery plugin;

    @BeforeEach
    void start() throws Exception {
        server = new Server(folder);
        // The test class loader supplies plugin.yml from the test class path, and the cast fails
        // unless it names OfflineDelivery as main.
        plugin = (OfflineDelivery) server.loadPlugin(getClass().getClassLoader());
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    protected void restart() throws Exception {
        stop();
        start();
    }

    protected static String plain(Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    protected static String last(CommandSender sender) {
        List<String> messages = sender.getMessages();
        // The result is null when the sender got no messages; otherwise it is only the newest one.
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }
}
