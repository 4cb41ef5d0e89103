// Stand-in for Minecraft's class DragonChargePlayerPhase: a dragon phase.
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.phys.Vec3;

public class DragonChargePlayerPhase implements DragonPhaseInstance {
    private final EnderDragon dragon;

    public DragonChargePlayerPhase(EnderDragon dragon) {
        this.dragon = dragon;
    }

    public void setTarget(LivingEntity target) {
    }

    /**
     * Ignores the target; vanilla aims the charge at it.
     */
    public void setTarget(Vec3 target) {
    }

    @Override
    public boolean isSitting() {
        return false;
    }

    @Override
    public EnderDragonPhase<DragonChargePlayerPhase> getPhase() {
        return EnderDragonPhase.CHARGING_PLAYER;
    }
}
