// Stand-in for Forge 47 (not the game): a config specification that a ModConfig loads.
package net.minecraftforge.fml.config;

import java.nio.file.Path;

public interface IConfigSpec<T extends IConfigSpec<T>> {
    /** Plain: reads the file (writing the defaults when it is absent); values are usable afterwards. */
    void loadFrom(Path file);

    /** Writes the current values back to the file last loaded. */
    void save();
}
