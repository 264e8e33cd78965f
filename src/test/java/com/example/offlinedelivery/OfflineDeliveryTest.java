/*
 * Smoke-tests the enabled plug-in: it writes config.yml, answers the console's /posta and
 * /senditem with the player-only reply, and builds messages from the configured prefix and
 * placeholder pairs.
 */
package com.example.offlinedelivery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.junit.jupiter.api.Test;

class OfflineDeliveryTest extends ServerTest {

    @Test
    void enabledPluginWritesConfigAndAnswersConsoleWithPlayerOnly() {
        assertTrue(new File(folder, "plugins/OfflineDelivery/config.yml").isFile());
        CommandSender console = server.getConsoleSender();
        server.dispatchCommand(console, "posta");
        server.dispatchCommand(console, "senditem Bob");
        String playerOnly = "[Post] Only players can use this command.";
        // Both commands check the sender type before their arguments, so senditem with a name gets
        // the same single reply.
        assertEquals(List.of(playerOnly, playerOnly), console.getMessages());
    }

    @Test
    void getMessageAppliesPrefixAndPairedPlaceholders() {
        plugin.getConfig().set("messages.prefix", "<%a%> ");
        plugin.getConfig().set("messages.test", "%a% %b%");
        // The prefix is substituted too; the trailing unpaired "%b%" is ignored.
        assertEquals("<1> 1 %b%", plain(plugin.getMessage("test", "%a%", "1", "%b%")));
        // An unknown key yields only the prefix, and with no pairs its placeholder stays literal.
        assertEquals("<%a%> ", plain(plugin.getMessage("missing")));
    }
}
