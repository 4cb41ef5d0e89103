// Stand-in for Minecraft's class EnderDragonPhaseManager: the ender dragon's current phase.
package net.minecraft.world.entity.boss.enderdragon.phases;

import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class EnderDragonPhaseManager {
    private final EnderDragon dragon;
    private EnderDragonPhase<?> phase = EnderDragonPhase.HOVERING;
    private final DragonPhaseInstance current = new DragonPhaseInstance() {
        @Override
        public boolean isSitting() {
            return phase.sitting();
        }

        @Override
        public EnderDragonPhase<? extends DragonPhaseInstance> getPhase() {
            return phase;
        }
    };

    public EnderDragonPhaseManager(EnderDragon dragon) {
        this.dragon = dragon;
    }

    public void setPhase(EnderDragonPhase<?> phase) {
        this.phase = phase;
    }

    public DragonPhaseInstance getCurrentPhase() {
        return current;
    }

    @SuppressWarnings("unchecked")
    public <T extends DragonPhaseInstance> T getPhase(EnderDragonPhase<T> phase) {
        // Builds a new instance on each call, so nothing set on it lasts; vanilla keeps one per
        // phase.
        if (phase == EnderDragonPhase.STRAFE_PLAYER) return (T) new DragonStrafePlayerPhase(dragon);
        if (phase == EnderDragonPhase.CHARGING_PLAYER) return (T) new DragonChargePlayerPhase(dragon);
        return (T) current;
    }
}
