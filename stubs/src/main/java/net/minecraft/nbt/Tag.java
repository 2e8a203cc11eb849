// Stand-in for Minecraft 1.20.1 (not the game): an NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    /**
     * Lacks the game's long-array id 12.
     */
    byte TAG_END = 0, TAG_BYTE = 1, TAG_SHORT = 2, TAG_INT = 3, TAG_LONG = 4, TAG_FLOAT = 5, TAG_DOUBLE = 6,
            TAG_BYTE_ARRAY = 7, TAG_STRING = 8, TAG_LIST = 9, TAG_COMPOUND = 10, TAG_INT_ARRAY = 11, TAG_ANY_NUMERIC = 99;

    /** Host-side: the binary type id. */
    byte getId();

    /** Host-side: a deep copy. */
    Tag copy();

    /** Host-side: writes the payload (no type byte, no name). */
    void write(DataOutput out) throws IOException;

    /** Host-side: the value as text. */
    default String getAsString() { return toString(); }
}
