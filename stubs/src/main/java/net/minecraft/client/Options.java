// Stand-in for Minecraft 1.20.1 (not the game): client options (only hideGui).
package net.minecraft.client;

public class Options {
    public boolean f_92062_;
}
