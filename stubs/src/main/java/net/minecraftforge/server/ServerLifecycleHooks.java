// Stand-in for Forge 47 (not the game): the running server.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    private ServerLifecycleHooks() {}

    public static MinecraftServer getCurrentServer() { return currentServer; }

    /** Plain: set by the server on start, cleared (null) on stop. */
    public static void setCurrentServer(MinecraftServer server) { currentServer = server; }
}
