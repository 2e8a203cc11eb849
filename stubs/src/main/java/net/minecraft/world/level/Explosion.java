// Stand-in for Minecraft 1.20.1 (not the game): an explosion: entities hurt and blocks broken, after ExplosionEvent.Detonate.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ExplosionEvent;

public class Explosion {
    private final Level level;
    private final Entity exploder;
    private final double x, y, z;
    private final float radius;
    private final List<BlockPos> toBlow = new ArrayList<>();

    public Explosion(Level level, Entity exploder, double x, double y, double z, float radius) {
        this.level = level;
        this.exploder = exploder;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
    }

    public Entity getExploder() { return exploder; }

    public List<BlockPos> getToBlow() { return toBlow; }

    public float getRadius() { return radius; }

    public void explode() {
        int r = (int) Math.ceil(radius);
        BlockPos c = BlockPos.m_274561_(x, y, z);
        for (int dx = -r; dx <= r; dx++)
            for (int dy = -r; dy <= r; dy++)
                for (int dz = -r; dz <= r; dz++) {
                    if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
                    BlockPos p = c.offset(dx, dy, dz);
                    if (!level.m_8055_(p).m_60795_()) toBlow.add(p);
                }
        double reach = radius * 2.0;
        List<Entity> affected = new ArrayList<>();
        for (Entity e : level.m_45976_(Entity.class, new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach))) {
            if (e != exploder && Math.sqrt(e.m_20182_().m_82557_(new net.minecraft.world.phys.Vec3(x, y, z))) <= reach) affected.add(e);
        }
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(level, this, affected, toBlow));
        for (BlockPos p : toBlow) level.setBlock(p, BlockState.AIR);
        for (Entity e : affected) {
            double impact = 1.0 - Math.sqrt(e.m_20182_().m_82557_(new net.minecraft.world.phys.Vec3(x, y, z))) / reach;
            if (impact <= 0) continue;
            float damage = (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0);
            e.m_6469_(e.m_269291_().m_269264_(), damage);
        }
    }
}
