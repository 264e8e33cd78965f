// Stand-in for the Paper server (stubs/), not the real Paper: loads one plug-in from its
// plugin.yml, fires events, runs commands and tasks, and lets a tester play players from a console.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    static final String HELP = """
            Console lines:
              join NAME | quit NAME | op NAME | give NAME MATERIAL [AMOUNT]
              cmd NAME LINE      (NAME types /LINE)
              console LINE       (the console runs LINE)
              tab NAME LINE      (completions for NAME typing /LINE)
              click NAME RAWSLOT (0.. the open window, then the player's 36 slots; negative outside)
              close NAME | show NAME | stop""";
    static final List<String> VERBS =
            List.of("console", "join", "op", "quit", "give", "cmd", "tab", "click", "close", "show");

    static {
        if (System.getProperty("java.util.logging.SimpleFormatter.format") == null) {
            System.setProperty("java.util.logging.SimpleFormatter.format", "%4$s: %5$s%6$s%n");
        }
    }

    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final CommandSender console = new CommandSender("console");
    private final World world = new World("world");
    private final Map<UUID, Player> online = new LinkedHashMap<>();
    private final Set<String> joined = new HashSet<>();
    private final Set<String> ops = new HashSet<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private List<Runnable> tasks = new ArrayList<>();
    private boolean stopped;

    /** A server whose plug-ins keep their data under folder/plugins/. */
    public Server(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
    }

    /** Reads plugin.yml from the class loader, creates the main class and enables it. */
    public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalArgumentException("No plugin.yml found");
            description = new Yaml().load(in);
        }
        String name = String.valueOf(description.get("name"));
        Map<String, Command> declared = new HashMap<>();
        if (description.get("commands") instanceof Map<?, ?> map) {
            map.forEach((label, properties) -> {
                Object usage = properties instanceof Map<?, ?> p ? p.get("usage") : null;
                declared.put(String.valueOf(label), new Command(String.valueOf(label),
                        usage == null ? "/<command>" : String.valueOf(usage)));
            });
        }
        commands.putAll(declared);
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(String.valueOf(description.get("main")))
                .getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name), loader, declared);
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public CommandSender getConsoleSender() {
        return console;
    }

    public World getWorld() {
        return world;
    }

    public Player getPlayer(UUID id) {
        return online.get(id);
    }

    public Player getPlayerExact(String name) {
        return online.values().stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    public Collection<Player> getOnlinePlayers() {
        // This returns a snapshot copy, unlike Paper, whose collection is a live unmodifiable
        // view. stop relies on the copy while quit removes players.
        return List.copyOf(online.values());
    }

    /** hasPlayedBefore is true for a name that joined since this server started. */
    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = getPlayerExact(name);
        if (player != null) return player;
        record Offline(UUID getUniqueId, String getName, boolean hasPlayedBefore) implements OfflinePlayer {
            public boolean isOnline() {
                return false;
            }
        }
        // The joined set lives only in memory, so after a restart a name that has not rejoined
        // counts as never played. Paper reads hasPlayedBefore from saved player data instead.
        return new Offline(Player.offlineUuid(name), name, joined.contains(name));
    }

    public boolean isOp(String name) {
        return ops.contains(name.toLowerCase());
    }

    /** Stand-in host: a player joins with the offline-mode UUID of the name. */
    public Player join(String name) {
        Player player = getPlayerExact(name);
        if (player != null) return player;
        player = new Player(this, name, world);
        online.put(player.getUniqueId(), player);
        joined.add(name);
        System.out.println("[server] " + name + " joined");
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /**
     * No PlayerQuitEvent is fired here, unlike Paper, which fires one whenever a player leaves;
     * only the open inventory is closed.
     */
    public void quit(Player player) {
        player.closeInventory();
        online.remove(player.getUniqueId());
        System.out.println("[server] " + player.getName() + " left");
    }

    public void op(String name) {
        ops.add(name.toLowerCase());
    }

    /** Runs a plug-in command, or for the console one of its own lines. */
    public boolean dispatchCommand(CommandSender sender, String line) {
        if (sender == console) System.out.println("[console] " + line);
        String[] words = line.trim().split("\\s+");
        Command command = commands.get(words[0].toLowerCase());
        if (command != null) return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        if (sender == console) return runConsoleLine(line);
        sender.sendMessage(Component.text("Unknown command: /" + words[0]));
        return false;
    }

    /** The completions for a sender typing /line; a trailing space starts an empty argument. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.stripLeading().split(" ", -1);
        Command command = commands.get(words[0].toLowerCase());
        if (command == null) return List.of();
        return command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** Stand-in host: the task runs on the next tick. */
    public void runTask(Runnable task) {
        tasks.add(task);
    }

    /** Runs the tasks scheduled before this tick. */
    public void tick() {
        List<Runnable> due = tasks;
        tasks = new ArrayList<>();
        due.forEach(Runnable::run);
    }

    /** Players leave, then every plug-in is disabled. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        getOnlinePlayers().forEach(this::quit);
        plugins.forEach(JavaPlugin::onDisable);
        System.out.println("[server] stopped");
    }

    /** One console line (see HELP); an unknown one prints the list. */
    public boolean runConsoleLine(String line) {
        String[] words = line.stripLeading().split("\\s+", 3);
        String verb = words[0];
        String rest = words.length > 2 ? words[2] : "";
        if (verb.equals("stop")) {
            stop();
        } else if (words.length < 2 || !VERBS.contains(verb)) {
            System.out.println(HELP);
            return false;
        } else if (verb.equals("console")) {
            return dispatchCommand(console, (words[1] + " " + rest).trim());
        } else if (verb.equals("join")) {
            join(words[1]);
        } else if (verb.equals("op")) {
            op(words[1]);
            System.out.println("[server] " + words[1] + " is op");
        } else if (getPlayerExact(words[1]) == null) {
            System.out.println("[server] " + words[1] + " is not online");
            return false;
        } else {
            playerLine(getPlayerExact(words[1]), verb, rest);
        }
        return true;
    }

    private void playerLine(Player player, String verb, String rest) {
        switch (verb) {
            case "quit" -> quit(player);
            case "give" -> {
                String[] args = rest.trim().split("\\s+");
                ItemStack item = new ItemStack(Material.valueOf(args[0].toUpperCase()),
                        args.length > 1 ? Integer.parseInt(args[1]) : 1);
                System.out.println("[server] gave " + item + " to " + player.getName());
                player.give(item);
            }
            case "cmd" -> dispatchCommand(player, rest);
            case "tab" -> System.out.println("[tab] " + tabComplete(player, rest));
            case "click" -> player.click(Integer.parseInt(rest.trim()));
            case "close" -> player.closeInventory();
            default -> show(player);
        }
    }

    private static void show(Player player) {
        InventoryView view = player.getOpenInventory();
        System.out.println(view == null ? "[show] no window open"
                : "[show] " + PlainTextComponentSerializer.plainText().serialize(view.title()));
        if (view != null) list(view.getTopInventory());
        System.out.println("[show] inventory of " + player.getName() + ":");
        list(player.getInventory());
        System.out.println("[show] cursor: " + player.getItemOnCursor());
    }

    private static void list(Inventory inventory) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            if (inventory.getItem(slot) != null) System.out.println("  " + slot + ": " + inventory.getItem(slot));
        }
    }

    /** java -jar THIS.jar PLUGIN.jar: runs the server in the current folder from console lines. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        if (args.length > 0) {
            URL jar = new File(args[0]).toURI().toURL();
            server.loadPlugin(new URLClassLoader(new URL[] {jar}, Server.class.getClassLoader()));
        }
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while (!server.stopped && (line = in.readLine()) != null) {
            try {
                server.runConsoleLine(line);
                server.tick();
            } catch (RuntimeException e) {
                e.printStackTrace(System.out);
            }
        }
        server.stop();
    }
}
