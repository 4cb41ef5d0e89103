// Stand-in for Minecraft's class WrappedGoal: a goal with its priority in a selector.
package net.minecraft.world.entity.ai.goal;

public class WrappedGoal extends Goal {
    private final Goal goal;
    private final int priority;
    private boolean running;

    public WrappedGoal(int priority, Goal goal) {
        this.priority = priority;
        this.goal = goal;
    }

    public Goal getGoal() {
        return goal;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean canBeReplacedBy(WrappedGoal other) {
        return goal.isInterruptable() && other.getPriority() < priority;
    }

    @Override
    public boolean canUse() {
        return goal.canUse();
    }

    @Override
    public boolean canContinueToUse() {
        return goal.canContinueToUse();
    }

    @Override
    public boolean isInterruptable() {
        return goal.isInterruptable();
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return goal.requiresUpdateEveryTick();
    }

    // The flags are the wrapped goal's, read as they stand (a goal may change them).
    @Override
    public java.util.EnumSet<Flag> getFlags() {
        return goal.getFlags();
    }

    @Override
    public void start() {
        running = true;
        goal.start();
    }

    // Only a running goal stops.
    @Override
    public void stop() {
        if (!running) return;
        running = false;
        goal.stop();
    }

    @Override
    public void tick() {
        goal.tick();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WrappedGoal other && other.goal.equals(goal);
    }

    @Override
    public int hashCode() {
        return goal.hashCode();
    }
}
