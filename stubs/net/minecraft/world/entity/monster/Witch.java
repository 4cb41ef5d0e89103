// Stand-in for Minecraft's class Witch: the vanilla witch.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.raid.Raider;
import net.minecraft.world.level.Level;

public class Witch extends Raider implements RangedAttackMob {
    public Witch(EntityType<? extends Witch> type, Level level) {
        super(type, level);
    }

    /**
     * Empty here; Minecraft's witch throws a potion.
     */
    @Override
    public void performRangedAttack(LivingEntity target, float power) {
    }
}
