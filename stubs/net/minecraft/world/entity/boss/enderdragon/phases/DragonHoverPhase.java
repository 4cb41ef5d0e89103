// Stand-in for Minecraft's class DragonHoverPhase: the dragon stays where it is.
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class DragonHoverPhase extends AbstractDragonPhaseInstance {
    public DragonHoverPhase(EnderDragon dragon) {
        super(dragon);
    }

    // The game counts hovering with the perched phases.
    @Override
    public boolean isSitting() {
        return true;
    }

    @Override
    public EnderDragonPhase<DragonHoverPhase> getPhase() {
        return EnderDragonPhase.HOVERING;
    }
}
