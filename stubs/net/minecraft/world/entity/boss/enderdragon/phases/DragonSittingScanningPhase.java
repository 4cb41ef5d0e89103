// Stand-in for Minecraft's class DragonSittingScanningPhase: the perched dragon turns to a player near it.
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.player.Player;

public class DragonSittingScanningPhase extends AbstractDragonSittingPhase {
    private int ticks;

    public DragonSittingScanningPhase(EnderDragon dragon) {
        super(dragon);
    }

    @Override
    public void begin() {
        ticks = 0;
    }

    // With a player within 20 blocks it turns its head to them and flames again a second later; with none for five
    // seconds it takes off.
    @Override
    public void doServerTick(ServerLevel level) {
        ticks++;
        Player player = nearestPlayer(level, 20.0);
        if (player != null) {
            dragon.setYRot((float) (Mth.atan2(player.getX() - dragon.getX(), dragon.getZ() - player.getZ())
                    * Mth.RAD_TO_DEG));
            if (ticks >= 20) dragon.getPhaseManager().setPhase(EnderDragonPhase.SITTING_FLAMING);
        } else if (ticks >= 100) {
            dragon.getPhaseManager().setPhase(EnderDragonPhase.TAKEOFF);
        }
    }

    @Override
    public EnderDragonPhase<DragonSittingScanningPhase> getPhase() {
        return EnderDragonPhase.SITTING_SCANNING;
    }
}
