// Stand-in for Minecraft 1.20.1 (not the game): a block in the flat stand-in world (only air or solid).
package net.minecraft.world.level.block.state;

public final class BlockState {
    public static final BlockState AIR = new BlockState("air", true);
    public static final BlockState STONE = new BlockState("stone", false);

    private final String name;
    private final boolean air;

    public BlockState(String name, boolean air) {
        this.name = name;
        this.air = air;
    }

    public boolean m_60795_() { return air; }

    public String getName() { return name; }

    @Override
    public String toString() { return "Block{" + name + "}"; }
}
