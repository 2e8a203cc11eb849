// Stand-in for Minecraft 1.20.1 (not the game): the client's view of a level; entity lookups read the integrated server's level by the same ids.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.List;
import java.util.UUID;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class ClientLevel extends Level {
    /**
     * Every lookup reads this server-side level directly. The game's client level instead keeps
     * its own copy of the entities, synced from the server.
     */
    private final Level source;

    public ClientLevel(Level source) {
        super(true);
        this.source = source;
    }

    public Level source() { return source; }

    @Override
    public Entity m_6815_(int id) { return source.m_6815_(id); }

    @Override
    public Entity entityByUuid(UUID id) { return source.entityByUuid(id); }

    @Override
    public List<Player> players() { return source.players(); }

    @Override
    public Collection<Entity> allEntities() { return source.allEntities(); }

    @Override
    public long getDayTime() { return source.getDayTime(); }

    @Override
    public Player m_46003_(UUID id) { return source.m_46003_(id); }

    @Override
    public <T extends Entity> List<T> m_45976_(Class<T> cls, AABB box) { return source.m_45976_(cls, box); }

    @Override
    public long m_46467_() { return source.m_46467_(); }

    @Override
    public boolean m_46461_() { return source.m_46461_(); }
}
