/*
 * Keeps every player's ArenaRecord in one SavedData in the overworld. get(server) fetches or
 * creates that instance. get(uuid) hands out records, creating them on demand. The records are
 * flattened into a "Records" list of compounds on save, and rebuilt from that list on load.
 */
package com.aldabex.arena;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/** Per-player arena records, stored in the overworld's SavedData. */
public class ArenaStorage extends SavedData {

    private static final String FILE_NAME = "aldabex_arena";

    private final Map<UUID, ArenaRecord> byPlayer = new HashMap<>();

    public static ArenaStorage get(MinecraftServer server) {
        // The load method reference runs when stored data exists; otherwise the constructor
        // reference builds an empty storage.
        return server.m_129783_().m_8895_()
                .m_164861_(ArenaStorage::load, ArenaStorage::new, FILE_NAME);
    }

    public ArenaRecord get(UUID player) {
        // Looking up an unknown player creates and keeps a default record, so a read alone adds an
        // entry that is later written out.
        return byPlayer.computeIfAbsent(player, k -> new ArenaRecord());
    }

    /** All recorded players. */
    public Map<UUID, ArenaRecord> all() {
        // The live map is returned, so callers' changes alter the stored records directly.
        return byPlayer;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (Map.Entry<UUID, ArenaRecord> e : byPlayer.entrySet()) {
            CompoundTag entry = e.getValue().save();
            // The player UUID is written into each record's compound so that load can rebuild the
            // map key.
            entry.m_128362_("Player", e.getKey());
            list.add(entry);
        }
        tag.m_128365_("Records", list);
        return tag;
    }

    public static ArenaStorage load(CompoundTag tag) {
        ArenaStorage storage = new ArenaStorage();
        ListTag list = tag.m_128437_("Records", 10); // compound entries
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            // Entries with no Player key are skipped instead of being given a made-up UUID.
            if (entry.m_128403_("Player")) {
                storage.byPlayer.put(entry.m_128342_("Player"), ArenaRecord.load(entry));
            }
        }
        return storage;
    }
}
