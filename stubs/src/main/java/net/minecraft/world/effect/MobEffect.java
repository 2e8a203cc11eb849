// Stand-in for Minecraft 1.20.1 (not the game): a status effect kind.
package net.minecraft.world.effect;

public class MobEffect {
    private final String name;
    private final boolean beneficial;

    public MobEffect(String name, boolean beneficial) {
        this.name = name;
        this.beneficial = beneficial;
    }

    public String getName() { return name; }

    public String getDescriptionId() { return "effect.minecraft." + name; }

    public boolean isBeneficial() { return beneficial; }

    @Override
    public String toString() { return name; }
}
