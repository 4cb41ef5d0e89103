/*
 * Quest reward that gives a sealed schematic for a bench category and tier. It checks first that
 * Schematics reports the pair as decipherable, and logs a warning and gives nothing when it is
 * not. The category is either the exact name of a BenchScope constant or "random". A random
 * category is chosen at apply time among the categories decipherable at this tier. describe()
 * names the sealed item for a fixed category and uses generic text for random.
 */
package com.renrito.exfilcraft.quest.reward;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.enchant.BenchScope;
import com.renrito.exfilcraft.quest.QuestReward;
import com.renrito.exfilcraft.schematic.Schematics;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Data-driven schematic reward: hand the player a sealed (encrypted)
 * schematic of the given category and tier. If no merchant can decipher
 * that category at that tier, the reward is skipped with a warning.
 *
 * Category "random" picks among all categories that can be deciphered at
 * the given tier.
 */
public record GiveSchematicReward(String category, int tier) implements QuestReward {

    /**
     * Both fields are required. There are no defaults for category or tier.
     */
    public static final MapCodec<GiveSchematicReward> MAP_CODEC =
            RecordCodecBuilder.mapCodec(i -> i.group(
                    Codec.STRING.fieldOf("category").forGetter(GiveSchematicReward::category),
                    Codec.INT.fieldOf("tier").forGetter(GiveSchematicReward::tier)
            ).apply(i, GiveSchematicReward::new));

    /**
     * Compared case-insensitively, while other category names must match a constant exactly.
     */
    public static final String RANDOM = "random";

    private BenchScope scope() {
        // valueOf is case-sensitive and matches enum constant names only. Any other text logs a
        // skip and returns null, which ends apply() and empties describe().
        try { return BenchScope.valueOf(category); }
        catch (IllegalArgumentException e) {
            ExfilCraft.LOGGER.warn("give_schematic reward SKIP: unknown category {}", category);
            return null;
        }
    }

    private BenchScope randomScope(ServerPlayer player) {
        // Every scope is tested against this tier, so the random choice is uniform over all
        // categories readable at it.
        List<BenchScope> readable = new ArrayList<>(BenchScope.values().length);
        for (BenchScope s : BenchScope.values()) {
            if (Schematics.canDecipher(s, tier)) readable.add(s);
        }
        if (readable.isEmpty()) {
            ExfilCraft.LOGGER.warn("give_schematic reward SKIP: no category can be deciphered at tier {}", tier);
            return null;
        }
        return readable.get(player.getRandom().nextInt(readable.size()));
    }

    @Override
    public void apply(ServerPlayer player) {
        // On the random path, s is already decipherable. The check below is what filters a named
        // category.
        BenchScope s = RANDOM.equalsIgnoreCase(category) ? randomScope(player) : scope();
        if (s == null) return;
        if (!Schematics.canDecipher(s, tier)) {
            ExfilCraft.LOGGER.warn("give_schematic reward SKIP: {} tier {} cannot be deciphered by any merchant",
                    category, tier);
            return;
        }
        ItemStack stack = Schematics.sealed(s, tier);
        // An empty stack from Schematics is treated as nothing to give.
        if (stack.isEmpty()) return;
        if (!player.getInventory().add(stack)) player.drop(stack, false);
    }

    @Override
    public String describe() {
        // The random category gets fixed text, because the actual category is only rolled in
        // apply().
        if (RANDOM.equalsIgnoreCase(category))
            return "Tier " + tier + " Cryptic Schematic";
        BenchScope s = scope();
        if (s == null) return "";
        // A sealed stack is built only to read its display name, and it is then discarded.
        return Schematics.sealed(s, tier).getHoverName().getString();
    }

    @Override
    public MapCodec<? extends QuestReward> codec() {
        return MAP_CODEC;
    }
}
