package com.renrito.exfilcraft.quest.reward;

import com.renrito.exfilcraft.quest.QuestReward;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Plain reward: hand the player each listed item in its count (daily quests, resident requests, raid villagers). */
public record GiveItemsReward(List<Entry> items) implements QuestReward {

    /** One item and how many of it. */
    public record Entry(Item item, int count) {
        /** The item must be a registered item id; count defaults to 1. */
        public static final Codec<Entry> CODEC = RecordCodecBuilder.create(i -> i.group(
                BuiltInRegistries.ITEM.byNameCodec().fieldOf("item").forGetter(Entry::item),
                Codec.INT.optionalFieldOf("count", 1).forGetter(Entry::count)
        ).apply(i, Entry::new));
    }

    public static final MapCodec<GiveItemsReward> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Entry.CODEC.listOf().fieldOf("items").forGetter(GiveItemsReward::items)
    ).apply(i, GiveItemsReward::new));

    public GiveItemsReward {
        items = List.copyOf(items);
    }

    @Override
    public void apply(ServerPlayer player) {
        for (Entry e : items) {
            int left = e.count();
            // Given in stacks no larger than the item allows, so 100 bottles arrive as 64 + 36.
            while (left > 0) {
                ItemStack stack = new ItemStack(e.item());
                int n = Math.min(left, stack.getMaxStackSize());
                stack.setCount(n);
                left -= n;
                // add() shrinks the stack by what fitted; the rest is dropped at the player.
                player.getInventory().add(stack);
                if (!stack.isEmpty()) player.drop(stack, false);
            }
        }
    }

    @Override
    public String describe() {
        StringBuilder out = new StringBuilder();
        for (Entry e : items) {
            if (out.length() > 0) out.append(", ");
            out.append(e.count()).append("x ").append(new ItemStack(e.item()).getHoverName().getString());
        }
        return out.toString();
    }

    @Override
    public MapCodec<? extends QuestReward> codec() {
        return MAP_CODEC;
    }
}
