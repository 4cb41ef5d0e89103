// Stand-in for Minecraft's class SkeletonHorse: the vanilla skeleton horse.
package net.minecraft.world.entity.animal.equine;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class SkeletonHorse extends Animal {
    public SkeletonHorse(EntityType<? extends SkeletonHorse> type, Level level) {
        super(type, level);
    }

    private boolean trap;

    public boolean isTrap() {
        return trap;
    }

    /**
     * Stores only; vanilla also adds the trap goal.
     */
    public void setTrap(boolean trap) {
        this.trap = trap;
    }
}
