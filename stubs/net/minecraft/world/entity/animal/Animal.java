// Stand-in for Minecraft's class Animal: an ageable mob that breeds.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Never breeds, unlike vanilla: checks are false and setInLove is empty.
 */
public class Animal extends AgeableMob {
    public Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    public boolean isFood(ItemStack stack) {
        return false;
    }

    public boolean canMate(Animal other) {
        return false;
    }

    public boolean isInLove() {
        return false;
    }

    public void setInLove(Player player) {
    }
}
