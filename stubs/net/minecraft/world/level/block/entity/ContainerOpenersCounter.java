// Stand-in for Minecraft's class ContainerOpenersCounter: counts who has a container open.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class ContainerOpenersCounter {
    private int openCount;

    protected abstract void onOpen(Level level, BlockPos pos, BlockState state);

    protected abstract void onClose(Level level, BlockPos pos, BlockState state);

    protected abstract void openerCountChanged(Level level, BlockPos pos, BlockState state, int previous, int current);

    public void incrementOpeners(ContainerUser user, Level level, BlockPos pos, BlockState state, int distance) {
        int prev = openCount++;
        if (prev == 0) onOpen(level, pos, state);
        openerCountChanged(level, pos, state, prev, openCount);
    }

    public void decrementOpeners(ContainerUser user, Level level, BlockPos pos, BlockState state) {
        if (openCount == 0) return;
        int prev = openCount--;
        if (openCount == 0) onClose(level, pos, state);
        openerCountChanged(level, pos, state, prev, openCount);
    }

    public int getOpenerCount() {
        return openCount;
    }

    /**
     * Empty in this stub. Vanilla recounts the players who still have the container open and
     * corrects the count.
     */
    public void recheckOpeners(Level level, BlockPos pos, BlockState state) {
    }
}
