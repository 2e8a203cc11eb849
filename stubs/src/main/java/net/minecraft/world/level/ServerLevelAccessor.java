// Stand-in for Minecraft 1.20.1 (not the game): a level reachable on the server side.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface ServerLevelAccessor {
    ServerLevel toServerLevel();
}
