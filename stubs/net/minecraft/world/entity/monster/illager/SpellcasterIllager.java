// Skeleton of the stand-in for Minecraft's class SpellcasterIllager, to be filled from the mod's calls.
package net.minecraft.world.entity.monster.illager;

public class SpellcasterIllager {
    public static class IllagerSpell {
    }
    public static class SpellcasterUseSpellGoal {
    }
}
