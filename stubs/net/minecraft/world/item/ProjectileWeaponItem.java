// Skeleton of the stand-in for Minecraft's class ProjectileWeaponItem, to be filled from the mod's calls.
package net.minecraft.world.item;

public class ProjectileWeaponItem {
}
