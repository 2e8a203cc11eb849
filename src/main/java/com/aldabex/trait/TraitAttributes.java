/*
 * Turns a summoned monster's trait ranks into attribute modifiers on the mob, and keeps one
 * owner-side modifier in step with whichever monster is summoned. A negative rank means the trait
 * is absent. Each modifier is written under its own fixed UUID and replaced rather than added
 * again, so calling apply or syncOwner repeatedly does not stack bonuses.
 */
package com.aldabex.trait;

import com.aldabex.data.MonsterInstance;

import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * Ranked stat traits are applied as attribute modifiers. The ids are fixed so an
 * existing modifier can be removed by uuid without scanning modifiers.
 */
public final class TraitAttributes {
    private TraitAttributes() {}

    private static final UUID STEADFAST_ID = UUID.fromString("6f2c1b40-1f1a-4a52-9b8e-1f0b6a1c0001");
    private static final UUID FLIGHT_ID = UUID.fromString("6f2c1b40-1f1a-4a52-9b8e-1f0b6a1c0002");
    private static final UUID AQUATIC_ID = UUID.fromString("6f2c1b40-1f1a-4a52-9b8e-1f0b6a1c0003");
    private static final UUID LUCKY_ID = UUID.fromString("6f2c1b40-1f1a-4a52-9b8e-1f0b6a1c0004");

    public static void apply(Mob mob, MonsterInstance mi) {
        int steadfast = mi.getTraitRank(Traits.STEADFAST);
        // Any rank, including 0, gets the same flat 1.0; the rank does not scale the amount.
        if (steadfast >= 0)
            set(mob, Attributes.f_22278_, STEADFAST_ID, "dwm_steadfast", 1.0, AttributeModifier.Operation.ADDITION);

        int flight = mi.getTraitRank(Traits.FLIGHT);
        if (flight >= 0) {
            // Raise the step height to at least 1.5 without lowering a higher existing value.
            mob.m_274367_(Math.max(mob.m_274421_(), 1.5F));
        }
        // Rank 0 only changes step height; rank 1 adds 0.1 and rank 2 or higher 0.2 as
        // MULTIPLY_TOTAL, on the same attribute AQUATIC modifies under a separate id, so both
        // apply together.
        if (flight >= 1)
            set(mob, Attributes.f_22279_, FLIGHT_ID, "dwm_flight", flight >= 2 ? 0.2 : 0.1,
                    AttributeModifier.Operation.MULTIPLY_TOTAL);

        int aquatic = mi.getTraitRank(Traits.AQUATIC);
        if (aquatic >= 0) {
            // Rank 0 gives 0.1, rank 1 gives 0.15, rank 2 or higher 0.2.
            double swim = aquatic >= 2 ? 0.2 : aquatic >= 1 ? 0.15 : 0.1;
            set(mob, Attributes.f_22279_, AQUATIC_ID, "dwm_aquatic", swim, AttributeModifier.Operation.MULTIPLY_TOTAL);
        }
    }

    public static void syncOwner(Player owner, MonsterInstance summoned) {
        // A null summoned monster counts as rank -1, so want becomes 0 and any existing modifier
        // is removed.
        int rank = summoned == null ? -1 : summoned.getTraitRank(Traits.LUCKY);
        AttributeInstance lucky = owner.m_21051_(Attributes.f_22286_);
        if (lucky == null)
            return;
        AttributeModifier current = lucky.m_22111_(LUCKY_ID);
        // For example rank 1 wants 3.0; ranks above 2 still get 4.0.
        double want = rank < 0 ? 0.0 : rank >= 2 ? 4.0 : rank >= 1 ? 3.0 : 2.0;
        if (want <= 0.0) {
            if (current != null)
                lucky.m_22120_(LUCKY_ID);
            return;
        }
        // Leaves an identical modifier in place instead of removing and re-adding it on every
        // call.
        if (current != null && current.m_22218_() == want)
            return;
        if (current != null)
            lucky.m_22120_(LUCKY_ID);
        lucky.m_22118_(new AttributeModifier(LUCKY_ID, "dwm_lucky", want, AttributeModifier.Operation.ADDITION));
    }

    /**
     * Replaces the modifier with this id by a fresh one of the given amount; an entity without the
     * attribute is left untouched.
     */
    private static void set(LivingEntity e, Attribute attr, UUID id,
            String name, double amount, AttributeModifier.Operation op) {
        AttributeInstance inst = e.m_21051_(attr);
        if (inst == null)
            return;
        if (inst.m_22111_(id) != null)
            inst.m_22120_(id);
        inst.m_22118_(new AttributeModifier(id, name, amount, op));
    }
}
