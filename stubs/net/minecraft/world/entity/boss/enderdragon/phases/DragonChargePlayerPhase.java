// Stand-in for Minecraft's class DragonChargePlayerPhase: the dragon flies hard at a point, then circles again.
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.phys.Vec3;

public class DragonChargePlayerPhase extends AbstractDragonPhaseInstance {
    private int ticks;

    public DragonChargePlayerPhase(EnderDragon dragon) {
        super(dragon);
    }

    @Override
    public void begin() {
        target = null;
        ticks = 0;
    }

    public void setTarget(LivingEntity target) {
        this.target = target.position();
    }

    public void setTarget(Vec3 target) {
        this.target = target;
    }

    @Override
    public void doServerTick(ServerLevel level) {
        // Done on reaching the point, or given up after 30 seconds.
        if (target == null || reached(target, 2.0) || ++ticks > 600) {
            dragon.getPhaseManager().setPhase(EnderDragonPhase.HOLDING_PATTERN);
        }
    }

    @Override
    public float getFlySpeed() {
        return 1.0F;
    }

    @Override
    public EnderDragonPhase<DragonChargePlayerPhase> getPhase() {
        return EnderDragonPhase.CHARGING_PLAYER;
    }
}
