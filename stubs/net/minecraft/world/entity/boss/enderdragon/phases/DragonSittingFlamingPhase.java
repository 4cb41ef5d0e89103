// Stand-in for Minecraft's class DragonSittingFlamingPhase: the perched dragon breathes flame for a while.
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class DragonSittingFlamingPhase extends AbstractDragonSittingPhase {
    private int ticks;

    public DragonSittingFlamingPhase(EnderDragon dragon) {
        super(dragon);
    }

    @Override
    public void begin() {
        ticks = 0;
    }

    // Ten seconds of flame, then it looks about for a player.
    @Override
    public void doServerTick(ServerLevel level) {
        if (++ticks >= 200) dragon.getPhaseManager().setPhase(EnderDragonPhase.SITTING_SCANNING);
    }

    @Override
    public EnderDragonPhase<DragonSittingFlamingPhase> getPhase() {
        return EnderDragonPhase.SITTING_FLAMING;
    }
}
