// Stand-in for Minecraft's record ToolMaterial: a tool tier's numbers.
package net.minecraft.world.item;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

public record ToolMaterial(TagKey<Block> incorrectBlocksForDrops, int durability, float speed, float attackDamageBonus,
        int enchantmentValue, TagKey<Item> repairItems) {
    /**
     * Both tags are null here; the game gives each tier its drop and repair tags.
     */
    public static final ToolMaterial WOOD = new ToolMaterial(null, 59, 2.0F, 0.0F, 15, null);
    public static final ToolMaterial STONE = new ToolMaterial(null, 131, 4.0F, 1.0F, 5, null);
    public static final ToolMaterial COPPER = new ToolMaterial(null, 190, 5.0F, 1.0F, 13, null);
    public static final ToolMaterial IRON = new ToolMaterial(null, 250, 6.0F, 2.0F, 14, null);
    public static final ToolMaterial DIAMOND = new ToolMaterial(null, 1561, 8.0F, 3.0F, 10, null);
    public static final ToolMaterial GOLD = new ToolMaterial(null, 32, 12.0F, 0.0F, 22, null);
    public static final ToolMaterial NETHERITE = new ToolMaterial(null, 2031, 9.0F, 4.0F, 15, null);
}
