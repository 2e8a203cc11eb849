// Stand-in for Minecraft 1.20.1 (not the game): a player on the server; keeps the chat and action-bar lines it is sent.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

/**
 * Keeps chat and action-bar messages in the two lists instead of sending them to a client, as
 * Minecraft does.
 */
public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public ServerGamePacketListenerImpl f_8906_;
    public final List<Component> chatLog = new ArrayList<>();
    public final List<Component> actionBarLog = new ArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
        this.f_8906_ = new ServerGamePacketListenerImpl(this);
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    public void m_213846_(Component message) { chatLog.add(message); }

    @Override
    public void m_5661_(Component message, boolean actionBar) {
        if (actionBar) actionBarLog.add(message);
        else chatLog.add(message);
    }
}
