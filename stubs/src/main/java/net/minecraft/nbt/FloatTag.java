// Stand-in for Minecraft 1.20.1 (not the game): a float NBT value.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class FloatTag extends NumericTag {
    private final float data;

    private FloatTag(float data) { this.data = data; }

    /**
     * New object each call; the game shares one instance for zero.
     */
    public static FloatTag valueOf(float data) { return new FloatTag(data); }

    public static FloatTag m_128566_(float data) { return new FloatTag(data); }

    public float value() { return data; }

    @Override
    public Number getAsNumber() { return data; }

    @Override
    public byte getId() { return TAG_FLOAT; }

    @Override
    public void write(DataOutput out) throws IOException { out.writeFloat(data); }

    @Override
    public String toString() { return data + "f"; }
}
