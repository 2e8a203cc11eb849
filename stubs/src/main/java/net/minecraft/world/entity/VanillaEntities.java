// Stand-in for Minecraft 1.20.1 (not the game): the modest set of vanilla entity types, their default attributes
// (max health, attack damage, armor, speed...), plain traits and drops, and the drop items and effects they need.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType.Behaviour;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedMonster;
import net.minecraft.world.entity.monster.SpellcasterIllager;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.item.Item;

public final class VanillaEntities {
    private VanillaEntities() {}

    private static final String[] DROP_ITEMS = {
        "rotten_flesh", "bone", "arrow", "gunpowder", "string", "spider_eye", "ender_pearl", "blaze_rod", "redstone",
        "emerald", "saddle", "leather", "beef", "porkchop", "mutton", "white_wool", "feather", "chicken", "ink_sac",
        "glow_ink_sac", "cod", "iron_ingot", "poppy", "nether_star", "sculk_catalyst", "prismarine_shard", "dragon_breath"
    };

    private static AttributeSupplier.Builder living() {
        return AttributeSupplier.builder().add(Attributes.f_22276_).add(Attributes.f_22278_).add(Attributes.f_22279_)
                .add(Attributes.f_22284_).add(Attributes.f_22285_);
    }

    private static AttributeSupplier.Builder mob() {
        return living().add(Attributes.FOLLOW_RANGE, 16.0).add(Attributes.ATTACK_KNOCKBACK);
    }

    private static AttributeSupplier.Builder monster() { return mob().add(Attributes.f_22281_); }

    public static void registerItems(Registry<Item> items) {
        // Every drop item here is a plain Item with default properties, while the game gives some
        // of them more, such as a stack limit of 16 for ender pearls and 1 for saddles.
        for (String name : DROP_ITEMS) items.add(new ResourceLocation("minecraft", name), new Item(new Item.Properties()));
    }

    public static void registerEffects(Registry<MobEffect> effects) {
        for (MobEffect e : new MobEffect[] {MobEffects.f_19597_, MobEffects.REGENERATION, MobEffects.FIRE_RESISTANCE,
                MobEffects.f_19614_, MobEffects.f_19615_, MobEffects.f_216964_}) {
            effects.add(new ResourceLocation("minecraft", e.getName()), e);
        }
    }

    public static void registerTypes(Registry<EntityType<?>> reg) {
        put(reg, "player", EntityType.PLAYER_TYPE, living().add(Attributes.f_22281_, 1.0).add(Attributes.f_22279_, 0.1)
                .add(Attributes.f_22286_));
        reg.add(new ResourceLocation("minecraft", "item"), EntityType.ITEM_TYPE);

        // monsters
        put(reg, "zombie", new EntityType<>(Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F).mobType(MobType.f_21641_)
                .behaviour(Behaviour.HOSTILE).drop("rotten_flesh", 0, 2),
                monster().add(Attributes.FOLLOW_RANGE, 35.0).add(Attributes.f_22279_, 0.23).add(Attributes.f_22281_, 3.0)
                        .add(Attributes.f_22284_, 2.0));
        put(reg, "skeleton", new EntityType<>(RangedMonster::new, MobCategory.MONSTER, 0.6F, 1.99F).mobType(MobType.f_21641_)
                .behaviour(Behaviour.HOSTILE).drop("bone", 0, 2).drop("arrow", 0, 2),
                monster().add(Attributes.f_22279_, 0.25));
        put(reg, "stray", new EntityType<>(RangedMonster::new, MobCategory.MONSTER, 0.6F, 1.99F).mobType(MobType.f_21641_)
                .noFreeze().behaviour(Behaviour.HOSTILE).drop("bone", 0, 2).drop("arrow", 0, 2),
                monster().add(Attributes.f_22279_, 0.25));
        put(reg, "creeper", new EntityType<>(Monster::new, MobCategory.MONSTER, 0.6F, 1.7F)
                .behaviour(Behaviour.HOSTILE).drop("gunpowder", 0, 2),
                monster().add(Attributes.f_22279_, 0.25));
        put(reg, "spider", new EntityType<>(Monster::new, MobCategory.MONSTER, 1.4F, 0.9F).mobType(MobType.f_21642_)
                .behaviour(Behaviour.HOSTILE).drop("string", 0, 2).drop("spider_eye", 0, 1),
                monster().add(Attributes.f_22276_, 16.0).add(Attributes.f_22279_, 0.3));
        put(reg, "cave_spider", new EntityType<>(Monster::new, MobCategory.MONSTER, 0.7F, 0.5F).mobType(MobType.f_21642_)
                .behaviour(Behaviour.HOSTILE).drop("string", 0, 2),
                monster().add(Attributes.f_22276_, 12.0).add(Attributes.f_22279_, 0.3));
        put(reg, "enderman", new EntityType<>(Monster::new, MobCategory.MONSTER, 0.6F, 2.9F)
                .behaviour(Behaviour.NEUTRAL).drop("ender_pearl", 0, 1),
                monster().add(Attributes.f_22276_, 40.0).add(Attributes.f_22279_, 0.3).add(Attributes.f_22281_, 7.0)
                        .add(Attributes.FOLLOW_RANGE, 64.0));
        put(reg, "blaze", new EntityType<>(Monster::new, MobCategory.MONSTER, 0.6F, 1.8F).fireImmune()
                .behaviour(Behaviour.HOSTILE).drop("blaze_rod", 0, 1),
                monster().add(Attributes.f_22281_, 6.0).add(Attributes.f_22279_, 0.23).add(Attributes.FOLLOW_RANGE, 48.0));
        put(reg, "witch", new EntityType<>(RangedMonster::new, MobCategory.MONSTER, 0.6F, 1.95F)
                .behaviour(Behaviour.HOSTILE).drop("redstone", 0, 2),
                monster().add(Attributes.f_22276_, 26.0).add(Attributes.f_22279_, 0.25));
        put(reg, "evoker", new EntityType<>(SpellcasterIllager::new, MobCategory.MONSTER, 0.6F, 1.95F)
                .mobType(MobType.f_21643_).behaviour(Behaviour.HOSTILE).drop("emerald", 0, 1),
                monster().add(Attributes.f_22279_, 0.5).add(Attributes.FOLLOW_RANGE, 12.0).add(Attributes.f_22276_, 24.0));
        put(reg, "ravager", new EntityType<>(Monster::new, MobCategory.MONSTER, 1.95F, 2.2F)
                .behaviour(Behaviour.HOSTILE).drop("saddle", 1, 1),
                monster().add(Attributes.f_22276_, 100.0).add(Attributes.f_22279_, 0.3).add(Attributes.f_22278_, 0.75)
                        .add(Attributes.f_22281_, 12.0).add(Attributes.ATTACK_KNOCKBACK, 1.5).add(Attributes.FOLLOW_RANGE, 32.0));

        // animals and other creatures
        put(reg, "cow", new EntityType<>(Animal::new, MobCategory.CREATURE, 0.9F, 1.4F)
                .drop("leather", 0, 2).drop("beef", 1, 3),
                mob().add(Attributes.f_22276_, 10.0).add(Attributes.f_22279_, 0.2));
        put(reg, "pig", new EntityType<>(Animal::new, MobCategory.CREATURE, 0.9F, 0.9F).drop("porkchop", 1, 3),
                mob().add(Attributes.f_22276_, 10.0).add(Attributes.f_22279_, 0.25));
        put(reg, "sheep", new EntityType<>(Animal::new, MobCategory.CREATURE, 0.9F, 1.3F)
                .drop("mutton", 1, 2).drop("white_wool", 1, 1),
                mob().add(Attributes.f_22276_, 8.0).add(Attributes.f_22279_, 0.23));
        put(reg, "chicken", new EntityType<>(Animal::new, MobCategory.CREATURE, 0.4F, 0.7F)
                .drop("feather", 0, 2).drop("chicken", 1, 1),
                mob().add(Attributes.f_22276_, 4.0).add(Attributes.f_22279_, 0.25));
        put(reg, "wolf", new EntityType<>(Animal::new, MobCategory.CREATURE, 0.6F, 0.85F).behaviour(Behaviour.NEUTRAL),
                mob().add(Attributes.f_22279_, 0.3).add(Attributes.f_22276_, 8.0).add(Attributes.f_22281_, 2.0));
        put(reg, "axolotl", new EntityType<>(Animal::new, MobCategory.AXOLOTLS, 0.75F, 0.42F).waterBreathing()
                .behaviour(Behaviour.NEUTRAL),
                mob().add(Attributes.f_22276_, 14.0).add(Attributes.f_22279_, 1.0).add(Attributes.f_22281_, 2.0));
        put(reg, "bee", new EntityType<>(Bee::new, MobCategory.CREATURE, 0.7F, 0.6F).mobType(MobType.f_21642_)
                .behaviour(Behaviour.NEUTRAL),
                mob().add(Attributes.f_22276_, 10.0).add(Attributes.FLYING_SPEED, 0.6).add(Attributes.f_22279_, 0.3)
                        .add(Attributes.f_22281_, 2.0).add(Attributes.FOLLOW_RANGE, 48.0));
        put(reg, "squid", new EntityType<>(WaterAnimal::new, MobCategory.WATER_CREATURE, 0.8F, 0.8F).waterBreathing()
                .drop("ink_sac", 1, 3),
                mob().add(Attributes.f_22276_, 10.0));
        put(reg, "glow_squid", new EntityType<>(WaterAnimal::new, MobCategory.UNDERGROUND_WATER_CREATURE, 0.8F, 0.8F)
                .waterBreathing().drop("glow_ink_sac", 1, 3),
                mob().add(Attributes.f_22276_, 10.0));
        put(reg, "cod", new EntityType<>(WaterAnimal::new, MobCategory.WATER_AMBIENT, 0.5F, 0.3F).waterBreathing()
                .drop("cod", 1, 1),
                mob().add(Attributes.f_22276_, 3.0));
        put(reg, "bat", new EntityType<>(PathfinderMob::new, MobCategory.AMBIENT, 0.5F, 0.9F),
                mob().add(Attributes.f_22276_, 6.0));
        put(reg, "iron_golem", new EntityType<>(PathfinderMob::new, MobCategory.MISC, 1.4F, 2.7F)
                .behaviour(Behaviour.NEUTRAL).drop("iron_ingot", 3, 5).drop("poppy", 0, 2),
                mob().add(Attributes.f_22276_, 100.0).add(Attributes.f_22279_, 0.25).add(Attributes.f_22278_, 1.0)
                        .add(Attributes.f_22281_, 15.0));

        // bosses
        put(reg, "wither", new EntityType<>(WitherBoss::new, MobCategory.MONSTER, 0.9F, 3.5F).mobType(MobType.f_21641_)
                .fireImmune().noFreeze().behaviour(Behaviour.HOSTILE).drop("nether_star", 1, 1),
                monster().add(Attributes.f_22276_, 300.0).add(Attributes.f_22279_, 0.6).add(Attributes.FLYING_SPEED, 0.6)
                        .add(Attributes.FOLLOW_RANGE, 40.0).add(Attributes.f_22284_, 4.0));
        put(reg, "ender_dragon", new EntityType<>(EnderDragon::new, MobCategory.MONSTER, 16.0F, 8.0F).fireImmune()
                .behaviour(Behaviour.HOSTILE).drop("dragon_breath", 1, 1),
                mob().add(Attributes.f_22276_, 200.0));
        put(reg, "warden", new EntityType<>(Warden::new, MobCategory.MONSTER, 0.9F, 2.9F).fireImmune()
                .behaviour(Behaviour.NEUTRAL).drop("sculk_catalyst", 1, 1),
                monster().add(Attributes.f_22276_, 500.0).add(Attributes.f_22279_, 0.3).add(Attributes.f_22278_, 1.0)
                        .add(Attributes.ATTACK_KNOCKBACK, 1.5).add(Attributes.f_22281_, 30.0));
        put(reg, "elder_guardian", new EntityType<>(Monster::new, MobCategory.MONSTER, 1.9975F, 1.9975F)
                .mobType(MobType.WATER).waterBreathing().behaviour(Behaviour.HOSTILE).drop("prismarine_shard", 0, 2),
                monster().add(Attributes.f_22279_, 0.3).add(Attributes.f_22281_, 8.0).add(Attributes.f_22276_, 80.0));
    }

    private static void put(Registry<EntityType<?>> reg, String name, EntityType<?> type, AttributeSupplier.Builder attributes) {
        reg.add(new ResourceLocation("minecraft", name), type);
        DefaultAttributes.put(type, attributes.build());
    }
}
