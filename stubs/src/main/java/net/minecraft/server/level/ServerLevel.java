// Stand-in for Minecraft 1.20.1 (not the game): the server's level.
package net.minecraft.server.level;

import java.util.UUID;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
        this.dataStorage = new DimensionDataStorage(server.getWorldDir().resolve("data"));
    }

    @Override
    public MinecraftServer m_7654_() { return server; }

    @Override
    public ServerLevel toServerLevel() { return this; }

    public DimensionDataStorage m_8895_() { return dataStorage; }

    public Entity m_8791_(UUID id) { return entityByUuid(id); }

    public Iterable<Entity> m_8583_() { return allEntities(); }

    /**
     * Sends no packet and checks no distance. It only counts the level's server players, while
     * Minecraft sends to each player in range and counts those.
     */
    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        int sentTo = 0;
        for (Player p : players()) if (p instanceof ServerPlayer) sentTo++;
        return sentTo;
    }
}
