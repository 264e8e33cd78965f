// Stand-in for the Paper API (stubs/), not the real Paper: only the members OfflineDelivery calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.inventory.ItemStack;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/**
 * A YAML document addressed by dotted paths. An ItemStack is written as a map tagged
 * {@code ==: org.bukkit.inventory.ItemStack} and read back as an ItemStack.
 */
public class YamlConfiguration {
    private static final String TAG = "==";

    private Map<String, Object> root = new LinkedHashMap<>();
    private YamlConfiguration defaults;

    /** An unreadable or missing file gives an empty configuration. */
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return loadConfiguration(reader);
        } catch (IOException e) {
            return new YamlConfiguration();
        }
    }

    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration yaml = new YamlConfiguration();
        // Malformed YAML makes SnakeYAML throw here, whereas Paper logs the error and returns an
        // empty configuration.
        Object data = fromYaml(new Yaml().load(reader));
        if (data instanceof Map) yaml.root = (Map<String, Object>) data;
        return yaml;
    }

    /** Values read for paths this configuration lacks. */
    public void setDefaults(YamlConfiguration defaults) {
        this.defaults = defaults;
    }

    public Object get(String path) {
        Object value = root;
        for (String key : path.split("\\.")) {
            value = value instanceof Map<?, ?> map ? map.get(key) : null;
        }
        return value == null && defaults != null ? defaults.get(path) : value;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value != null ? value.toString() : def;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    public double getDouble(String path, double def) {
        return get(path) instanceof Number value ? value.doubleValue() : def;
    }

    public boolean isList(String path) {
        return get(path) instanceof List;
    }

    public List<?> getList(String path) {
        return get(path) instanceof List<?> list ? list : null;
    }

    public List<String> getStringList(String path) {
        List<String> strings = new ArrayList<>();
        if (getList(path) != null) {
            // Every element is turned into text here, maps and null included, whereas Paper keeps
            // only strings and primitive wrappers.
            getList(path).forEach(value -> strings.add(String.valueOf(value)));
        }
        return strings;
    }

    @SuppressWarnings("unchecked")
    public void set(String path, Object value) {
        String[] keys = path.split("\\.");
        Map<String, Object> section = root;
        for (int i = 0; i < keys.length - 1; i++) {
            // If a value on the path is not a map, this cast throws, and removing a missing path
            // still creates empty parents. Paper replaces such a value with a new section and
            // creates nothing on removal.
            section = (Map<String, Object>) section.computeIfAbsent(keys[i], k -> new LinkedHashMap<>());
        }
        if (value == null) {
            section.remove(keys[keys.length - 1]);
        } else {
            section.put(keys[keys.length - 1], value);
        }
    }

    public void save(File file) throws IOException {
        file.getAbsoluteFile().getParentFile().mkdirs();
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.writeString(file.toPath(), new Yaml(options).dump(toYaml(root)));
    }

    private static Object toYaml(Object value) {
        if (value instanceof ItemStack item) {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put(TAG, ItemStack.class.getName());
            map.putAll(item.serialize());
            return map;
        }
        if (value instanceof Map<?, ?> map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            map.forEach((k, v) -> copy.put(String.valueOf(k), toYaml(v)));
            return copy;
        }
        if (value instanceof List<?> list) {
            return new ArrayList<>(list.stream().map(YamlConfiguration::toYaml).toList());
        }
        return value;
    }

    private static Object fromYaml(Object value) {
        if (value instanceof Map<?, ?> map) {
            // Only ItemStack is rebuilt from this key, whereas Paper rebuilds every registered
            // serializable class.
            if (ItemStack.class.getName().equals(map.get(TAG))) return ItemStack.deserialize(map);
            Map<String, Object> copy = new LinkedHashMap<>();
            map.forEach((k, v) -> copy.put(String.valueOf(k), fromYaml(v)));
            return copy;
        }
        if (value instanceof List<?> list) {
            return new ArrayList<>(list.stream().map(YamlConfiguration::fromYaml).toList());
        }
        return value;
    }
}
