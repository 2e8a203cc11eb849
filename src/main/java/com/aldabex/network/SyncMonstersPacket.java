/*
 * Sends the client the compounds of every monster the player owns and the distinct boss-heart
 * species found in their inventory, together with a flag passed through to ClientMonsterData. of()
 * reads MonsterStorage and scans inventory slots. encode writes the flag, then the monster list,
 * then the catalyst list, and decode reads them in that order.
 */
package com.aldabex.network;

import com.aldabex.client.ClientMonsterData;
import com.aldabex.data.MonsterInstance;
import com.aldabex.data.MonsterStorage;
import com.aldabex.item.BossHeartItem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Sends the client the player's owned monsters plus the species of the boss
 * hearts held in their inventory (as catalysts). {@code openScreen} is passed
 * through to the client handler.
 */
public class SyncMonstersPacket {
    private final List<CompoundTag> monsters;
    private final boolean openScreen;
    /**
     * Species ids as strings, one per distinct species, in order of first inventory slot.
     */
    private final List<String> catalysts;

    public SyncMonstersPacket(List<CompoundTag> monsters, boolean openScreen, List<String> catalysts) {
        this.monsters = monsters;
        this.openScreen = openScreen;
        this.catalysts = catalysts;
    }

    public static SyncMonstersPacket of(ServerPlayer player, boolean openScreen) {
        List<CompoundTag> list = new ArrayList<>();
        for (MonsterInstance m : MonsterStorage.get(player.f_8924_).getAll(player.m_20148_())) {
            list.add(m.save());
        }
        // The LinkedHashSet removes duplicates while keeping first-seen order. For example, hearts
        // of one species in slots 3 and 7 plus another species in slot 5 yield two entries, the
        // slot-3 species first.
        java.util.LinkedHashSet<String> held = new java.util.LinkedHashSet<>();
        // Visits every slot index from 0 up to m_6643_() minus one.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ResourceLocation id = BossHeartItem.speciesOf(player.m_150109_().m_8020_(i));
            // Stacks for which speciesOf returns null are skipped.
            if (id != null) held.add(id.toString());
        }
        return new SyncMonstersPacket(list, openScreen, new ArrayList<>(held));
    }

    public static void encode(SyncMonstersPacket packet, FriendlyByteBuf buf) {
        // The boolean is written first, and decode reads it first.
        buf.writeBoolean(packet.openScreen);
        buf.m_130130_(packet.monsters.size());
        for (CompoundTag tag : packet.monsters) {
            buf.m_130079_(tag);
        }
        buf.m_130130_(packet.catalysts.size());
        for (String id : packet.catalysts) {
            // The 128 limit must match the 128 used when decoding.
            buf.m_130072_(id, 128);
        }
    }

    public static SyncMonstersPacket decode(FriendlyByteBuf buf) {
        boolean open = buf.readBoolean();
        int size = buf.m_130242_();
        List<CompoundTag> list = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            list.add(buf.m_130260_());
        }
        int n = buf.m_130242_();
        List<String> held = new ArrayList<>(n);
        for (int i = 0; i < n; i++) held.add(buf.m_130136_(128));
        return new SyncMonstersPacket(list, open, held);
    }

    public static void handle(SyncMonstersPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientMonsterData.accept(packet.monsters, packet.openScreen, packet.catalysts)));
        ctx.get().setPacketHandled(true);
    }
}
