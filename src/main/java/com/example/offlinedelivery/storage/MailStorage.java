/*
 * Keeps each player's parcels in a YAML file of their own and caches each loaded mailbox as an
 * insertion-ordered map keyed by mail id. Public methods load a mailbox lazily through
 * loadFromDisk, change the cached map, then rewrite the whole file with saveToDisk. Every public
 * method is synchronized on the instance, so the inner maps are only touched under that lock.
 * removeMail and removeItemAt act only on mailboxes already cached, so callers read first through
 * getMails, getAllItems or hasMails.
 */
package com.example.offlinedelivery.storage;

import com.example.offlinedelivery.model.Mail;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stores mail/parcels in one YAML file per player inside the plugin's
 * data folder:
 *
 *   mailboxes/<uuid>.yml
 *
 * Each file contains a list of mails, each with an id, sender name,
 * timestamp and a list of serialized ItemStacks.
 *
 * We keep an in-memory cache so that frequent lookups do not hit disk every
 * time, and persist changes immediately on save operation.
 */
public class MailStorage {

    private final JavaPlugin plugin;
    private final File mailboxFolder;

    /**
     * The outer map is concurrent but the inner LinkedHashMaps are not; their insertion order
     * fixes the order of the flattened item list that getAllItems builds and removeItemAt indexes
     * into.
     */
    private final Map<UUID, Map<UUID, Mail>> cache = new ConcurrentHashMap<>();

    public MailStorage(JavaPlugin plugin) {
        this.plugin = plugin;
        this.mailboxFolder = new File(plugin.getDataFolder(), "mailboxes");
        if (!mailboxFolder.exists()) {
            if (mailboxFolder.mkdirs()) {
                plugin.getLogger().info("[OfflineDelivery] Created mailbox folder: " + mailboxFolder.getAbsolutePath());
            }
        }
    }

    private File fileFor(UUID playerId) {
        return new File(mailboxFolder, playerId.toString() + ".yml");
    }

    /** Returns all stored mails for a player. Returns an empty list if none. */
    public synchronized List<Mail> getMails(UUID playerId) {
        // computeIfAbsent caches the loaded map even when it is empty, so a player without a file
        // gets an empty mailbox that later adds fill in. The returned list is new, but the Mail
        // objects in it are the cached ones.
        Map<UUID, Mail> map = cache.computeIfAbsent(playerId, this::loadFromDisk);
        return new ArrayList<>(map.values());
    }

    public synchronized boolean hasMails(UUID playerId) {
        Map<UUID, Mail> map = cache.get(playerId);
        if (map != null) {
            return !map.isEmpty();
        }
        // Check disk if not cached
        File file = fileFor(playerId);
        // A player without a file is not cached here, so each later call checks the disk again.
        if (!file.exists()) return false;
        Map<UUID, Mail> loaded = loadFromDisk(playerId);
        cache.put(playerId, loaded);
        return !loaded.isEmpty();
    }

    public synchronized void addMail(UUID playerId, Mail mail) {
        Map<UUID, Mail> map = cache.computeIfAbsent(playerId, this::loadFromDisk);
        map.put(mail.getId(), mail);
        // The whole mailbox is rewritten on every add; if the save fails it is only logged and the
        // mail stays in the cache.
        saveToDisk(playerId, map);
    }

    public synchronized void removeMail(UUID playerId, UUID mailId) {
        Map<UUID, Mail> map = cache.get(playerId);
        if (map == null) return;
        // The file is only rewritten when the id was actually present.
        if (map.remove(mailId) != null) {
            saveToDisk(playerId, map);
        }
    }

    /** Flattens every item across every mail into one list. */
    public synchronized List<ItemStack> getAllItems(UUID playerId) {
        Map<UUID, Mail> map = cache.computeIfAbsent(playerId, this::loadFromDisk);
        List<ItemStack> all = new ArrayList<>();
        for (Mail mail : map.values()) {
            all.addAll(mail.getItems());
        }
        return all;
    }

    /**
     * Removes the item at the given index of the flattened item list (see
     * getAllItems) from the player's cached mailbox. Mails left without items
     * are dropped. Returns true if removed.
     */
    public synchronized boolean removeItemAt(UUID playerId, int globalIndex) {
        if (globalIndex < 0) return false;
        Map<UUID, Mail> map = cache.get(playerId);
        if (map == null) return false;

        int cur = 0;
        List<UUID> mailsToDrop = new ArrayList<>();
        boolean removed = false;
        for (Mail mail : map.values()) {
            List<ItemStack> items = mail.getItems();
            // Example: mails holding 2 and 3 items with globalIndex 3; the first mail covers
            // indexes 0 and 1, cur becomes 2, then 3 < 5 picks local index 1 of the second mail.
            // The removal changes the cached Mail's own item list.
            if (globalIndex < cur + items.size()) {
                int local = globalIndex - cur;
                items.remove(local);
                if (items.isEmpty()) {
                    mailsToDrop.add(mail.getId());
                }
                removed = true;
                break;
            }
            cur += items.size();
        }
        // An index at or past the total item count removes nothing and skips the save.
        if (!removed) return false;

        for (UUID id : mailsToDrop) {
            map.remove(id);
        }
        saveToDisk(playerId, map);
        return true;
    }

    @SuppressWarnings("unchecked")
    private Map<UUID, Mail> loadFromDisk(UUID playerId) {
        Map<UUID, Mail> result = new LinkedHashMap<>();
        File file = fileFor(playerId);
        if (!file.exists()) return result;

        YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
        if (!yaml.isList("mails")) return result;
        List<?> raw = yaml.getList("mails");
        if (raw == null) return result;

        for (Object obj : raw) {
            // Entries that are not maps are skipped without a warning, while entries that fail to
            // parse are logged and skipped, so one bad parcel does not lose the others.
            if (!(obj instanceof Map)) continue;
            Map<String, Object> m = (Map<String, Object>) obj;
            try {
                String idStr = String.valueOf(m.get("id"));
                String sender = String.valueOf(m.get("sender"));
                // Going through String.valueOf lets the timestamp parse whether YAML reads it back
                // as an Integer or a Long.
                long ts = Long.parseLong(String.valueOf(m.get("timestamp")));
                List<ItemStack> items = (List<ItemStack>) m.get("items");
                if (items == null) items = new ArrayList<>();
                UUID id = UUID.fromString(idStr);
                result.put(id, new Mail(id, sender, ts, items));
            } catch (Exception ex) {
                plugin.getLogger().log(Level.WARNING,
                        "[OfflineDelivery] Error loading parcel for player " + playerId + ": " + ex.getMessage());
            }
        }
        return result;
    }

    private void saveToDisk(UUID playerId, Map<UUID, Mail> map) {
        YamlConfiguration yaml = new YamlConfiguration();
        List<Map<String, Object>> serialized = new ArrayList<>();
        for (Mail mail : map.values()) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", mail.getId().toString());
            m.put("sender", mail.getSenderName());
            m.put("timestamp", mail.getTimestamp());
            // Bukkit serializes each ItemStack in this list when the configuration is saved.
            m.put("items", new ArrayList<>(mail.getItems()));
            serialized.add(m);
        }
        yaml.set("mails", serialized);
        File file = fileFor(playerId);
        try {
            // Each save replaces the file's contents; on IOException the cache keeps the change,
            // so memory and disk can differ until a later save succeeds.
            yaml.save(file);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE,
                    "[OfflineDelivery] Failed to save mailbox for player " + playerId + ": " + e.getMessage(), e);
        }
    }
}
