/*
 * Carries the state of the player's active summon to the client. It holds the entity id, the
 * names, tier, level and mana, and passes them to ClientSummonData. none() builds the blank form
 * with entity id -1. of() fills it from a spawned entity and its MonsterInstance. encode and
 * decode move the eight fields in a fixed order.
 */
package com.aldabex.network;

import com.aldabex.client.ClientSummonData;
import com.aldabex.data.MonsterInstance;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Syncs the player's active quickened summon to the client.
 */
public class SyncSummonPacket {
    /**
     * The entity's m_19879_ value; -1 in the blank packet.
     */
    private final int entityId;
    private final String name;
    private final String species;
    private final String behavior;
    private final int tier;
    private final int level;
    private final int mana;
    private final int maxMana;

    public SyncSummonPacket(int entityId, String name, String species, String behavior, int tier, int level,
                            int mana, int maxMana) {
        this.entityId = entityId;
        this.name = name;
        this.species = species;
        this.behavior = behavior;
        this.tier = tier;
        this.level = level;
        this.mana = mana;
        this.maxMana = maxMana;
    }

    /** A blank packet (entity id -1) signalling that there is no active summon. */
    public static SyncSummonPacket none() {
        // All numbers are 0 and the names are empty, except behavior, which still carries GUARD.
        return new SyncSummonPacket(-1, "", "", "GUARD", 0, 0, 0, 0);
    }

    public static SyncSummonPacket of(Entity entity, MonsterInstance m) {
        // Mana and maxMana are sent only when ModCompat.ironsSpells() is true; otherwise both go
        // out as 0.
        boolean spells = com.aldabex.compat.ModCompat.ironsSpells();
        // The species is sent via toString and the behavior via the enum's name().
        return new SyncSummonPacket(entity.m_19879_(), m.getNickname(), m.getSpecies().toString(),
                m.getBehavior().name(), m.getTier(), m.getLevel(),
                spells ? m.getMana() : 0, spells ? m.getMaxMana() : 0);
    }

    public static void encode(SyncSummonPacket packet, FriendlyByteBuf buf) {
        buf.m_130130_(packet.entityId);
        // The string limits 64, 128 and 32 must match those in decode, field by field.
        buf.m_130072_(packet.name, 64);
        buf.m_130072_(packet.species, 128);
        buf.m_130072_(packet.behavior, 32);
        buf.m_130130_(packet.tier);
        buf.m_130130_(packet.level);
        buf.m_130130_(packet.mana);
        buf.m_130130_(packet.maxMana);
    }

    public static SyncSummonPacket decode(FriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so these reads follow encode's write order.
        // Reordering the constructor parameters without changing encode would misread the fields.
        return new SyncSummonPacket(buf.m_130242_(), buf.m_130136_(64), buf.m_130136_(128),
                buf.m_130136_(32), buf.m_130242_(), buf.m_130242_(), buf.m_130242_(), buf.m_130242_());
    }

    public static void handle(SyncSummonPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientSummonData.accept(packet.entityId, packet.name, packet.species,
                        packet.behavior, packet.tier, packet.level, packet.mana, packet.maxMana)));
        ctx.get().setPacketHandled(true);
    }
}
