// Stand-in for Minecraft's class GoalSelector: the goals a mob holds, run by priority as the game runs them.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class GoalSelector {
    private final Set<WrappedGoal> availableGoals = new LinkedHashSet<>();
    // The running goal holding each flag.
    private final Map<Goal.Flag, WrappedGoal> lockedFlags = new EnumMap<>(Goal.Flag.class);
    private final EnumSet<Goal.Flag> disabledFlags = EnumSet.noneOf(Goal.Flag.class);

    public GoalSelector() {
    }

    public void addGoal(int priority, Goal goal) {
        availableGoals.add(new WrappedGoal(priority, goal));
    }

    // A removed goal that runs is stopped first.
    public void removeAllGoals(Predicate<Goal> filter) {
        for (WrappedGoal w : List.copyOf(availableGoals)) {
            if (!filter.test(w.getGoal())) continue;
            if (w.isRunning()) w.stop();
            availableGoals.remove(w);
        }
    }

    public void removeGoal(Goal goal) {
        removeAllGoals(g -> g == goal);
    }

    public Set<WrappedGoal> getAvailableGoals() {
        return availableGoals;
    }

    public Stream<WrappedGoal> getRunningGoals() {
        return availableGoals.stream().filter(WrappedGoal::isRunning);
    }

    // One full step: running goals that can't go on (or want a disabled flag) stop, then the goals that can start,
    // by priority, whose flags are free or held by a goal they may interrupt, start; then every running goal ticks.
    public void tick() {
        for (WrappedGoal w : List.copyOf(availableGoals)) {
            if (w.isRunning() && (disabled(w) || !w.canContinueToUse())) w.stop();
        }
        lockedFlags.values().removeIf(w -> !w.isRunning());
        List<WrappedGoal> byPriority = new ArrayList<>(availableGoals);
        byPriority.sort(Comparator.comparingInt(WrappedGoal::getPriority));
        for (WrappedGoal w : byPriority) {
            if (w.isRunning() || !availableGoals.contains(w) || disabled(w) || !flagsFreeFor(w) || !w.canUse()) continue;
            for (Goal.Flag flag : w.getFlags()) {
                WrappedGoal holder = lockedFlags.get(flag);
                if (holder != null && holder != w && holder.isRunning()) holder.stop();
                lockedFlags.put(flag, w);
            }
            w.start();
        }
        tickRunningGoals(true);
    }

    // Between full steps only the goals that ask for every tick take theirs.
    public void tickRunningGoals(boolean tickAll) {
        for (WrappedGoal w : List.copyOf(availableGoals)) {
            if (w.isRunning() && (tickAll || w.requiresUpdateEveryTick())) w.tick();
        }
    }

    private boolean flagsFreeFor(WrappedGoal w) {
        for (Goal.Flag flag : w.getFlags()) {
            WrappedGoal holder = lockedFlags.get(flag);
            if (holder != null && holder.isRunning() && !holder.canBeReplacedBy(w)) return false;
        }
        return true;
    }

    private boolean disabled(WrappedGoal w) {
        for (Goal.Flag flag : w.getFlags()) {
            if (disabledFlags.contains(flag)) return true;
        }
        return false;
    }

    public void disableControlFlag(Goal.Flag flag) {
        disabledFlags.add(flag);
    }

    public void enableControlFlag(Goal.Flag flag) {
        disabledFlags.remove(flag);
    }

    public void setControlFlag(Goal.Flag flag, boolean enabled) {
        if (enabled) enableControlFlag(flag);
        else disableControlFlag(flag);
    }
}
