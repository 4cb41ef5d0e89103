package com.renrito.exfilcraft.faction;

import java.util.Locale;

import net.minecraft.world.item.DyeColor;

/**
 * The fixed set of factions. Each has a display name and the two dye colors
 * of its base faction banner.
 */
public enum Faction {
    /**
     * Declaration order is the order reroll gives out collectibles, so earlier factions get first
     * pick. Renaming a constant changes its id(), which drops its saved bounties and its pattern
     * lookup.
     */
    SQUID   ("Squid",   DyeColor.LIGHT_BLUE, DyeColor.BLUE),
    CHICKEN ("Chicken", DyeColor.WHITE,      DyeColor.RED),
    PIG     ("Pig",     DyeColor.PINK,       DyeColor.PURPLE),
    COW     ("Cow",     DyeColor.WHITE,      DyeColor.BROWN),
    WOLF    ("Wolf",    DyeColor.LIGHT_GRAY, DyeColor.GRAY),
    TURTLE  ("Turtle",  DyeColor.GREEN,      DyeColor.LIME),
    RABBIT  ("Rabbit",  DyeColor.BROWN,      DyeColor.WHITE),
    SHEEP   ("Sheep",   DyeColor.WHITE,      DyeColor.LIGHT_GRAY);

    private final String displayName;
    /** Banner color of the base (tier 0) Faction Banner. */
    private final DyeColor baseColor;
    /** Pattern color of the base (tier 0) Faction Banner. */
    private final DyeColor accentColor;

    Faction(String displayName, DyeColor baseColor, DyeColor accentColor) {
        this.displayName = displayName;
        this.baseColor = baseColor;
        this.accentColor = accentColor;
    }

    /** Lowercase id used in pattern naming ("squid"). */
    public String id() { return name().toLowerCase(Locale.ROOT); }

    public String displayName() { return displayName; }

    public DyeColor baseColor() { return baseColor; }

    public DyeColor accentColor() { return accentColor; }

    /**
     * Case-sensitive: "squid" matches but "Squid" returns null, as do null, empty and unknown ids.
     */
    public static Faction byId(String id) {
        if (id == null || id.isEmpty()) return null;
        for (Faction f : values()) {
            if (f.id().equals(id)) return f;
        }
        return null;
    }
}
