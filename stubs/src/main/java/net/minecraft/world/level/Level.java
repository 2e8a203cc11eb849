// Stand-in for Minecraft 1.20.1 (not the game): a level: its entities, time, random, and a flat block world (solid below y=64).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public abstract class Level {
    public static final ResourceKey<Level> f_46428_ =
            ResourceKey.create(ResourceKey.createRegistryKey(new ResourceLocation("dimension")), new ResourceLocation("overworld"));
    public static final int GROUND_Y = 64;
    public static final long DAY_LENGTH = 24000L;

    public final boolean f_46443_;
    protected final RandomSource random = RandomSource.m_216327_();
    private final Map<Integer, Entity> entities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockState> changedBlocks = new HashMap<>();
    private DamageSources damageSources;
    private long gameTime;
    private long dayTime;

    protected Level(boolean clientSide) { this.f_46443_ = clientSide; }

    public boolean m_5776_() { return f_46443_; }

    public ResourceKey<Level> dimension() { return f_46428_; }

    public MinecraftServer m_7654_() { return null; }

    public RandomSource getRandom() { return random; }

    public DamageSources m_269111_() {
        if (damageSources == null) damageSources = new DamageSources();
        return damageSources;
    }

    public long m_46467_() { return gameTime; }

    public void setGameTime(long time) { this.gameTime = time; }

    public long getDayTime() { return dayTime; }

    public void setDayTime(long time) { this.dayTime = time; }

    public void advanceTime() {
        gameTime++;
        dayTime++;
    }

    public boolean m_46461_() { return Math.floorMod(dayTime, DAY_LENGTH) < 12000L; }

    public Entity m_6815_(int id) { return entities.get(id); }

    public Entity entityByUuid(UUID id) {
        if (id == null) return null;
        for (Entity e : entities.values()) if (id.equals(e.m_20148_())) return e;
        return null;
    }

    public Player m_46003_(UUID id) {
        return entityByUuid(id) instanceof Player p ? p : null;
    }

    public List<Player> players() {
        List<Player> list = new ArrayList<>();
        for (Entity e : entities.values()) if (e instanceof Player p) list.add(p);
        return list;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> cls, AABB box) {
        List<T> list = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities.values())) {
            if (cls.isInstance(e) && e.m_20191_().intersects(box)) list.add(cls.cast(e));
        }
        return list;
    }

    public boolean m_7967_(Entity entity) {
        if (entities.containsValue(entity)) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entities.put(entity.m_19879_(), entity);
        return true;
    }

    public void addPlayer(Player player) {
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(player, this));
        entities.put(player.m_19879_(), player);
    }

    public boolean contains(Entity entity) { return entities.get(entity.m_19879_()) == entity; }

    public void removeEntity(Entity entity) {
        if (contains(entity)) entities.remove(entity.m_19879_());
    }

    public Collection<Entity> allEntities() { return new ArrayList<>(entities.values()); }

    public void tickEntities() {
        for (Entity e : allEntities()) {
            if (contains(e)) e.tick();
        }
    }

    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public BlockState m_8055_(BlockPos pos) {
        BlockState changed = changedBlocks.get(pos);
        if (changed != null) return changed;
        return pos.getY() < GROUND_Y ? BlockState.STONE : BlockState.AIR;
    }

    public void setBlock(BlockPos pos, BlockState state) { changedBlocks.put(pos, state); }

    public boolean m_45756_(Entity entity, AABB box) {
        int x0 = (int) Math.floor(box.minX), x1 = (int) Math.floor(box.maxX - 1.0E-7);
        int y0 = (int) Math.floor(box.minY), y1 = (int) Math.floor(box.maxY - 1.0E-7);
        int z0 = (int) Math.floor(box.minZ), z1 = (int) Math.floor(box.maxZ - 1.0E-7);
        for (int x = x0; x <= x1; x++)
            for (int y = y0; y <= y1; y++)
                for (int z = z0; z <= z1; z++)
                    if (!m_8055_(new BlockPos(x, y, z)).m_60795_()) return false;
        return true;
    }

    public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(1.5F); }

    public Explosion explode(Entity exploder, double x, double y, double z, float radius) {
        Explosion explosion = new Explosion(this, exploder, x, y, z, radius);
        if (!f_46443_) explosion.explode();
        return explosion;
    }
}
