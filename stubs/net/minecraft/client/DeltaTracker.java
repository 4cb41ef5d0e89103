// Stand-in for Minecraft's interface DeltaTracker: the partial tick of the frame being drawn.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ZERO = new DeltaTracker() {
    };

    default float getGameTimeDeltaPartialTick(boolean runsNormally) {
        return 0.0F;
    }

    default float getGameTimeDeltaTicks() {
        return 0.0F;
    }

    default float getRealtimeDeltaTicks() {
        return 0.0F;
    }
}
