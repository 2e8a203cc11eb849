// Stand-in for Minecraft 1.20.1 (not the game): a zombie, with its own baby flag.
package net.minecraft.world.entity.monster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class Zombie extends Monster {
    private boolean baby;

    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean m_6162_() { return baby; }

    @Override
    public void m_6863_(boolean baby) { this.baby = baby; }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  SpawnGroupData data, CompoundTag tag) {
        data = super.m_6518_(level, difficulty, reason, data, tag);
        if (random.m_188501_() < 0.05F) m_6863_(true);
        return data;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.m_128379_("IsBaby", baby);
        // Fixed values; Minecraft saves the zombie's own door-breaking flag and its underwater
        // conversion timers.
        tag.m_128379_("CanBreakDoors", false);
        tag.m_128405_("InWaterTime", -1);
        tag.m_128405_("DrownedConversionTime", -1);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        baby = tag.m_128471_("IsBaby");
    }
}
