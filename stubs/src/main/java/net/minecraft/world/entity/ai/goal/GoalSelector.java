// Stand-in for Minecraft 1.20.1 (not the game): runs goals by priority and flags: polls canUse of goals not running,
// starts them (stopping lower-priority holders of their flags), ticks running ones, stops those that can't continue.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class GoalSelector {
    private final List<WrappedGoal> goals = new ArrayList<>();
    private final Map<Goal.Flag, WrappedGoal> locked = new EnumMap<>(Goal.Flag.class);

    public void m_25352_(int priority, Goal goal) {
        goals.add(new WrappedGoal(priority, goal));
        goals.sort(Comparator.comparingInt(WrappedGoal::getPriority));
    }

    public void removeGoal(Goal goal) {
        for (WrappedGoal w : new ArrayList<>(goals)) {
            if (w.m_26015_() == goal) {
                w.stop();
                goals.remove(w);
            }
        }
        locked.values().removeIf(w -> w.m_26015_() == goal);
    }

    public Stream<WrappedGoal> m_25386_() { return goals.stream().filter(WrappedGoal::isRunning); }

    public List<WrappedGoal> getAvailableGoals() { return new ArrayList<>(goals); }

    public void tick() {
        List<WrappedGoal> snapshot = new ArrayList<>(goals);
        for (WrappedGoal w : snapshot) {
            if (w.isRunning() && !w.m_26015_().m_8045_()) w.stop();
        }
        locked.values().removeIf(w -> !w.isRunning());
        for (WrappedGoal w : snapshot) {
            if (w.isRunning() || !goals.contains(w) || !flagsFree(w) || !w.m_26015_().m_8036_()) continue;
            for (Goal.Flag f : w.getFlags()) {
                WrappedGoal holder = locked.get(f);
                if (holder != null) holder.stop();
                locked.put(f, w);
            }
            w.start();
        }
        locked.values().removeIf(w -> !w.isRunning());
        for (WrappedGoal w : snapshot) {
            if (w.isRunning()) w.m_26015_().m_8037_();
        }
    }

    /**
     * No flag can be disabled here; the game's selector also refuses a goal if any of its flags is
     * in its disabled set.
     */
    private boolean flagsFree(WrappedGoal w) {
        for (Goal.Flag f : w.getFlags()) {
            WrappedGoal holder = locked.get(f);
            if (holder != null && holder.isRunning() && !holder.canBeReplacedBy(w)) return false;
        }
        return true;
    }
}
