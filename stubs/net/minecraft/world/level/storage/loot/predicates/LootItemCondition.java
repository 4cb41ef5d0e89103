// Skeleton of the stand-in for Minecraft's class LootItemCondition, to be filled from the mod's calls.
package net.minecraft.world.level.storage.loot.predicates;

public interface LootItemCondition {
}
