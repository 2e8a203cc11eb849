package com.aldabex.summon;

import com.aldabex.AldabexMonsters;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Gives every living entity type that lacks an attack damage attribute one with a base value of 0,
 * so reading it never fails. Types that already declare it are left alone.
 */
public class AttributeFix {

    @SubscribeEvent
    public void onModifyAttributes(EntityAttributeModificationEvent event) {
        int added = 0;
        for (EntityType<? extends LivingEntity> type : event.getTypes()) {
            // Types that already declare the attribute keep their own base value.
            if (event.has(type, Attributes.f_22281_)) {
                continue;
            }
            // Base 0 means a mob given this slot still deals no attack damage unless something
            // raises it.
            event.add(type, Attributes.f_22281_, 0.0D);
            added++;
        }
        // The count covers only types that gained the slot in this pass.
        AldabexMonsters.LOGGER.info(
                "[Aldabex Monsters] gave {} entity types an attack_damage slot (default 0, so wild ones are unchanged)",
                added);
    }
}
