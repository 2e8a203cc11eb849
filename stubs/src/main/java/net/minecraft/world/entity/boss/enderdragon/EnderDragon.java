// Stand-in for Minecraft 1.20.1 (not the game): the ender dragon, a multipart mob (head, body, tail parts).
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraftforge.entity.PartEntity;

public class EnderDragon extends Mob {
    private final DragonPart head;
    private final DragonPart body;
    private final DragonPart tail;
    private final DragonPart[] parts;

    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) {
        super(type, level);
        head = new DragonPart(this, "head", 1.0F, 1.0F, 0.0, 4.0, 6.0);
        body = new DragonPart(this, "body", 5.0F, 3.0F, 0.0, 2.0, 0.0);
        tail = new DragonPart(this, "tail", 2.0F, 2.0F, 0.0, 2.0, -6.0);
        // Three parts only, unlike Minecraft's dragon, which has eight: head, neck, body, three
        // tail parts and two wings.
        parts = new DragonPart[] {head, body, tail};
    }

    @Override
    public boolean isMultipartEntity() { return true; }

    @Override
    public PartEntity<?>[] getParts() { return parts; }

    /** Damage to a part: the head takes it all, other parts a quarter plus one. */
    public boolean hurtPart(DragonPart part, DamageSource source, float amount) {
        if (part != head) amount = amount / 4.0F + Math.min(amount, 1.0F);
        return m_6469_(source, amount);
    }

    @Override
    public void setPos(double x, double y, double z) {
        super.setPos(x, y, z);
        if (parts != null) for (DragonPart p : parts) p.follow();
    }
}
