// Stand-in for Minecraft's enum SupportType: how much of a face supports another block.
package net.minecraft.world.level.block;

public enum SupportType {
    FULL,
    CENTER,
    RIGID
}
