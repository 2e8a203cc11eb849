// Stand-in for Minecraft 1.20.1 (not the game): a goal with its priority and running state.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

/**
 * Minecraft's WrappedGoal is itself a Goal that forwards every call; this one forwards only start,
 * stop and flags.
 */
public class WrappedGoal {
    private final int priority;
    private final Goal goal;
    private boolean running;

    public WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    public Goal m_26015_() { return goal; }

    public int getPriority() { return priority; }

    public boolean isRunning() { return running; }

    public boolean canBeReplacedBy(WrappedGoal other) { return goal.isInterruptable() && other.priority < priority; }

    public EnumSet<Goal.Flag> getFlags() { return goal.getFlags(); }

    public void start() {
        if (running) return;
        running = true;
        goal.m_8056_();
    }

    public void stop() {
        if (!running) return;
        running = false;
        goal.m_8041_();
    }

    @Override
    public String toString() { return priority + ":" + goal + (running ? " (running)" : ""); }
}
