// Stand-in for Minecraft's class DragonTakeoffPhase: the dragon rises off its perch and goes back to circling.
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class DragonTakeoffPhase extends AbstractDragonPhaseInstance {
    public DragonTakeoffPhase(EnderDragon dragon) {
        super(dragon);
    }

    @Override
    public void doServerTick(ServerLevel level) {
        // Up and out the way its head points: 20 blocks on, 40 over the centre's ground.
        if (target == null) {
            float yaw = dragon.getYRot() * ((float) Math.PI / 180F);
            target = overCentre(level, 40.0).add(Math.sin(yaw) * 20.0, 0.0, -Math.cos(yaw) * 20.0);
        }
        if (reached(target, 2.0)) dragon.getPhaseManager().setPhase(EnderDragonPhase.HOLDING_PATTERN);
    }

    @Override
    public EnderDragonPhase<DragonTakeoffPhase> getPhase() {
        return EnderDragonPhase.TAKEOFF;
    }
}
