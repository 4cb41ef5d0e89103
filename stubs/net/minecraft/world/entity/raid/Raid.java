// Stand-in for Minecraft's class Raid: a village raid (no waves run).
package net.minecraft.world.entity.raid;

import net.minecraft.core.BlockPos;

public class Raid {
    private final BlockPos center;
    private int raidOmenLevel;
    private Status status = Status.ONGOING;

    public Raid(BlockPos center) {
        this.center = center;
    }

    public static net.minecraft.world.item.ItemStack getOminousBannerInstance(
            net.minecraft.core.HolderGetter<net.minecraft.world.level.block.entity.BannerPattern> patterns) {
        return new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.WHITE_BANNER);
    }

    public BlockPos getCenter() {
        return center;
    }

    public int getRaidOmenLevel() {
        return raidOmenLevel;
    }

    public void setRaidOmenLevel(int level) {
        this.raidOmenLevel = level;
    }

    public boolean isActive() {
        return status == Status.ONGOING;
    }

    public boolean isStarted() {
        return true;
    }

    public boolean isStopped() {
        return status == Status.STOPPED;
    }

    public boolean isVictory() {
        return status == Status.VICTORY;
    }

    public boolean isLoss() {
        return status == Status.LOSS;
    }

    public boolean isOver() {
        return status != Status.ONGOING;
    }

    public void stop() {
        status = Status.STOPPED;
    }

    public enum Status {
        ONGOING,
        VICTORY,
        LOSS,
        STOPPED;
    }
}
