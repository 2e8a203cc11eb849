/*
 * Rebuilds the client's monster list and held catalyst ids from a server packet and replaces both
 * static lists. It then refreshes the monster list screen if that screen is already showing, or
 * opens a new one only when the packet asks for it. find searches the current list by UUID.
 */
package com.aldabex.client;

import com.aldabex.data.MonsterInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/** Client copy of the player's monsters and of the boss hearts held as catalysts. */
public final class ClientMonsterData {

    private static List<MonsterInstance> monsters = List.of();
    private static List<ResourceLocation> catalysts = List.of();

    private ClientMonsterData() {
    }

    public static void accept(List<CompoundTag> tags, boolean openScreen, List<String> catalystIds) {
        // Kept in the order the server sent.
        List<MonsterInstance> list = new ArrayList<>();
        // Each tag is loaded without a null check, so every tag is expected to load.
        for (CompoundTag tag : tags) list.add(MonsterInstance.load(tag));
        List<ResourceLocation> held = new ArrayList<>();
        for (String s : catalystIds) {
            ResourceLocation id = ResourceLocation.m_135820_(s);
            // Catalyst ids that fail to parse are left out.
            if (id != null) held.add(id);
        }
        monsters = list;
        catalysts = held;

        Minecraft mc = Minecraft.m_91087_();
        // An open room is refreshed rather than reopened, so openScreen only matters when the room
        // is not showing.
        if (mc.f_91080_ instanceof MonsterListScreen screen) {
            screen.onDataUpdated();
        } else if (openScreen) {
            // This replaces whatever screen is current, including none.
            mc.m_91152_(new MonsterListScreen());
        }
    }

    public static List<MonsterInstance> get() {
        return monsters;
    }

    public static MonsterInstance find(UUID id) {
        // A null id returns null without scanning the list.
        if (id == null) return null;
        for (MonsterInstance m : monsters) {
            // Linear scan; the first monster with a matching UUID wins.
            if (m.getUuid().equals(id)) return m;
        }
        return null;
    }

    public static List<ResourceLocation> getCatalysts() {
        return catalysts;
    }
}
