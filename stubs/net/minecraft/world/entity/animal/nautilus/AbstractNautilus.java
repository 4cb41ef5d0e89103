// Stand-in for Minecraft's class AbstractNautilus: the shared base of nautiluses.
package net.minecraft.world.entity.animal.nautilus;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;

public class AbstractNautilus extends TamableAnimal {
    public AbstractNautilus(EntityType<? extends AbstractNautilus> type, Level level) {
        super(type, level);
    }
}
