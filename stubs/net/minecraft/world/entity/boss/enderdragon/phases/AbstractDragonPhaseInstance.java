// Stand-in for Minecraft's class AbstractDragonPhaseInstance: a flying dragon phase, with the arena's plain measures.
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

public abstract class AbstractDragonPhaseInstance implements DragonPhaseInstance {
    protected final EnderDragon dragon;
    // Where the dragon flies in this phase; none until the phase picks one.
    protected @Nullable Vec3 target;

    protected AbstractDragonPhaseInstance(EnderDragon dragon) {
        this.dragon = dragon;
    }

    @Override
    public void begin() {
        target = null;
    }

    @Override
    public @Nullable Vec3 getFlyTargetLocation() {
        return target;
    }

    @Override
    public boolean isSitting() {
        return false;
    }

    // The dragon hunts survival players only.
    protected static final TargetingConditions HUNTED = TargetingConditions.forCombat().ignoreLineOfSight()
            .selector((target, level) -> !(target instanceof Player p && (p.isCreative() || p.isSpectator())));

    protected @Nullable Player nearestPlayer(ServerLevel level, double range) {
        return level.getNearestPlayer(HUNTED.copy().range(range), dragon, dragon.getX(), dragon.getY(), dragon.getZ());
    }

    // The middle of the ground at the fight's origin, raised by above.
    protected Vec3 overCentre(ServerLevel level, double above) {
        BlockPos origin = dragon.getFightOrigin();
        int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, origin.getX(), origin.getZ());
        return new Vec3(origin.getX() + 0.5, ground + above, origin.getZ() + 0.5);
    }

    protected boolean reached(@Nullable Vec3 target, double within) {
        return target != null && dragon.position().distanceToSqr(target) < within * within;
    }
}
