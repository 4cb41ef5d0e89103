// Stand-in for Minecraft's class GoalSelector: the goals a mob holds, by priority (they are kept, not run).
package net.minecraft.world.entity.ai.goal;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

/**
 * tick and the flag methods are empty, so goals are held but never started or stopped, unlike
 * Minecraft's, which runs them by priority.
 */
public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();

    public GoalSelector() {
    }

    public void addGoal(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    public void removeAllGoals(Predicate<Goal> filter) {
        availableGoals.removeIf(w -> filter.test(w.getGoal()));
    }

    public void removeGoal(Goal goal) {
        availableGoals.removeIf(w -> w.getGoal() == goal);
    }

    public Set<WrappedGoal> getAvailableGoals() {
        return availableGoals;
    }

    public Stream<WrappedGoal> getRunningGoals() {
        return availableGoals.stream().filter(WrappedGoal::isRunning);
    }

    public void tick() {
    }

    public void tickRunningGoals(boolean tickAll) {
    }

    public void disableControlFlag(Goal.Flag flag) {
    }

    public void enableControlFlag(Goal.Flag flag) {
    }

    public void setControlFlag(Goal.Flag flag, boolean enabled) {
    }
}
