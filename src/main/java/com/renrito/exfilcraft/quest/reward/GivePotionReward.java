/*
 * Quest reward that resolves a potion id in the built-in potion registry and hands out potion or
 * splash-potion items carrying it. apply() and describe() both go through resolve(). An unknown or
 * malformed id makes apply() log a warning and give nothing, and makes describe() return an empty
 * string.
 */
package com.renrito.exfilcraft.quest.reward;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.quest.QuestReward;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;

/**
 * Data-driven potion reward. Builds a potion (or splash variant) carrying
 * the referenced {@link net.minecraft.world.item.alchemy.Potion} holder —
 * e.g. {@code minecraft:strong_poison} or any mod potion. Each potion is
 * handed out as its own stack of one, {@code count} times.
 */
public record GivePotionReward(String potion, int count, boolean splash) implements QuestReward {

    /**
     * Only "potion" is required. "count" defaults to 1 and "splash" to false, which gives a
     * drinkable potion.
     */
    public static final MapCodec<GivePotionReward> MAP_CODEC =
            RecordCodecBuilder.mapCodec(i -> i.group(
                    Codec.STRING.fieldOf("potion").forGetter(GivePotionReward::potion),
                    Codec.INT.optionalFieldOf("count", 1).forGetter(GivePotionReward::count),
                    Codec.BOOL.optionalFieldOf("splash", false).forGetter(GivePotionReward::splash)
            ).apply(i, GivePotionReward::new));

    @Override
    public void apply(ServerPlayer player) {
        Holder<Potion> holder = resolve();
        if (holder == null) {
            ExfilCraft.LOGGER.warn("give_potion: unknown potion '{}'", potion);
            return;
        }
        // Each loop pass builds a separate single-item stack that is added or dropped on its own,
        // so count 3 means three stacks of one. Count zero or below still gives one.
        for (int n = 0; n < Math.max(1, count); n++) {
            ItemStack stack = new ItemStack(splash ? Items.SPLASH_POTION : Items.POTION);
            // The potion is carried by the contents component. Without it the item would have no
            // potion attached.
            stack.set(DataComponents.POTION_CONTENTS, new PotionContents(holder));
            if (!player.getInventory().add(stack)) player.drop(stack, false);
        }
    }

    private Holder<Potion> resolve() {
        // tryParse returns null for text that is not a valid id, and that is reported as an
        // unknown potion.
        Identifier id = Identifier.tryParse(potion);
        if (id == null) return null;
        Optional<? extends Holder<Potion>> found = BuiltInRegistries.POTION.get(id);
        // The registry lookup yields a subtype of Holder, so it is widened to Holder<Potion>. A
        // missing entry becomes null for the callers to check.
        return found.map(h -> (Holder<Potion>) h).orElse(null);
    }

    @Override
    public String describe() {
        Holder<Potion> holder = resolve();
        if (holder == null) return "";
        ItemStack stack = new ItemStack(splash ? Items.SPLASH_POTION : Items.POTION);
        stack.set(DataComponents.POTION_CONTENTS, new PotionContents(holder));
        // Builds the same stack as apply() so the displayed name reflects the potion contents and
        // the splash variant.
        String name = stack.getHoverName().getString();
        return count > 1 ? count + "x " + name : name;
    }

    @Override
    public MapCodec<? extends QuestReward> codec() {
        return MAP_CODEC;
    }
}
