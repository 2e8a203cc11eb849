// Stand-in for Iron's Spells (not the mod): a caster's mana and spell cooldowns.
package io.redspace.ironsspellbooks.api.magic;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class MagicData {
    private static final Map<LivingEntity, MagicData> BY_ENTITY = new WeakHashMap<>();
    public static final float MAX_MANA = 100f;

    private float mana = MAX_MANA;
    private final Map<ResourceLocation, Long> readyAt = new HashMap<>();

    public static synchronized MagicData getPlayerMagicData(LivingEntity entity) {
        return BY_ENTITY.computeIfAbsent(entity, e -> new MagicData());
    }

    public float getMana() { return mana; }
    public void setMana(float mana) { this.mana = Math.max(0f, Math.min(MAX_MANA, mana)); }
    public void addMana(float amount) { setMana(mana + amount); }

    public boolean isOnCooldown(AbstractSpell spell, long gameTime) {
        Long t = readyAt.get(spell.getSpellResource());
        return t != null && gameTime < t;
    }

    public void addCooldown(AbstractSpell spell, long readyAtGameTime) {
        readyAt.put(spell.getSpellResource(), readyAtGameTime);
    }
}
