// Stand-in for Minecraft 1.20.1 (not the game): a profiler; the stand-in's records nothing.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
    ProfilerFiller INACTIVE = new ProfilerFiller() { };

    default void push(String name) { }
    default void pop() { }
}
