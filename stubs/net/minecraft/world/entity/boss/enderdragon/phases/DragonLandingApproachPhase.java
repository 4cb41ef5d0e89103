// Stand-in for Minecraft's class DragonLandingApproachPhase: the dragon flies to a point over the centre to land.
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class DragonLandingApproachPhase extends AbstractDragonPhaseInstance {
    public DragonLandingApproachPhase(EnderDragon dragon) {
        super(dragon);
    }

    @Override
    public void doServerTick(ServerLevel level) {
        // 20 blocks over the centre's ground; there it comes down.
        target = overCentre(level, 20.0);
        if (reached(target, 2.0)) dragon.getPhaseManager().setPhase(EnderDragonPhase.LANDING);
    }

    @Override
    public EnderDragonPhase<DragonLandingApproachPhase> getPhase() {
        return EnderDragonPhase.LANDING_APPROACH;
    }
}
