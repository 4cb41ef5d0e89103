// Stand-in for Minecraft's class Ingredient: a set of items a recipe slot accepts.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class Ingredient implements Predicate<ItemStack> {
    // An item id ("minecraft:diamond"), a list of them, or a tag ("#minecraft:logs").
    public static final Codec<Ingredient> CODEC = RegistryCodecs.homogeneousList(Registries.ITEM)
            .xmap(Ingredient::of, i -> i.values != null ? i.values : HolderSet.direct(i.items()));
    public static final StreamCodec<RegistryFriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of(
            (buf, ing) -> {
                List<Item> items = ing.itemList();
                ByteBufCodecs.VAR_INT.encode(buf, items.size());
                // This stub writes each item's key as text; Minecraft's codec sends the holder set
                // as registry ids or a tag.
                for (Item item : items) ByteBufCodecs.STRING_UTF8.encode(buf, BuiltInRegistries.ITEM.getKey(item).toString());
            },
            buf -> {
                int n = ByteBufCodecs.VAR_INT.decode(buf);
                List<Item> items = new ArrayList<>();
                for (int i = 0; i < n; i++) items.add(BuiltInRegistries.ITEM.getValue(Identifier.parse(ByteBufCodecs.STRING_UTF8.decode(buf))));
                return new Ingredient(null, items);
            });

    private final HolderSet<Item> values;
    private final List<Item> items;

    private Ingredient(HolderSet<Item> values, List<Item> items) {
        this.values = values;
        this.items = items;
    }

    public static Ingredient of(HolderSet<Item> values) {
        return new Ingredient(values, null);
    }

    public static Ingredient of(ItemLike item) {
        return new Ingredient(null, List.of(item.asItem()));
    }

    public static Ingredient of(ItemLike... items) {
        List<Item> out = new ArrayList<>();
        for (ItemLike i : items) out.add(i.asItem());
        return new Ingredient(null, List.copyOf(out));
    }

    private List<Item> itemList() {
        if (items != null) return items;
        List<Item> out = new ArrayList<>();
        for (Holder<Item> h : values) out.add(h.value());
        return out;
    }

    @Override
    public boolean test(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return false;
        if (values != null) return values.contains(stack.getItem().builtInRegistryHolder());
        return items.contains(stack.getItem());
    }

    public static boolean testOptionalIngredient(java.util.Optional<Ingredient> ingredient, ItemStack stack) {
        return ingredient.map(i -> i.test(stack)).orElse(stack.isEmpty());
    }

    public boolean acceptsItem(Holder<Item> item) {
        return values != null ? values.contains(item) : items.contains(item.value());
    }

    public List<Holder<Item>> items() {
        List<Holder<Item>> out = new ArrayList<>();
        for (Item i : itemList()) out.add(i.builtInRegistryHolder());
        return out;
    }

    public boolean isEmpty() {
        return itemList().isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        // This stub compares item lists, so a tag and a direct list of the same items are equal;
        // Minecraft compares the holder sets themselves.
        return o instanceof Ingredient i && itemList().equals(i.itemList());
    }

    @Override
    public int hashCode() {
        return itemList().hashCode();
    }
}
