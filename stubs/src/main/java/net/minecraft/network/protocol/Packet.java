// Stand-in for Minecraft 1.20.1 (not the game): a packet sent to a client (the stand-in keeps them, it sends nothing over a wire).
package net.minecraft.network.protocol;

/**
 * No write or handle, unlike Minecraft's Packet.
 */
public interface Packet<T> {
}
