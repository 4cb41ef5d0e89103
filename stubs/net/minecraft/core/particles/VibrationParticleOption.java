// Stand-in for Minecraft's class VibrationParticleOption: a vibration travelling to a position source.
package net.minecraft.core.particles;

import net.minecraft.world.level.gameevent.PositionSource;

public class VibrationParticleOption implements ParticleOptions {
    private final PositionSource destination;
    private final int arrivalInTicks;

    public VibrationParticleOption(PositionSource destination, int arrivalInTicks) {
        this.destination = destination;
        this.arrivalInTicks = arrivalInTicks;
    }

    @Override
    public ParticleType<VibrationParticleOption> getType() {
        return ParticleTypes.VIBRATION;
    }

    public PositionSource getDestination() {
        return destination;
    }

    public int getArrivalInTicks() {
        return arrivalInTicks;
    }
}
