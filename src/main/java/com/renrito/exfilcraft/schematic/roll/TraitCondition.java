package com.renrito.exfilcraft.schematic.roll;

import com.renrito.exfilcraft.data.json.JsonOverlayLoader;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/**
 * A trait condition band: its authored {@code adjective} (used in the item name),
 * {@code description} and optional {@code peak} text, a pick {@code weight}, a
 * {@code power} multiplier, and the {@link #requirements} loot predicate that gates
 * the trait at run time.
 * <p>
 * Loaded from {@code trait_conditions}.
 *
 * <ul>
 *   <li>{@link #constant}: the band ignores the rolled tier and its power.</li>
 *   <li>{@link #scale}: the scale-axis id; empty means the trait applies flat.</li>
 *   <li>{@link #requiresSky}: evaluate only in a dimension with sky light.</li>
 * </ul>
 */
public record TraitCondition(
        String id,
        String adjective,
        String description,
        String peak,
        int weight,
        double power,
        boolean constant,
        String scale,
        boolean requiresSky,
        boolean recheck,
        LootItemCondition requirements
) {
    /**
     * The id is optional and defaults to empty. withId supplies it afterwards. Weight defaults to
     * 10 and power to 1.0, and requirements must always be present.
     */
    public static final Codec<TraitCondition> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            Codec.STRING.optionalFieldOf("id", "").forGetter(TraitCondition::id),
            Codec.STRING.fieldOf("adjective").forGetter(TraitCondition::adjective),
            Codec.STRING.fieldOf("description").forGetter(TraitCondition::description),
            // The band's "strongest" text; when empty the description is used instead.
            Codec.STRING.optionalFieldOf("peak", "").forGetter(TraitCondition::peak),
            Codec.INT.optionalFieldOf("weight", 10).forGetter(TraitCondition::weight),
            Codec.DOUBLE.optionalFieldOf("power", 1.0).forGetter(TraitCondition::power),
            // A constant band uses tier 0 and power 1.0 regardless of the roll.
            Codec.BOOL.optionalFieldOf("constant", false).forGetter(TraitCondition::constant),
            // Scale-axis id; empty = no scaling.
            Codec.STRING.optionalFieldOf("scale", "").forGetter(TraitCondition::scale),
            Codec.BOOL.optionalFieldOf("requires_sky", false).forGetter(TraitCondition::requiresSky),
            Codec.BOOL.optionalFieldOf("recheck", false).forGetter(TraitCondition::recheck),
            LootItemCondition.DIRECT_CODEC.fieldOf("requirements").forGetter(TraitCondition::requirements)
    ).apply(inst, TraitCondition::new));

    /**
     * This reads the band files under trait_conditions, decoded with CODEC.
     */
    public static final JsonOverlayLoader<TraitCondition> LOADER =
            new JsonOverlayLoader<>("trait_conditions", CODEC);

    /** A copy of this condition with the given id. */
    public TraitCondition withId(String newId) {
        // Every field except the id is carried over unchanged.
        return new TraitCondition(newId, adjective, description, peak, weight, power,
                constant, scale, requiresSky, recheck, requirements);
    }

    /** The authored {@link #peak}, or the {@link #description} when no peak is set. */
    public String peakOrDescription() {
        // A null peak falls back to the description, the same as an empty one.
        return peak != null && !peak.isEmpty() ? peak : description;
    }
}
