// Stand-in for Minecraft 1.20.1 (not the game): a parsed player target: a name, or @s / @p for the player running the command.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

public class EntitySelector {
    private final String target;

    public EntitySelector(String target) { this.target = target; }

    public String getTarget() { return target; }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        // @p gives the running player here; Minecraft picks the player nearest the source.
        if (target.equals("@s") || target.equals("@p")) return source.m_81375_();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server != null) {
            for (ServerPlayer p : server.m_6846_().m_11314_())
                if (p.m_36316_().getName().equalsIgnoreCase(target)) return p;
        }
        throw new CommandSyntaxException(Component.m_237113_("No player was found"));
    }
}
