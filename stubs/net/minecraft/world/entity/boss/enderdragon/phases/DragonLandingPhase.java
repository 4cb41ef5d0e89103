// Stand-in for Minecraft's class DragonLandingPhase: the dragon comes down onto the centre and perches, flaming.
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class DragonLandingPhase extends AbstractDragonPhaseInstance {
    public DragonLandingPhase(EnderDragon dragon) {
        super(dragon);
    }

    @Override
    public void doServerTick(ServerLevel level) {
        target = overCentre(level, 0.0);
        if (reached(target, 0.25)) dragon.getPhaseManager().setPhase(EnderDragonPhase.SITTING_FLAMING);
    }

    @Override
    public float getFlySpeed() {
        return 0.4F;
    }

    @Override
    public EnderDragonPhase<DragonLandingPhase> getPhase() {
        return EnderDragonPhase.LANDING;
    }
}
