// Stand-in for Minecraft's class DragonDeathPhase: the dying dragon (its slow rise is the dragon's death tick).
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class DragonDeathPhase extends AbstractDragonPhaseInstance {
    public DragonDeathPhase(EnderDragon dragon) {
        super(dragon);
    }

    @Override
    public EnderDragonPhase<DragonDeathPhase> getPhase() {
        return EnderDragonPhase.DYING;
    }
}
