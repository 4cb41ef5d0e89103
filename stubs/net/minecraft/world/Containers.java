// Stand-in for Minecraft's class Containers: dropping a container's contents into the world (no item entities here).
package net.minecraft.world;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class Containers {
    private Containers() {
    }

    public static void dropContents(Level level, BlockPos pos, Container container) {
        container.clearContent();
    }

    public static void dropContents(Level level, net.minecraft.world.entity.Entity entity, Container container) {
        container.clearContent();
    }

    public static void dropItemStack(Level level, double x, double y, double z, net.minecraft.world.item.ItemStack stack) {
    }
}
