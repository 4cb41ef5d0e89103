// Stand-in for Minecraft's class Raid: a village raid (no waves run).
package net.minecraft.world.entity.raid;

import net.minecraft.core.BlockPos;

/**
 * isStarted is always true, and status leaves ONGOING only through stop, unlike Minecraft's raid,
 * which runs waves to victory or loss.
 */
public class Raid {
    private final BlockPos center;
    private int raidOmenLevel;
    private Status status = Status.ONGOING;

    public Raid(BlockPos center) {
        this.center = center;
    }

    /**
     * Four layers and no item name here, where Minecraft's ominous banner has more layers and a
     * set name.
     */
    public static net.minecraft.world.item.ItemStack getOminousBannerInstance(
            net.minecraft.core.HolderGetter<net.minecraft.world.level.block.entity.BannerPattern> patterns) {
        // A white banner with one fixed set of vanilla pattern layers, the same on every call.
        net.minecraft.world.level.block.entity.BannerPatternLayers.Builder layers =
                new net.minecraft.world.level.block.entity.BannerPatternLayers.Builder();
        String[] ids = {"rhombus", "stripe_bottom", "half_horizontal", "border"};
        net.minecraft.world.item.DyeColor[] colors = {net.minecraft.world.item.DyeColor.CYAN,
                net.minecraft.world.item.DyeColor.LIGHT_GRAY, net.minecraft.world.item.DyeColor.GRAY,
                net.minecraft.world.item.DyeColor.BLACK};
        for (int i = 0; i < ids.length; i++) {
            layers.add(patterns.getOrThrow(net.minecraft.resources.ResourceKey.create(
                    net.minecraft.core.registries.Registries.BANNER_PATTERN,
                    net.minecraft.resources.Identifier.withDefaultNamespace(ids[i]))), colors[i]);
        }
        net.minecraft.world.item.ItemStack stack = new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.WHITE_BANNER);
        stack.set(net.minecraft.core.component.DataComponents.BANNER_PATTERNS, layers.build());
        return stack;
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
