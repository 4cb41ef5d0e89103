package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.faction.Faction;

import net.minecraft.world.item.Item;

import org.jspecify.annotations.Nullable;

/** A cape item: either a faction cape with a tier, or a faction-less cosmetic
 * cape with its own texture name. The texture is chosen by
 * {@link #textureName()}. */
public class CapeItem extends Item {
    // Faction capes carry a faction + tier; cosmetic capes carry none and
    // name their own texture instead.
    private final @Nullable Faction faction;
    /**
     * This is 0 for cosmetic capes.
     */
    private final int tier;
    private final @Nullable String cosmeticTexture;

    /** A faction cape: faction + tier, rendered from the faction texture. */
    public CapeItem(Item.Properties properties, Faction faction, int tier) {
        super(properties);
        this.faction = faction;
        this.tier = tier;
        this.cosmeticTexture = null;
    }

    /** A faction-less cosmetic cape, rendered from its own named texture. */
    public CapeItem(Item.Properties properties, String textureName) {
        super(properties);
        this.faction = null;
        // With tier 0, textureName adds no suffix.
        this.tier = 0;
        this.cosmeticTexture = textureName;
    }

    /** The owning faction, or null for a faction-less cosmetic cape. */
    public @Nullable Faction faction() { return faction; }

    /** True for a faction-less cosmetic cape. */
    public boolean isCosmetic() { return faction == null; }

    /**
     * Always 0 for a cosmetic cape.
     */
    public int tier() { return tier; }

    /** The cosmetic texture name, or {@code <faction>_<tier>} for a faction
     * cape ({@code <faction>} alone when the tier is 0). */
    public String textureName() {
        // A cosmetic texture wins. The faction branch is reached only through the faction
        // constructor, which leaves cosmeticTexture null. For example, tier 2 gives "<id>_2".
        return cosmeticTexture != null ? cosmeticTexture : faction.id() + (tier > 0 ? "_" + tier : "");
    }
}
