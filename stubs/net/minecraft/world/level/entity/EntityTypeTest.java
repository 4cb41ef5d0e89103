// Skeleton of the stand-in for Minecraft's class EntityTypeTest, to be filled from the mod's calls.
package net.minecraft.world.level.entity;

public class EntityTypeTest {
}
