// Stand-in for Minecraft's enum ConversionType: a conversion into one mob or a split on death.
package net.minecraft.world.entity;

public enum ConversionType {
    SINGLE,
    SPLIT_ON_DEATH;
}
