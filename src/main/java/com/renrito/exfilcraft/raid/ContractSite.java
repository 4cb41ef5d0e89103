package com.renrito.exfilcraft.raid;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;

/**
 * A remembered contract target -- a fixed block position with the kind of
 * target found there.
 */
public record ContractSite(int x, int y, int z, String kind) {
    /** A captured villager. */
    public static final String KIND_VILLAGER = "villager";
    /** A merchant. */
    public static final String KIND_MERCHANT = "merchant";
    /** An iron golem. */
    public static final String KIND_GOLEM = "golem";

    /** Normalize the lenient kind spellings to one canonical form, or -- when
     *  {@code raw} is none of them -- to {@code null}. */
    public static String kindOf(String raw) {
        // Null input gives null rather than throwing.
        if (raw == null) return null;
        // Case, outer whitespace and inner spaces are ignored. For example, " Iron Golem " becomes
        // "iron_golem", which maps to KIND_GOLEM.
        String t = raw.toLowerCase(Locale.ROOT).trim().replace(' ', '_');
        return switch (t) {
            case "villager", "captured_villager", "prisoner" -> KIND_VILLAGER;
            case "merchant", "lobby_merchant", "missing_merchant",
                    "repairsmith", "smith", "blacksmith", "weaponsmith" -> KIND_MERCHANT;
            case "golem", "iron_golem", "irongolem" -> KIND_GOLEM;
            default -> null;
        };
    }

    /**
     * The kind is stored exactly as given; this codec does not pass it through kindOf.
     */
    public static final Codec<ContractSite> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("x").forGetter(ContractSite::x),
            Codec.INT.fieldOf("y").forGetter(ContractSite::y),
            Codec.INT.fieldOf("z").forGetter(ContractSite::z),
            Codec.STRING.fieldOf("kind").forGetter(ContractSite::kind)
    ).apply(i, ContractSite::new));
}
