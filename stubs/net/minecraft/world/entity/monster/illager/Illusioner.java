// Stand-in for Minecraft's class Illusioner: the vanilla illusioner.
package net.minecraft.world.entity.monster.illager;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Illusioner extends SpellcasterIllager {
    public Illusioner(EntityType<? extends Illusioner> type, Level level) {
        super(type, level);
    }
}
