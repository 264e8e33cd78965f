// Stand-in for the Paper API (stubs/), not the real Paper: only the members OfflineDelivery calls.
package org.bukkit.command;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

/** The console is a plain CommandSender and is op; players override isOp. */
public class CommandSender {
    private final String name;
    private final List<String> messages = new ArrayList<>();

    public CommandSender(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isOp() {
        return true;
    }

    /** Ops have every permission, everybody else none. */
    public boolean hasPermission(String permission) {
        return isOp();
    }

    public void sendMessage(Component message) {
        String text = PlainTextComponentSerializer.plainText().serialize(message);
        messages.add(text);
        System.out.println("[to " + name + "] " + text);
    }

    /** Stand-in only: the plain text of every message received, oldest first. */
    public List<String> getMessages() {
        return messages;
    }
}
