// Stand-in for Minecraft's class BlockItemTags: tag pairs shared by blocks and their items.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BlockItemTags {
    public static final TagPair SAPLINGS = create("saplings");
    public static final TagPair LOGS = create("logs");
    public static final TagPair LEAVES = create("leaves");
    public static final TagPair PLANKS = create("planks");

    private BlockItemTags() {
    }

    private static TagPair create(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return new TagPair(TagKey.create(Registries.BLOCK, id), TagKey.create(Registries.ITEM, id));
    }

    public record TagPair(TagKey<Block> block, TagKey<Item> item) {
    }
}
