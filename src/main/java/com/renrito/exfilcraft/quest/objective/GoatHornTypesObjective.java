package com.renrito.exfilcraft.quest.objective;

import com.renrito.exfilcraft.quest.QuestObjective;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.InstrumentComponent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Collect every goat horn type in the instrument registry. A
 * {@link BankedObjective}: distinct instrument types bank off the player
 * as found, so losing the horn later doesn't undo the progress.
 */
public record GoatHornTypesObjective(java.util.Optional<String> description) implements BankedObjective {

    public static final MapCodec<GoatHornTypesObjective> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.STRING.optionalFieldOf("description").forGetter(GoatHornTypesObjective::description)
    ).apply(i, GoatHornTypesObjective::new));

    /**
     * This is the target only when getCurrentServer returns null. With a server, the live
     * instrument registry size is used instead.
     */
    private static final int VANILLA_INSTRUMENT_COUNT = 8;

    /** All goat horn types in the current registry; falls back to the
     *  vanilla count when no server is running. */
    private static int targetTypes() {
        var server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return VANILLA_INSTRUMENT_COUNT;
        // Counts every entry in the instrument registry. The long count is cast to int.
        return (int) server.registryAccess()
                .lookupOrThrow(Registries.INSTRUMENT).listElements().count();
    }

    /** Instrument registry id of a goat horn stack, or null if it isn't one. */
    private static Identifier instrumentId(ItemStack stack) {
        if (!stack.is(Items.GOAT_HORN)) return null;
        InstrumentComponent ic = stack.get(DataComponents.INSTRUMENT);
        if (ic == null) return null;
        // A holder without a registry key yields null, so such a horn never counts, banks or shows
        // as held.
        return ic.instrument().unwrapKey().map(ResourceKey::identifier).orElse(null);
    }

    /** Distinct instrument ids among the currently-carried goat horns. */
    private static Set<Identifier> heldTypes(ServerPlayer player) {
        // The set collapses duplicates, so two horns of the same type count once.
        Set<Identifier> types = new HashSet<>();
        for (ItemStack stack : QuestItems.carried(player)) {
            Identifier id = instrumentId(stack);
            if (id != null) types.add(id);
        }
        return types;
    }

    /**
     * The "horn:" prefix is what bankedTypes filters ledger keys on, so the two must change
     * together.
     */
    private static String bankKey(Identifier instrument) { return "horn:" + instrument; }

    /** How many distinct horn types are banked on the ledger right now. */
    private static int bankedTypes(Map<String, Integer> banked) {
        int n = 0;
        for (var e : banked.entrySet()) {
            // Only positive values count. A null or 0 entry means the type is not banked.
            if (e.getKey().startsWith("horn:") && e.getValue() != null && e.getValue() > 0) n++;
        }
        return n;
    }

    /**
     * Inert banked count for DISPLAY — banked types plus the held types not
     * already banked; capped at target. Never extracts the held horns.
     */
    private static int bankedPlusHeld(ServerPlayer player, Map<String, Integer> banked) {
        int n = bankedTypes(banked);
        for (Identifier id : heldTypes(player)) {
            // Held types already on the ledger are skipped so they are not counted twice. For
            // example, 3 banked, plus holding one banked type and two new ones, gives 5.
            if (banked.getOrDefault(bankKey(id), 0) <= 0) n++;
        }
        // Capped so the displayed value never exceeds the bar's maximum.
        return Math.min(n, targetTypes());
    }

    @Override public int required() { return 1; }

    /**
     * Stored progress is ignored here. Every type has to be held at the same moment.
     */
    @Override
    public boolean satisfied(ServerPlayer player, int progress) {
        // Without the ledger only the horns in hand count.
        return heldTypes(player).size() >= targetTypes();
    }

    @Override
    public int bankHeld(ServerPlayer player, Map<String, Integer> banked) {
        return bankFrom(QuestItems.carried(player), banked);
    }

    private static int bankFrom(java.util.List<ItemStack> items, Map<String, Integer> banked) {
        int total = 0;
        for (ItemStack stack : items) {
            Identifier id = instrumentId(stack);
            if (id == null) continue;
            String key = bankKey(id);
            // The check runs against the ledger as it is being filled. Of two horns of the same
            // type, only the first is shrunk; the second stays with the player.
            if (banked.getOrDefault(key, 0) > 0) continue;   // already have this type
            // This shrinks the live stack from QuestItems.carried, which removes one horn from the
            // player.
            stack.shrink(1);
            banked.put(key, 1);
            total++;
        }
        // Number of types newly banked by this call; 0 when nothing new was carried.
        return total;
    }

    @Override
    public boolean fullyBanked(Map<String, Integer> banked) {
        return bankedTypes(banked) >= targetTypes();
    }

    @Override
    public boolean completableNow(ServerPlayer player, Map<String, Integer> banked) {
        // Held horns count alongside banked ones, so the stage can finish with the missing types
        // in hand without banking them first.
        return bankedPlusHeld(player, banked) >= targetTypes();
    }

    @Override
    public boolean canBank(ServerPlayer player, Map<String, Integer> banked) {
        for (Identifier id : heldTypes(player)) {   // a held type not yet banked
            if (banked.getOrDefault(bankKey(id), 0) <= 0) return true;
        }
        return false;
    }

    @Override
    public java.util.List<Bar> progressBarsBanked(ServerPlayer player,
                                                  Map<String, Integer> banked) {
        return java.util.List.of(new Bar("Goat horn types", bankedPlusHeld(player, banked), targetTypes()));
    }

    @Override
    public String remainingText(Map<String, Integer> banked) {
        // Only banked types are subtracted, not held ones. For example, a target of 8 with 5
        // banked reads "3 more horn types".
        int left = targetTypes() - bankedTypes(banked);
        return left + (left == 1 ? " more horn type" : " more horn types");
    }

    @Override
    public String describe() {
        return description.orElse("Collect all goat horn types");
    }

    @Override
    public String progressText(ServerPlayer player, int progress) {
        // This reads held horns only and ignores the ledger. The ledger view is
        // progressBarsBanked.
        return "Goat horn types  " + heldTypes(player).size() + "/" + targetTypes();
    }

    @Override
    public java.util.List<Bar> progressBars(ServerPlayer player, int progress) {
        return java.util.List.of(new Bar("Goat horn types", heldTypes(player).size(), targetTypes(),
                "goat horn types found"));
    }

    @Override
    public MapCodec<? extends QuestObjective> codec() { return MAP_CODEC; }
}
