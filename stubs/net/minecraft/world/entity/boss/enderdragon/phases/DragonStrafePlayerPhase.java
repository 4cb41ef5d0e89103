// Stand-in for Minecraft's class DragonStrafePlayerPhase: the dragon flies at its target and spits a fireball.
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.projectile.hurtingprojectile.DragonFireball;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

public class DragonStrafePlayerPhase extends AbstractDragonPhaseInstance {
    private @Nullable LivingEntity attackTarget;
    private int inLine;
    private int ticks;

    public DragonStrafePlayerPhase(EnderDragon dragon) {
        super(dragon);
    }

    @Override
    public void begin() {
        attackTarget = null;
        target = null;
        inLine = 0;
        ticks = 0;
    }

    public void setTarget(LivingEntity target) {
        this.attackTarget = target;
    }

    public void setTarget(Vec3 target) {
        this.target = target;
    }

    @Override
    public void doServerTick(ServerLevel level) {
        // A run lasts at most 20 seconds.
        if (++ticks > 400 || attackTarget == null && (target == null || reached(target, 2.0))
                || attackTarget != null && (!attackTarget.isAlive() || attackTarget.level() != level)) {
            dragon.getPhaseManager().setPhase(EnderDragonPhase.HOLDING_PATTERN);
            return;
        }
        if (attackTarget == null) return;
        // It flies at a point over its target; once the target has been in line ahead of its head within 64 blocks
        // for a quarter second, it spits a fireball from the head at it and goes back to circling.
        target = attackTarget.position().add(0.0, 10.0, 0.0);
        Vec3 to = attackTarget.position().subtract(dragon.position());
        float bearing = (float) (Mth.atan2(to.x, -to.z) * Mth.RAD_TO_DEG);
        boolean ahead = to.horizontalDistanceSqr() < 16.0
                || Math.abs(Mth.wrapDegrees(bearing - dragon.getYRot())) < 10.0F;
        if (to.lengthSqr() < 64.0 * 64.0 && ahead && dragon.hasLineOfSight(attackTarget)) {
            if (++inLine >= 5) {
                Vec3 from = new Vec3(dragon.head.getX(), dragon.head.getY(0.5), dragon.head.getZ());
                Vec3 aim = new Vec3(attackTarget.getX(), attackTarget.getY(0.5), attackTarget.getZ()).subtract(from);
                if (!dragon.isSilent()) level.levelEvent(null, 1017, dragon.blockPosition(), 0);
                DragonFireball ball = new DragonFireball(level, dragon, aim.normalize());
                ball.snapTo(from.x, from.y, from.z, 0.0F, 0.0F);
                level.addFreshEntity(ball);
                dragon.getPhaseManager().setPhase(EnderDragonPhase.HOLDING_PATTERN);
            }
        } else {
            inLine = 0;
        }
    }

    @Override
    public EnderDragonPhase<DragonStrafePlayerPhase> getPhase() {
        return EnderDragonPhase.STRAFE_PLAYER;
    }
}
