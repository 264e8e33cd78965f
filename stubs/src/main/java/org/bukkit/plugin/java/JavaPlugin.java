// Stand-in for the Paper API (stubs/), not the real Paper: only the members OfflineDelivery calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.YamlConfiguration;

public abstract class JavaPlugin {
    private Server server;
    private File dataFolder;
    private ClassLoader classLoader;
    private Map<String, Command> commands;
    private Logger logger;
    private YamlConfiguration config;

    /** Stand-in host: called by the server before onEnable. */
    public final void init(Server server, String name, File dataFolder, ClassLoader classLoader,
                           Map<String, Command> commands) {
        this.server = server;
        this.dataFolder = dataFolder;
        this.classLoader = classLoader;
        this.commands = commands;
        this.logger = Logger.getLogger(name);
    }

    public void onEnable() {}

    public void onDisable() {}

    public Server getServer() {
        return server;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public Logger getLogger() {
        return logger;
    }

    /** Null for a command that plugin.yml does not declare. */
    public Command getCommand(String name) {
        return commands.get(name);
    }

    /** Copies the bundled config.yml into the data folder unless one is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream in = classLoader.getResourceAsStream("config.yml")) {
            if (in == null) return;
            dataFolder.mkdirs();
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The data folder's config.yml, falling back to the bundled values for keys it lacks. */
    public YamlConfiguration getConfig() {
        if (config != null) return config;
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        try (InputStream bundled = classLoader.getResourceAsStream("config.yml")) {
            if (bundled != null) {
                config.setDefaults(YamlConfiguration.loadConfiguration(
                        new InputStreamReader(bundled, StandardCharsets.UTF_8)));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return config;
    }
}
