// Stand-in for Minecraft's class Painting: the vanilla painting.
package net.minecraft.world.entity.decoration.painting;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.level.Level;

public class Painting extends HangingEntity {
    public Painting(EntityType<? extends Painting> type, Level level) {
        super(type, level);
    }
}
