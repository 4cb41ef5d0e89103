/*
 * Holds a shared id-to-codec map and builds one codec whose "type" field picks the payload codec
 * for an effect. bootstrap fills the map with the ten built-in effects and must run before CODEC
 * encodes or decodes anything, since both directions read that map at call time. register can add
 * more ids later; a repeated id replaces the earlier codec.
 */
package com.renrito.exfilcraft.schematic.trait;

import com.renrito.exfilcraft.schematic.trait.effect.AreaBlowEffect;
import com.renrito.exfilcraft.schematic.trait.effect.BonusDropsEffect;
import com.renrito.exfilcraft.schematic.trait.effect.BonusSlotsEffect;
import com.renrito.exfilcraft.schematic.trait.effect.ExtractTimeEffect;
import com.renrito.exfilcraft.schematic.trait.effect.NoiseEffect;
import com.renrito.exfilcraft.schematic.trait.effect.ProjectileDamageEffect;
import com.renrito.exfilcraft.schematic.trait.effect.PvpDamageEffect;
import com.renrito.exfilcraft.schematic.trait.effect.PvpProjectileDamageEffect;
import com.renrito.exfilcraft.schematic.trait.effect.PvpResistEffect;
import com.renrito.exfilcraft.schematic.trait.effect.VisibilityEffect;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.HashMap;
import java.util.Map;

/** Registry of trait effect payload codecs; dispatches by {@code "type"}. */
public final class TraitEffectTypes {
    private TraitEffectTypes() {}

    private static final Map<String, MapCodec<? extends TraitEffect>> BY_ID = new HashMap<>();

    public static void register(String id, MapCodec<? extends TraitEffect> codec) {
        BY_ID.put(id, codec);
    }

    public static final Codec<TraitEffect> CODEC = Codec.STRING.dispatch(
            "type",
            TraitEffectTypes::idOf,
            id -> {
                MapCodec<? extends TraitEffect> c = BY_ID.get(id);
                // An unknown id throws instead of returning a decode error, so a data file naming
                // an unregistered type fails with an exception.
                if (c == null) throw new IllegalStateException("Unknown trait effect type: " + id);
                return c;
            }
    );

    private static String idOf(TraitEffect e) {
        // Encoding finds the id by a linear scan comparing codec instances by identity, so an
        // effect whose codec() returns an instance that was never registered throws below.
        for (Map.Entry<String, MapCodec<? extends TraitEffect>> entry : BY_ID.entrySet()) {
            if (entry.getValue() == e.codec()) return entry.getKey();
        }
        throw new IllegalStateException("Unregistered trait effect: " + e.getClass());
    }

    public static void bootstrap() {
        register("bonus_slots", BonusSlotsEffect.MAP_CODEC);
        register("extract_time", ExtractTimeEffect.MAP_CODEC);
        register("visibility", VisibilityEffect.MAP_CODEC);
        register("noise", NoiseEffect.MAP_CODEC);
        register("projectile_damage", ProjectileDamageEffect.MAP_CODEC);
        register("area_blow", AreaBlowEffect.MAP_CODEC);
        register("pvp_damage", PvpDamageEffect.MAP_CODEC);
        register("pvp_projectile_damage", PvpProjectileDamageEffect.MAP_CODEC);
        register("bonus_drops", BonusDropsEffect.MAP_CODEC);
        register("pvp_resist", PvpResistEffect.MAP_CODEC);
    }
}
