// Stand-in for Forge 47 (not the game): per-mod loading context (configs).
package net.minecraftforge.fml;

import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

import java.util.ArrayList;
import java.util.List;

public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();

    private final List<ModConfig> configs = new ArrayList<>();
    private String activeMod = "minecraft";

    private ModLoadingContext() {}

    public static ModLoadingContext get() { return INSTANCE; }

    public synchronized void registerConfig(ModConfig.Type type, IConfigSpec<?> spec) {
        configs.add(new ModConfig(type, spec, activeMod));
    }

    /** Plain: every registered config, in registration order. */
    public synchronized List<ModConfig> getConfigs() { return new ArrayList<>(configs); }

    /** Plain: the mod being constructed (its id names its config files). */
    public synchronized String getActiveMod() { return activeMod; }

    public synchronized void setActiveMod(String modId) { activeMod = modId; }
}
