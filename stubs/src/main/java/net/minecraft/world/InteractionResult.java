// Stand-in for Minecraft 1.20.1 (not the game): the outcome of an interaction.
package net.minecraft.world;

public enum InteractionResult {
    /**
     * The game also has CONSUME_PARTIAL, which consumesAction counts as consumed.
     */
    SUCCESS, CONSUME, PASS, FAIL;

    public boolean consumesAction() { return this == SUCCESS || this == CONSUME; }
}
