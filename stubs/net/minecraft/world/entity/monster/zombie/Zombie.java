// Stand-in for Minecraft's class Zombie: the vanilla zombie.
package net.minecraft.world.entity.monster.zombie;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Zombie extends Monster {
    public Zombie(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes().add(Attributes.FOLLOW_RANGE, 35.0).add(Attributes.MOVEMENT_SPEED, 0.23)
                .add(Attributes.ATTACK_DAMAGE, 3.0).add(Attributes.ARMOR, 2.0).add(Attributes.SPAWN_REINFORCEMENTS_CHANCE);
    }

    protected boolean isSunSensitive() {
        return true;
    }

    protected boolean convertsInWater() {
        return true;
    }

    protected SoundEvent getStepSound() {
        return null;
    }

    /**
     * Does nothing in this stub, so no zombie turns baby; Minecraft's sets the baby flag and
     * speed.
     */
    public void setBaby(boolean baby) {
    }
}
