package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.registry.ModItems;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;

import org.jspecify.annotations.Nullable;

/**
 * Every cosmetic cape's id, display name and sigil cost in one place.
 * Per entry the cape id derives the item id ({@code <id>_cape}) and the item name.
 */
public final class CosmeticCapes {

    /** The default sigil cost of a cape. */
    public static final int SIGIL_COST = 16;
    /** A discounted sigil cost for the cheaper batch of capes. */
    public static final int SIGIL_COST_CHEAP = 6;
    /** A cost of 0 marks a free cape. */
    public static final int SIGIL_COST_FREE = 0;

    /** A cost of -1 marks a cape that is not sold. */
    public static final int NOT_SOLD = -1;

    /** One cape: its id, display name and sigil cost. */
    public record Cape(String id, String displayName, int sigilCost) {
        /** The item id, {@code <id>_cape}. */
        public String itemId() {
            // For example, "dragon_rain" becomes "dragon_rain_cape". isHiddenItem matches against
            // this path.
            return id + "_cape";
        }

        /** The display name, derived as {@code <displayName> Cape}. */
        public String itemName() {
            return displayName + " Cape";
        }

        /** Whether this cape is sold. */
        public boolean isSold() {
            // 0 (free) counts as sold. Only the negative NOT_SOLD marks a cape as unsold.
            return sigilCost >= 0;
        }
    }

    private CosmeticCapes() {}

    /**
     * Every registered cape, keyed by id, in registration order. Cost is 0..N sigils,
     * or {@link #NOT_SOLD}.
     */
    private static final Map<String, Cape> CAPES = new LinkedHashMap<>();

    /**
     * Static fields initialise in textual order, so CAPES must stay declared above the first
     * register call or that call hits a null map.
     */
    private static Cape register(Cape cape) {
        // A duplicate id replaces the earlier cape but keeps its original position in the
        // LinkedHashMap order.
        CAPES.put(cape.id(), cape);
        return cape;
    }

    /** Look up a cape by id, or null. */
    public static @Nullable Cape get(String id) {
        return id == null ? null : CAPES.get(id);
    }

    /** Every registered cape, sold or not. */
    public static Collection<Cape> all() {
        // This is a live view of the map, not a copy.
        return CAPES.values();
    }

    /** The capes that are sold, in registry order. */
    public static List<Cape> sold() {
        // The list is unmodifiable and follows registration order.
        return CAPES.values().stream().filter(Cape::isSold).toList();
    }

    /** The registered item for a cape. */
    public static Item itemFor(Cape cape) {
        // Looked up by cape id (e.g. "souls"), not by item id.
        return ModItems.COSMETIC_CAPES.get(cape.id()).get();
    }

    // === Full-price capes ===
    public static final Cape DRAGON_RAIN    = register(new Cape("dragon_rain",     "Dragon Rain",            SIGIL_COST));
    /**
     * Declaration order here sets the order all() and sold() return, and so the listing order.
     */
    public static final Cape NETHER_DRIPS   = register(new Cape("nether_drips",     "Nether Drips",           SIGIL_COST));
    public static final Cape SCULK_POWERED  = register(new Cape("sculk_powered",    "Sculk Powered",          SIGIL_COST));
    public static final Cape SOULS          = register(new Cape("souls",            "Souls",                  SIGIL_COST));
    public static final Cape CHERRY_FLOWERS = register(new Cape("cherry_flowers",   "Cherry Flowers",         SIGIL_COST));
    public static final Cape PUMPKIN_FACE   = register(new Cape("pumpkin_face",     "Pumpkin Face",           SIGIL_COST));
    public static final Cape TIME_MASTER    = register(new Cape("time_master",      "Time Master",            SIGIL_COST));
    public static final Cape CIRCUITS       = register(new Cape("circuits",         "Circuits",               SIGIL_COST));
    public static final Cape KNOTS          = register(new Cape("knots",            "Knots",                  SIGIL_COST));
    public static final Cape STARS          = register(new Cape("stars",            "Stars",                  SIGIL_COST));

    /** The cheaper batch, at 6 sigils. */
    public static final Cape ASSASSIN       = register(new Cape("assassin",         "Assassin",               SIGIL_COST_CHEAP));
    public static final Cape BOW            = register(new Cape("bow",              "Bow",                    SIGIL_COST_CHEAP));
    public static final Cape MAGIC          = register(new Cape("magic",            "Magic",                  SIGIL_COST_CHEAP));
    public static final Cape SHIELD         = register(new Cape("shield",           "Shield",                 SIGIL_COST_CHEAP));
    public static final Cape SWORDS         = register(new Cape("swords",           "Swords",                 SIGIL_COST_CHEAP));

    // === Hidden capes ===
    private static final Set<String> HIDDEN = new HashSet<>();
    /**
     * Both sets must be declared above the registerHidden calls below. Otherwise they are still
     * null when static initialisation reaches them.
     */
    private static final Set<String> HIDDEN_ITEM_PATHS = new HashSet<>();

    private static Cape registerHidden(Cape cape) {
        // Both sets are kept: the cape id for isHidden, and the item path (e.g. "kl_flower_cape")
        // for isHiddenItem.
        HIDDEN.add(cape.id());
        HIDDEN_ITEM_PATHS.add(cape.itemId());
        return register(cape);
    }

    /** Whether this id names the item of a hidden cape. */
    public static boolean isHiddenItem(@Nullable Identifier id) {
        // The same path under another namespace is not treated as hidden.
        return id != null && "exfilcraft".equals(id.getNamespace())
                && HIDDEN_ITEM_PATHS.contains(id.getPath());
    }

    /** Whether a cape is available to a player: every cape except the hidden ones. */
    public static boolean availableTo(Cape cape, ServerPlayer player) {
        // Hidden capes stay registered and are still returned by all() and get().
        return !isHidden(cape);
    }

    /** KL Flower: hidden, never sold. */
    public static final Cape KL_FLOWER       = registerHidden(new Cape("kl_flower",       "KL Flower",       NOT_SOLD));

    /** KL Flower Color: hidden, never sold. */
    public static final Cape KL_FLOWER_COLOR = registerHidden(new Cape("kl_flower_color", "KL Flower Color", NOT_SOLD));

    /** Master Cartographer: registered but not sold. */
    public static final Cape MASTER_CARTOGRAPHER = register(new Cape("master_cartographer", "Master Cartographer", NOT_SOLD));

    /** Whether a cape is one of the hidden ones. */
    public static boolean isHidden(Cape cape) {
        // A null cape is not hidden.
        return cape != null && HIDDEN.contains(cape.id());
    }
}
