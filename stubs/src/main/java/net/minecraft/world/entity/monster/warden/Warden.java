// Stand-in for Minecraft 1.20.1 (not the game): the warden: a brain with attack/anger memories and an anger list;
// at 80 anger it goes after the angriest target.
package net.minecraft.world.entity.monster.warden;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Warden extends Monster {
    public static final int ANGRY = 80;
    private static final int MAX_ANGER = 150;
    private final Map<UUID, Integer> anger = new LinkedHashMap<>();
    private final Map<UUID, Entity> angerTargets = new LinkedHashMap<>();

    public Warden(EntityType<? extends Warden> type, Level level) {
        super(type, level);
    }

    @Override
    protected Brain<?> makeBrain() {
        return new Brain<Warden>(List.of(MemoryModuleType.f_26372_, MemoryModuleType.f_26334_,
                MemoryModuleType.f_217782_, MemoryModuleType.f_217770_));
    }

    /**
     * Only null and the warden itself are skipped, and playListeningSound is ignored; Minecraft's
     * warden also refuses targets it cannot attack, such as creative players, sets its dig
     * cooldown and plays the listening sound when asked.
     */
    public void m_219387_(Entity target, int amount, boolean playListeningSound) {
        if (target == null || target == this) return;
        UUID id = target.m_20148_();
        anger.merge(id, amount, (a, b) -> Math.min(MAX_ANGER, a + b));
        angerTargets.put(id, target);
    }

    public void m_219428_(Entity entity) {
        anger.remove(entity.m_20148_());
        angerTargets.remove(entity.m_20148_());
    }

    public int getAngerAt(Entity entity) { return anger.getOrDefault(entity.m_20148_(), 0); }

    @Override
    public LivingEntity m_5448_() {
        return m_6274_().getMemory(MemoryModuleType.f_26372_).orElse(null);
    }

    @Override
    public void m_6710_(LivingEntity newTarget) {
        super.m_6710_(newTarget);
        if (super.m_5448_() == null) m_6274_().m_21936_(MemoryModuleType.f_26372_);
        else m_6274_().m_21879_(MemoryModuleType.f_26372_, super.m_5448_());
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        boolean hurt = super.m_6469_(source, amount);
        if (hurt && source.m_7639_() instanceof LivingEntity attacker && attacker.m_6084_()) {
            m_219387_(attacker, 100, false);
        }
        return hurt;
    }

    @Override
    public void tick() {
        LivingEntity remembered = m_6274_().getMemory(MemoryModuleType.f_26372_).orElse(null);
        if (remembered != null && !remembered.m_6084_()) m_6274_().m_21936_(MemoryModuleType.f_26372_);
        if (f_19797_ % 20 == 0) anger.replaceAll((id, a) -> Math.max(0, a - 1));
        anger.values().removeIf(a -> a <= 0);
        angerTargets.keySet().retainAll(anger.keySet());
        if (!m_6274_().hasMemoryValue(MemoryModuleType.f_26372_)) {
            LivingEntity angriest = null;
            int best = ANGRY - 1;
            for (Map.Entry<UUID, Integer> e : anger.entrySet()) {
                if (e.getValue() > best && angerTargets.get(e.getKey()) instanceof LivingEntity l && l.m_6084_()
                        && l.m_9236_() == m_9236_()) {
                    best = e.getValue();
                    angriest = l;
                }
            }
            if (angriest != null) m_6710_(angriest);
        }
        super.tick();
    }
}
