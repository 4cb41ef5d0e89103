// Stand-in for Minecraft's class HappyGhast: the vanilla happy ghast.
package net.minecraft.world.entity.animal.happyghast;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class HappyGhast extends Animal {
    public HappyGhast(EntityType<? extends HappyGhast> type, Level level) {
        super(type, level);
        setNoGravity(true); // a flyer holds itself up
    }
}
