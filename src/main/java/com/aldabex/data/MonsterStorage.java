/*
 * Keeps each player's monsters and the id of the monster each player last summoned, stored as
 * per-world saved data. Every lookup goes through getAll, so even reads can register an empty list
 * for a player. Mutators call m_77762_ to mark the data as changed, so it is written out on a
 * later save. Saving emits one entry per non-empty player list, and load rebuilds both maps from
 * those entries through MonsterInstance.load.
 */
package com.aldabex.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server-side record of each player's monsters, saved per world.
 */
public class MonsterStorage extends SavedData {

    private static final String FILE_NAME = "aldabex";

    private final Map<UUID, List<MonsterInstance>> byPlayer = new HashMap<>();
    private final Map<UUID, UUID> lastSummoned = new HashMap<>();

    /** The monster this player last summoned, or null. */
    public UUID getLastSummoned(UUID player) {
        return lastSummoned.get(player);
    }

    public void setLastSummoned(UUID player, UUID monsterId) {
        lastSummoned.put(player, monsterId);
        m_77762_();
    }

    public static MonsterStorage get(MinecraftServer server) {
        // Fetches the stored instance from the server's level data storage under FILE_NAME,
        // decoding it with load or creating an empty one through the constructor.
        return server.m_129783_().m_8895_().m_164861_(MonsterStorage::load, MonsterStorage::new, FILE_NAME);
    }

    public List<MonsterInstance> getAll(UUID player) {
        // Returns the stored list itself, so changes made through it skip m_77762_; an unknown
        // player gets a fresh empty list put in the map.
        return byPlayer.computeIfAbsent(player, k -> new ArrayList<>());
    }

    public void add(UUID player, MonsterInstance monster) {
        getAll(player).add(monster);
        m_77762_();
    }

    public boolean remove(UUID player, UUID monsterId) {
        // Removes every monster with a matching id, and marks the data changed only when something
        // was actually removed.
        boolean removed = getAll(player).removeIf(m -> m.getUuid().equals(monsterId));
        if (removed) {
            m_77762_();
        }
        return removed;
    }

    public MonsterInstance find(UUID player, UUID monsterId) {
        for (MonsterInstance m : getAll(player)) {
            if (m.getUuid().equals(monsterId)) {
                return m;
            }
        }
        return null;
    }

    /** The currently summoned monster for this player, if any. */
    public MonsterInstance getSummoned(UUID player) {
        // Scans in list order, so if several monsters are SUMMONED, the first one wins.
        for (MonsterInstance m : getAll(player)) {
            if (m.getState() == MonsterInstance.State.SUMMONED) {
                return m;
            }
        }
        return null;
    }

    /** Drops every monster a player owns. */
    public void clear(UUID player) {
        // Marks the data changed even if the player owned nothing.
        byPlayer.remove(player);
        lastSummoned.remove(player);
        m_77762_();
    }

    public int count(UUID player) {
        return getAll(player).size();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag players = new ListTag();
        for (Map.Entry<UUID, List<MonsterInstance>> e : byPlayer.entrySet()) {
            // Empty lists are skipped, which also drops that player's last-summoned id from the
            // save.
            if (e.getValue().isEmpty()) {
                continue;
            }
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("Player", e.getKey());
            ListTag monsters = new ListTag();
            for (MonsterInstance m : e.getValue()) {
                monsters.add(m.save());
            }
            entry.m_128365_("Monsters", monsters);
            UUID last = lastSummoned.get(e.getKey());
            if (last != null) entry.m_128362_("LastSummoned", last);
            players.add(entry);
        }
        tag.m_128365_("Players", players);
        return tag;
    }

    public static MonsterStorage load(CompoundTag tag) {
        MonsterStorage storage = new MonsterStorage();
        ListTag players = tag.m_128437_("Players", 10); // compound tags
        for (int i = 0; i < players.size(); i++) {
            CompoundTag entry = players.m_128728_(i);
            // Entries without a Player id are skipped along with all their monsters.
            if (!entry.m_128403_("Player")) {
                continue;
            }
            UUID id = entry.m_128342_("Player");
            List<MonsterInstance> list = new ArrayList<>();
            ListTag monsters = entry.m_128437_("Monsters", 10);
            for (int j = 0; j < monsters.size(); j++) {
                list.add(MonsterInstance.load(monsters.m_128728_(j)));
            }
            storage.byPlayer.put(id, list);
            if (entry.m_128403_("LastSummoned")) storage.lastSummoned.put(id, entry.m_128342_("LastSummoned"));
        }
        return storage;
    }
}
