// Stand-in for Minecraft's class ExplosionDamageCalculator: decides what an explosion breaks and how hard it hits.
package net.minecraft.world.level;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class ExplosionDamageCalculator {
    public Optional<Float> getBlockExplosionResistance(Explosion explosion, BlockGetter level, BlockPos pos, BlockState state,
                                                       FluidState fluid) {
        return state.isAir() && fluid.isEmpty() ? Optional.empty() : Optional.of(state.getBlock().getExplosionResistance());
    }

    public boolean shouldBlockExplode(Explosion explosion, BlockGetter level, BlockPos pos, BlockState state, float power) {
        return true;
    }

    public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
        return true;
    }

    public float getKnockbackMultiplier(Entity entity) {
        return 1.0F;
    }

    public float getEntityDamageAmount(Explosion explosion, Entity entity, float exposure) {
        float diameter = explosion.radius() * 2.0F;
        // Uses exposure alone; the game first scales it by one minus the entity's distance from
        // the centre over the diameter, so damage falls with distance.
        return (exposure * exposure + exposure) / 2.0F * 7.0F * diameter + 1.0F;
    }
}
