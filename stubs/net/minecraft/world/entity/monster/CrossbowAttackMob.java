// Stand-in for Minecraft's interface CrossbowAttackMob: a mob that shoots a crossbow.
package net.minecraft.world.entity.monster;

public interface CrossbowAttackMob extends RangedAttackMob {
    void setChargingCrossbow(boolean charging);

    default void onCrossbowAttackPerformed() {
    }
}
