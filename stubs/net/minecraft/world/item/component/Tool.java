// Stand-in for Minecraft's record Tool: what a block broken with the item wears it.
package net.minecraft.world.item.component;

public record Tool(int damagePerBlock) {
}
