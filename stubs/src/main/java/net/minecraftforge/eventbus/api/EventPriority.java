// Stand-in for Forge 47 (not the game): listener priority, HIGHEST runs first.
package net.minecraftforge.eventbus.api;

public enum EventPriority { HIGHEST, HIGH, NORMAL, LOW, LOWEST }
