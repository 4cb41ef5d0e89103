// Stand-in for Minecraft's class Creaking: the vanilla creaking.
package net.minecraft.world.entity.monster.creaking;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Creaking extends Monster {
    public Creaking(EntityType<? extends Creaking> type, Level level) {
        super(type, level);
    }
}
