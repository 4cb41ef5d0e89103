// Stand-in for Minecraft's class Avatar: a player-shaped living entity (players and mannequins).
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Avatar extends LivingEntity {
    public Avatar(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public HumanoidArm getMainArm() {
        return HumanoidArm.RIGHT;
    }
}
