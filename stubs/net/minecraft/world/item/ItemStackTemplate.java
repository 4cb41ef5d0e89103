// Stand-in for Minecraft's record ItemStackTemplate: an immutable item, count and component patch.
package net.minecraft.world.item;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponentPatch;

public record ItemStackTemplate(Holder<Item> item, int count, DataComponentPatch components) {
    public static final com.mojang.serialization.Codec<ItemStackTemplate> CODEC = ItemStackCodecs.templateCodec();
    public static final net.minecraft.network.codec.StreamCodec<net.minecraft.network.RegistryFriendlyByteBuf, ItemStackTemplate>
            STREAM_CODEC = ItemStackCodecs.templateStreamCodec();

    public ItemStackTemplate(Item item, int count) {
        this(item.builtInRegistryHolder(), count, DataComponentPatch.EMPTY);
    }

    public ItemStackTemplate(Item item) {
        this(item, 1);
    }

    public static ItemStackTemplate fromNonEmptyStack(ItemStack stack) {
        return new ItemStackTemplate(stack.getItem().builtInRegistryHolder(), stack.getCount(), stack.getComponentsPatch());
    }

    public ItemStack create() {
        return new ItemStack(item, count, components);
    }
}
