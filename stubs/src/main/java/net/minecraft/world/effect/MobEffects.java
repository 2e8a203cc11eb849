// Stand-in for Minecraft 1.20.1 (not the game): the vanilla effects the stand-in knows.
package net.minecraft.world.effect;

/**
 * Plain objects, not put in the effect registry as the game's are.
 */
public class MobEffects {
    public static final MobEffect f_19597_ = new MobEffect("slowness", false);
    public static final MobEffect REGENERATION = new MobEffect("regeneration", true);
    public static final MobEffect FIRE_RESISTANCE = new MobEffect("fire_resistance", true);
    public static final MobEffect f_19614_ = new MobEffect("poison", false);
    public static final MobEffect f_19615_ = new MobEffect("wither", false);
    public static final MobEffect f_216964_ = new MobEffect("darkness", false);

    private MobEffects() {}
}
