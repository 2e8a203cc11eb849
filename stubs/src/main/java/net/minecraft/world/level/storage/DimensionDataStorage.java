// Stand-in for Minecraft 1.20.1 (not the game): named SavedData of a level, kept in <worldDir>/data/<name>.dat.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Path dataDir;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataDir) { this.dataDir = dataDir; }

    public Path fileFor(String name) { return dataDir.resolve(name + ".dat"); }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData existing = cache.get(name);
        if (existing != null) return (T) existing;
        T data;
        Path file = fileFor(name);
        if (Files.isRegularFile(file)) {
            try {
                CompoundTag root = NbtIo.read(file);
                data = load.apply(root.m_128469_("data"));
            } catch (IOException e) {
                throw new UncheckedIOException("cannot read saved data " + file, e);
            }
        } else {
            data = create.get();
        }
        cache.put(name, data);
        return data;
    }

    public void save() {
        for (Map.Entry<String, SavedData> e : cache.entrySet()) {
            SavedData data = e.getValue();
            if (!data.isDirty()) continue;
            CompoundTag root = new CompoundTag();
            root.m_128365_("data", data.m_7176_(new CompoundTag()));
            try {
                Files.createDirectories(dataDir);
                NbtIo.write(root, fileFor(e.getKey()));
            } catch (IOException ex) {
                throw new UncheckedIOException("cannot write saved data " + e.getKey(), ex);
            }
            data.setDirty(false);
        }
    }
}
