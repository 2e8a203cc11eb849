// Stand-in for Forge 47 (not the game): one config file of a mod.
package net.minecraftforge.fml.config;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.config.ModConfigEvent;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

public class ModConfig {
    public enum Type {
        COMMON, CLIENT, SERVER;

        public String extension() { return name().toLowerCase(Locale.ROOT); }
    }

    private final Type type;
    private final IConfigSpec<?> spec;
    private final String modId;
    private Path file;

    public ModConfig(Type type, IConfigSpec<?> spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
    }

    public Type getType() { return type; }

    public IConfigSpec<?> getSpec() { return spec; }

    public String getModId() { return modId; }

    public String getFileName() { return modId + "-" + type.extension() + ".toml"; }

    /** Plain: the file last loaded, or null. */
    public Path getFile() { return file; }

    /** Plain: loads configDir/modid-type.toml (writing the defaults when it is absent). */
    public void loadFrom(Path configDir) {
        try {
            Files.createDirectories(configDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        file = configDir.resolve(getFileName());
        // Posts no ModConfigEvent.Loading, unlike Forge, which fires it on the mod bus after
        // loading.
        spec.loadFrom(file);
    }

    /** Plain: re-reads the file after a change on disk and posts ModConfigEvent.Reloading on the mod bus. */
    public void reload(IEventBus modBus) {
        if (file == null) throw new IllegalStateException("Config " + getFileName() + " was never loaded");
        spec.loadFrom(file);
        modBus.post(new ModConfigEvent.Reloading(this));
    }
}
