// Stand-in for the Paper API (stubs/), not the real Paper: only the members OfflineDelivery calls.
package org.bukkit.command;

import java.util.List;

import net.kyori.adventure.text.Component;

/** A command declared in plugin.yml, with the executor and tab completer the plug-in sets. */
public class Command {
    private final String name;
    private final String usage;
    private CommandExecutor executor;
    private TabCompleter tabCompleter;

    public Command(String name, String usage) {
        this.name = name;
        this.usage = usage;
    }

    public String getName() {
        return name;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public void setTabCompleter(TabCompleter tabCompleter) {
        this.tabCompleter = tabCompleter;
    }

    /** Runs the executor; a false answer sends the usage from plugin.yml. */
    public boolean execute(CommandSender sender, String label, String[] args) {
        if (executor != null && !executor.onCommand(sender, this, label, args)) {
            sender.sendMessage(Component.text(usage.replace("<command>", label)));
        }
        return true;
    }

    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return tabCompleter == null ? List.of() : tabCompleter.onTabComplete(sender, this, alias, args);
    }
}
