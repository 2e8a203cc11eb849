// Stand-in for Minecraft 1.20.1 (not the game): who runs a command (here: a player) and where its replies go.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.Supplier;

public class CommandSourceStack {
    private final ServerPlayer player;
    private final int permissionLevel;

    /** A player's source, with the player's permission level (see permissionOf). */
    public CommandSourceStack(ServerPlayer player) { this(player, permissionOf(player)); }

    public CommandSourceStack(ServerPlayer player, int permissionLevel) {
        this.player = player;
        this.permissionLevel = permissionLevel;
    }

    public boolean m_6761_(int level) { return permissionLevel >= level; }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (player == null) throw new CommandSyntaxException(Component.m_237113_("A player is required to run this command here"));
        return player;
    }

    public void m_81352_(Component message) {
        send(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
    }

    /**
     * broadcastToOps is ignored here; Minecraft also relays the message to operators when it is
     * true.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) { send(message.get()); }

    public MinecraftServer m_81377_() { return player == null ? null : player.f_8924_; }

    public ServerPlayer getPlayer() { return player; }
    public int getPermissionLevel() { return permissionLevel; }

    private void send(Component message) {
        if (player != null) player.m_213846_(message);
        else System.out.println("[server] " + message.getString());
    }

    /**
     * The player's permission level: the player's plain getPermissionLevel() or permissionLevel field (WORLD's
     * ServerPlayer keeps the level given to PlayerList.join); 0 when it has neither.
     */
    private static int permissionOf(ServerPlayer player) {
        if (player == null) return 4;
        try {
            Method m = player.getClass().getMethod("getPermissionLevel");
            return ((Number) m.invoke(player)).intValue();
        } catch (ReflectiveOperationException | ClassCastException ignored) {
        }
        for (Class<?> c = player.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField("permissionLevel");
                f.setAccessible(true);
                return ((Number) f.get(player)).intValue();
            } catch (ReflectiveOperationException | RuntimeException ignored) {
            }
        }
        return 0;
    }
}
