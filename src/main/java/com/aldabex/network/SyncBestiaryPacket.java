/*
 * Collects a player's bestiary entries and the fusion recipes revealed by the species they have
 * defeated, and ships both to the client as NBT compounds. The client then hands them to
 * ClientBestiaryData. On the wire each list is its count followed by its compounds, with entries
 * first and recipes second, and decode reads them in that same order.
 */
package com.aldabex.network;

import com.aldabex.bestiary.BestiaryEntry;
import com.aldabex.bestiary.BestiaryStorage;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Syncs a player's bestiary entries and revealed fusion recipes to the client.
 * Each entry crosses the wire as an NBT compound.
 */
public class SyncBestiaryPacket {
    private final List<CompoundTag> entries;
    /** Fusion recipes revealed to this Tamer, as full network compounds. */
    private final List<CompoundTag> recipes;

    public SyncBestiaryPacket(List<CompoundTag> entries, List<CompoundTag> recipes) {
        this.entries = entries;
        this.recipes = recipes;
    }

    public static SyncBestiaryPacket of(ServerPlayer player) {
        BestiaryStorage store = BestiaryStorage.get(player.f_8924_);
        List<CompoundTag> list = new ArrayList<>();
        // Each stored entry is turned into a compound by its own save(); the client receives only
        // these compounds.
        for (BestiaryEntry e : store.getAll(player.m_20148_())) {
            list.add(e.save());
        }
        List<CompoundTag> known = new ArrayList<>();
        // The recipe set comes from FusionRecipes.revealedFor applied to the player's defeated
        // species, not from the entries list built above.
        for (com.aldabex.fusion.FusionRecipe r : com.aldabex.fusion.FusionRecipes
                .revealedFor(store.defeatedSpecies(player.m_20148_()))) {
            known.add(r.toNetwork());
        }
        return new SyncBestiaryPacket(list, known);
    }

    public static void encode(SyncBestiaryPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.entries.size());
        for (CompoundTag tag : packet.entries) buf.m_130079_(tag);
        // The recipe count follows the last entry, so decode must finish the entries loop before
        // reading it.
        buf.m_130130_(packet.recipes.size());
        for (CompoundTag tag : packet.recipes) buf.m_130079_(tag);
    }

    public static SyncBestiaryPacket decode(FriendlyByteBuf buf) {
        int size = buf.m_130242_();
        List<CompoundTag> list = new ArrayList<>(size);
        // Each m_130260_ read pairs with one m_130079_ write in encode.
        for (int i = 0; i < size; i++) list.add(buf.m_130260_());
        int n = buf.m_130242_();
        List<CompoundTag> known = new ArrayList<>(n);
        for (int i = 0; i < n; i++) known.add(buf.m_130260_());
        return new SyncBestiaryPacket(list, known);
    }

    public static void handle(SyncBestiaryPacket packet, Supplier<NetworkEvent.Context> ctx) {
        // Same client-only, main-thread dispatch as the other sync packets.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> com.aldabex.client.ClientBestiaryData.accept(packet.entries, packet.recipes)));
        ctx.get().setPacketHandled(true);
    }
}
