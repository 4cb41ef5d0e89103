// Stand-in for Minecraft's class IllagerRenderState: an illager for one frame.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.world.entity.monster.illager.AbstractIllager;

public class IllagerRenderState extends ArmedEntityRenderState {
    public boolean isRiding;
    public boolean isAggressive;
    public int ticksUsingItem;
    public float maxCrossbowChargeDuration;
    public float attackAnim;
    public AbstractIllager.IllagerArmPose armPose = AbstractIllager.IllagerArmPose.NEUTRAL;
}
