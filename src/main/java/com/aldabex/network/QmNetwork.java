/*
 * Builds the mod's single SimpleChannel and registers its five message types, each with a
 * direction, encoder, decoder and main-thread handler. toClient and toServer are the send helpers,
 * which ActionPacket.handle uses for its replies. Client and server must call register in the same
 * order, because ids are handed out by position.
 */
package com.aldabex.network;

import com.aldabex.AldabexMonsters;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Network channel for Aldabex Monsters.
 */
public class QmNetwork {

    /**
     * Both sides must report exactly this string: the client and server acceptance tests are
     * PROTOCOL::equals, so any other value is rejected.
     */
    private static final String PROTOCOL = "1";

    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.m_135820_("aldabex:main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );

    private QmNetwork() {}

    public static void register() {
        // Ids come from this counter in statement order: SyncMonstersPacket 0, ActionPacket 1,
        // SyncBestiaryPacket 2, SyncSummonPacket 3, SyncArenaPacket 4. Inserting a message in the
        // middle shifts every later id.
        int id = 0;
        CHANNEL.messageBuilder(SyncMonstersPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncMonstersPacket::encode)
                .decoder(SyncMonstersPacket::decode)
                .consumerMainThread(SyncMonstersPacket::handle)
                .add();
        // ActionPacket is the only PLAY_TO_SERVER message; the other four are PLAY_TO_CLIENT.
        CHANNEL.messageBuilder(ActionPacket.class, id++, NetworkDirection.PLAY_TO_SERVER)
                .encoder(ActionPacket::encode)
                .decoder(ActionPacket::decode)
                .consumerMainThread(ActionPacket::handle)
                .add();
        CHANNEL.messageBuilder(SyncBestiaryPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncBestiaryPacket::encode)
                .decoder(SyncBestiaryPacket::decode)
                .consumerMainThread(SyncBestiaryPacket::handle)
                .add();
        CHANNEL.messageBuilder(SyncSummonPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncSummonPacket::encode)
                .decoder(SyncSummonPacket::decode)
                .consumerMainThread(SyncSummonPacket::handle)
                .add();
        CHANNEL.messageBuilder(SyncArenaPacket.class, id++, NetworkDirection.PLAY_TO_CLIENT)
                .encoder(SyncArenaPacket::encode)
                .decoder(SyncArenaPacket::decode)
                .consumerMainThread(SyncArenaPacket::handle)
                .add();
        AldabexMonsters.LOGGER.info("[Aldabex Monsters] registered network channel");
    }

    public static void toClient(ServerPlayer player, Object packet) {
        // Targets one player only; ARENA_CHALLENGE calls this twice to reach both players.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    public static void toServer(Object packet) {
        // Goes from the client to the server over the same channel.
        CHANNEL.sendToServer(packet);
    }
}
