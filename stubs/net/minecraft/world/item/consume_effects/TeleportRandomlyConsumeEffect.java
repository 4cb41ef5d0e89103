// Stand-in for Minecraft's record TeleportRandomlyConsumeEffect: consuming teleports the eater to a random spot near by.
package net.minecraft.world.item.consume_effects;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;

public record TeleportRandomlyConsumeEffect(float diameter) implements ConsumeEffect {
    public TeleportRandomlyConsumeEffect() {
        this(16.0F);
    }

    // Up to sixteen tries at a random spot within the diameter that has a floor and room to stand: the first one
    // found goes to EntityTeleportEvent.ItemConsumption, which may move it or refuse it (refused: the eater stays).
    @Override
    public boolean apply(Level level, ItemStack stack, LivingEntity user) {
        if (!(level instanceof ServerLevel)) return false;
        RandomSource random = user.getRandom();
        for (int i = 0; i < 16; i++) {
            double x = user.getX() + (random.nextDouble() - 0.5) * diameter;
            double z = user.getZ() + (random.nextDouble() - 0.5) * diameter;
            double y = Math.max(level.getMinY(), user.getY() + (random.nextDouble() - 0.5) * diameter);
            BlockPos.MutableBlockPos at = BlockPos.containing(x, y, z).mutable();
            while (at.getY() > level.getMinY() && !level.getBlockState(at.below()).blocksMotion()) at.move(0, -1, 0);
            if (!level.getBlockState(at.below()).blocksMotion() || level.getBlockState(at).blocksMotion()
                    || level.getBlockState(at.above()).blocksMotion()) continue;
            EntityTeleportEvent.ItemConsumption event = NeoForge.EVENT_BUS.post(
                    new EntityTeleportEvent.ItemConsumption(user, x, at.getY(), z, stack));
            if (event.isCanceled()) return false;
            if (user.isPassenger()) user.stopRiding();
            user.teleportTo(event.getTargetX(), event.getTargetY(), event.getTargetZ());
            return true;
        }
        return false;
    }
}
