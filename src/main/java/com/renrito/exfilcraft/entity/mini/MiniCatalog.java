/*
 * Holds the fixed table of tiny mob species, turns it into the rows a shop lists, and offers
 * lookups by id. Each Entry records a full-size entity type, that type's box size and a scale, a
 * movement kind, a put-away sound and an optional dress step that equips the body. The private e
 * helpers build these entries into ALL. When the class loads, ALL feeds two derived structures:
 * BY_ID for species lookup, and SHOP_ROWS, which puts the hand-written LEGACY rows ahead of one
 * row per species. Shop rows carry a supplier that builds a new ItemStack on each call and a
 * description fixed when the row is made. populatedGroups reads those rows to decide which Group
 * tabs have content.
 */
package com.renrito.exfilcraft.entity.mini;

import com.renrito.exfilcraft.registry.ModEntities;
import com.renrito.exfilcraft.registry.ModItems;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;

import org.jspecify.annotations.Nullable;

/**
 * Catalog of the tiny mob species and the shop rows built from them.
 */
public final class MiniCatalog {

    /**
     * No instances: every member is a static table or lookup, and the tables are built once when
     * the class loads.
     */
    private MiniCatalog() {}

    /** How a tiny body moves. */
    public enum Move {
        /**
         * The verb strings are spliced into Entry.description, so changing one changes the text of
         * every Entry that uses that movement kind; legacy rows pass their own literal verbs and
         * are not affected.
         */
        GROUND("walks"),
        FLYER("hovers"),
        DRIFTER("drifts");

        private final String verb;

        Move(String verb) {
            this.verb = verb;
        }

        /** The verb used in the item description. */
        public String verb() {
            return verb;
        }

        /**
         * True for both FLYER and DRIFTER, so a drifting body counts as flying too; only GROUND
         * answers false.
         */
        public boolean flies() {
            return this != GROUND;
        }
    }

    /** The shop's tab groups, in tab order. */
    public enum Group {
        /**
         * Declaration order is the tab order: populatedGroups walks values() in this order, and
         * byId scans it front to back, returning the first id match.
         */
        OVERWORLD("overworld", "Overworld"),
        NETHER("nether", "Nether"),
        END("end", "The End"),
        /**
         * The id has no underscore, so byId("deepdark") finds this constant while
         * byId("deep_dark") returns null.
         */
        DEEP_DARK("deepdark", "Deep Dark"),
        ILLAGERS("illagers", "Illagers"),
        BOSSES("bosses", "Bosses");

        /**
         * Short key that byId matches exactly; displayName is only the label text.
         */
        private final String id;
        private final String displayName;

        Group(String id, String displayName) {
            this.id = id;
            this.displayName = displayName;
        }

        public String id() {
            return id;
        }

        public String displayName() {
            return displayName;
        }

        /** By id, or {@code null} for an unknown id. */
        public static @Nullable Group byId(String id) {
            // Linear scan over the six constants. String.equals is case-sensitive, so "Nether"
            // does not match "nether", and a null id matches nothing.
            for (Group g : values()) {
                if (g.id.equals(id)) {
                    return g;
                }
            }
            // There is no default group, so callers must handle null for any id not listed above.
            return null;
        }
    }

    /**
     * One tiny species.
     *
     * @param id           lowercase id
     * @param displayName  the item name
     * @param group        which tab the shop files it under
     * @param cost         shop price
     * @param source       the full-size entity type it copies
     * @param sourceWidth  the source entity's bounding-box width
     * @param sourceHeight the source entity's bounding-box height
     * @param scale        how much of the source's size survives
     * @param move         the flavour of motion
     * @param putAwaySound sound played when packed away
     * @param putAwayPitch pitch of that sound
     * @param dress        extra setup applied to the body, or {@code null} for none
     */
    public record Entry(
            String id,
            String displayName,
            Group group,
            int cost,
            Supplier<EntityType<? extends LivingEntity>> source,
            float sourceWidth,
            float sourceHeight,
            float scale,
            Move move,
            Supplier<SoundEvent> putAwaySound,
            float putAwayPitch,
            @Nullable Consumer<LivingEntity> dress
    ) {

        /** Scaled width, never below 0.4. */
        public float width() {
            // Only width has a floor. For a zombie source of 0.6 at scale 0.4 the product is 0.24,
            // so 0.4 is returned. For a ghast of 4.0 at 0.12 it is 0.48, which passes through
            // unchanged.
            return Math.max(0.4F, sourceWidth * scale);
        }

        public float height() {
            // No floor here, unlike width. A silverfish of 0.3 at 0.65 yields about 0.195, and a
            // zombie of 1.95 at 0.4 yields 0.78.
            return sourceHeight * scale;
        }

        /** The description line for the tiny item. */
        public String description() {
            // Built fresh on each call from bareName and the move's verb. For the Mini Zombie
            // entry the sentence starts "A tiny, harmless Zombie that walks along".
            // legacyDescription repeats this wording and must be kept in step with it.
            return "A tiny, harmless " + bareName() + " that " + move.verb()
                    + " along at your side and deploys with you into raids"
                    + " without counting against your mob limit. Right-click it empty-handed to pack"
                    + " it away, and right-click the item to set it loose again.";
        }

        /** The display name with the leading {@code "Mini "} removed, for sentences. */
        public String bareName() {
            // "Mini " is five characters, so substring(5) turns "Mini Guardian" into "Guardian". A
            // name without that exact prefix, including a lowercase "mini ", is returned whole.
            return displayName.startsWith("Mini ")
                    ? displayName.substring(5)
                    : displayName;
        }
    }

    /**
     * Shorthand for species with no extra setup; it passes null as dress, which the record allows.
     */
    private static Entry e(String id, String displayName, Group group, int cost,
            Supplier<EntityType<? extends LivingEntity>> source, float w, float h, float scale,
            Move move, Supplier<SoundEvent> sound, float pitch) {
        return new Entry(id, displayName, group, cost, source, w, h, scale, move, sound, pitch, null);
    }

    /**
     * Same as the shorter overload but with a non-null dress step, used for the weapon holders and
     * the renamed golem.
     */
    private static Entry e(String id, String displayName, Group group, int cost,
            Supplier<EntityType<? extends LivingEntity>> source, float w, float h, float scale,
            Move move, Supplier<SoundEvent> sound, float pitch, Consumer<LivingEntity> dress) {
        return new Entry(id, displayName, group, cost, source, w, h, scale, move, sound, pitch, dress);
    }

    /** Puts the item in the main hand. */
    private static Consumer<LivingEntity> holding(Supplier<Item> weapon) {
        // The supplier is read each time the consumer runs, not when the catalog loads. Every
        // dressed body therefore gets its own new ItemStack, and an item taken from ModItems is
        // fetched only at that moment.
        return mob -> mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(weapon.get()));
    }

    /** As {@link #holding}, plus an iron shield in the offhand. */
    private static Consumer<LivingEntity> holdingWithShield(Supplier<Item> weapon) {
        // Sets the main hand and the offhand on each run. The offhand gets the same iron shield
        // whatever weapon is passed, and that shield is also fetched from ModItems only when the
        // consumer runs.
        return mob -> {
            mob.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(weapon.get()));
            mob.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(ModItems.IRON_SHIELD.get()));
        };
    }

    /** Every tiny species, in shop order. */
    public static final List<Entry> ALL = List.of(
            // --- OVERWORLD ---------------------------------------------------------------------
            e("mini_zombie", "Mini Zombie", Group.OVERWORLD, 5,
                    () -> EntityTypes.ZOMBIE, 0.6F, 1.95F, 0.4F, Move.GROUND,
                    () -> SoundEvents.ZOMBIE_AMBIENT, 1.5F),
            e("mini_husk", "Mini Husk", Group.OVERWORLD, 7,
                    () -> EntityTypes.HUSK, 0.6F, 1.95F, 0.4F, Move.GROUND,
                    () -> SoundEvents.HUSK_AMBIENT, 1.5F),
            e("mini_drowned", "Mini Drowned", Group.OVERWORLD, 7,
                    () -> EntityTypes.DROWNED, 0.6F, 1.95F, 0.4F, Move.GROUND,
                    () -> SoundEvents.DROWNED_AMBIENT, 1.5F),
            e("mini_zombie_villager", "Mini Zombie Villager", Group.OVERWORLD, 8,
                    () -> EntityTypes.ZOMBIE_VILLAGER, 0.6F, 1.95F, 0.4F, Move.GROUND,
                    () -> SoundEvents.ZOMBIE_VILLAGER_AMBIENT, 1.5F),
            e("mini_skeleton", "Mini Skeleton", Group.OVERWORLD, 5,
                    () -> EntityTypes.SKELETON, 0.6F, 1.99F, 0.4F, Move.GROUND,
                    () -> SoundEvents.SKELETON_AMBIENT, 1.5F, holding(() -> Items.BOW)),
            e("mini_stray", "Mini Stray", Group.OVERWORLD, 7,
                    () -> EntityTypes.STRAY, 0.6F, 1.99F, 0.4F, Move.GROUND,
                    () -> SoundEvents.STRAY_AMBIENT, 1.5F, holding(() -> Items.BOW)),
            e("mini_bogged", "Mini Bogged", Group.OVERWORLD, 8,
                    () -> EntityTypes.BOGGED, 0.6F, 1.99F, 0.4F, Move.GROUND,
                    () -> SoundEvents.BOGGED_AMBIENT, 1.5F, holding(() -> Items.BOW)),
            e("mini_creeper", "Mini Creeper", Group.OVERWORLD, 6,
                    () -> EntityTypes.CREEPER, 0.6F, 1.7F, 0.45F, Move.GROUND,
                    () -> SoundEvents.CREEPER_PRIMED, 1.6F),
            e("mini_snow_creeper", "Mini Snow Creeper", Group.OVERWORLD, 9,
                    () -> ModEntities.SNOW_CREEPER.get(), 0.6F, 1.7F, 0.45F, Move.GROUND,
                    () -> SoundEvents.CREEPER_PRIMED, 1.7F),
            e("mini_spider", "Mini Spider", Group.OVERWORLD, 6,
                    () -> EntityTypes.SPIDER, 1.4F, 0.9F, 0.5F, Move.GROUND,
                    () -> SoundEvents.SPIDER_AMBIENT, 1.6F),
            e("mini_cave_spider", "Mini Cave Spider", Group.OVERWORLD, 7,
                    () -> EntityTypes.CAVE_SPIDER, 0.7F, 0.5F, 0.7F, Move.GROUND,
                    () -> SoundEvents.SPIDER_AMBIENT, 1.8F),
            e("mini_witch", "Mini Witch", Group.OVERWORLD, 10,
                    () -> EntityTypes.WITCH, 0.6F, 1.95F, 0.4F, Move.GROUND,
                    () -> SoundEvents.WITCH_AMBIENT, 1.5F),
            e("mini_slime", "Mini Slime", Group.OVERWORLD, 7,
                    () -> EntityTypes.SLIME, 0.52F, 0.52F, 0.7F, Move.GROUND,
                    () -> SoundEvents.SLIME_SQUISH_SMALL, 1.5F),
            e("mini_silverfish", "Mini Silverfish", Group.OVERWORLD, 6,
                    () -> EntityTypes.SILVERFISH, 0.4F, 0.3F, 0.65F, Move.GROUND,
                    () -> SoundEvents.SILVERFISH_AMBIENT, 1.8F),
            e("mini_phantom", "Mini Phantom", Group.OVERWORLD, 9,
                    () -> EntityTypes.PHANTOM, 0.9F, 0.5F, 0.3F, Move.FLYER,
                    () -> SoundEvents.PHANTOM_AMBIENT, 1.6F),
            e("mini_sea_guardian", "Mini Guardian", Group.OVERWORLD, 12,
                    () -> EntityTypes.GUARDIAN, 0.85F, 0.85F, 0.55F, Move.DRIFTER,
                    () -> SoundEvents.GUARDIAN_AMBIENT, 1.6F),
            e("mini_creaking", "Mini Creaking", Group.OVERWORLD, 12,
                    () -> EntityTypes.CREAKING, 0.9F, 2.7F, 0.3F, Move.GROUND,
                    () -> SoundEvents.CREAKING_AMBIENT, 1.4F),
            e("mini_breeze", "Mini Breeze", Group.OVERWORLD, 14,
                    () -> EntityTypes.BREEZE, 0.6F, 1.77F, 0.45F, Move.GROUND,
                    () -> SoundEvents.BREEZE_IDLE_AIR, 1.5F),
            e("mini_iron_golem", "Mini Iron Golem", Group.OVERWORLD, 12,
                    () -> EntityTypes.IRON_GOLEM, 1.4F, 2.7F, 0.3F, Move.GROUND,
                    () -> SoundEvents.IRON_GOLEM_STEP, 1.5F),

            // --- NETHER -----------------------------------------------------------------------
            e("mini_wither_skeleton", "Mini Wither Skeleton", Group.NETHER, 11,
                    () -> EntityTypes.WITHER_SKELETON, 0.7F, 2.4F, 0.35F, Move.GROUND,
                    () -> SoundEvents.WITHER_SKELETON_AMBIENT, 1.5F,
                    holding(() -> Items.STONE_SWORD)),
            e("mini_blaze", "Mini Blaze", Group.NETHER, 12,
                    () -> EntityTypes.BLAZE, 0.6F, 1.8F, 0.45F, Move.FLYER,
                    () -> SoundEvents.BLAZE_AMBIENT, 1.5F),
            e("mini_magma_cube", "Mini Magma Cube", Group.NETHER, 8,
                    () -> EntityTypes.MAGMA_CUBE, 0.52F, 0.52F, 0.7F, Move.GROUND,
                    () -> SoundEvents.MAGMA_CUBE_SQUISH_SMALL, 1.5F),
            e("mini_ghast", "Mini Ghast", Group.NETHER, 13,
                    () -> EntityTypes.GHAST, 4.0F, 4.0F, 0.12F, Move.FLYER,
                    () -> SoundEvents.GHAST_AMBIENT, 1.6F),
            e("mini_zombified_piglin", "Mini Zombified Piglin", Group.NETHER, 8,
                    () -> EntityTypes.ZOMBIFIED_PIGLIN, 0.6F, 1.95F, 0.4F, Move.GROUND,
                    () -> SoundEvents.ZOMBIFIED_PIGLIN_AMBIENT, 1.5F,
                    holding(() -> Items.GOLDEN_SWORD)),
            e("mini_piglin", "Mini Piglin", Group.NETHER, 9,
                    () -> EntityTypes.PIGLIN, 0.6F, 1.95F, 0.4F, Move.GROUND,
                    () -> SoundEvents.PIGLIN_AMBIENT, 1.5F, holding(() -> Items.GOLDEN_SWORD)),
            e("mini_piglin_brute", "Mini Piglin Brute", Group.NETHER, 13,
                    () -> EntityTypes.PIGLIN_BRUTE, 0.6F, 1.95F, 0.4F, Move.GROUND,
                    () -> SoundEvents.PIGLIN_BRUTE_AMBIENT, 1.4F, holding(() -> Items.GOLDEN_AXE)),
            e("mini_hoglin", "Mini Hoglin", Group.NETHER, 10,
                    () -> EntityTypes.HOGLIN, 1.4F, 1.4F, 0.42F, Move.GROUND,
                    () -> SoundEvents.HOGLIN_AMBIENT, 1.5F),
            e("mini_zoglin", "Mini Zoglin", Group.NETHER, 12,
                    () -> EntityTypes.ZOGLIN, 1.4F, 1.4F, 0.42F, Move.GROUND,
                    () -> SoundEvents.ZOGLIN_AMBIENT, 1.5F),
            e("mini_bulwark", "Mini Bulwark", Group.NETHER, 16,
                    () -> ModEntities.BULWARK.get(), 0.7F, 2.4F, 0.35F, Move.GROUND,
                    () -> SoundEvents.WITHER_SKELETON_AMBIENT, 1.4F,
                    holding(() -> Items.STONE_AXE)),
            e("mini_vessel", "Mini Vessel", Group.NETHER, 14,
                    () -> ModEntities.VESSEL.get(), 0.7F, 2.4F, 0.35F, Move.GROUND,
                    () -> SoundEvents.WITHER_SKELETON_AMBIENT, 1.5F,
                    holding(() -> Items.IRON_SWORD)),
            e("mini_cataphract", "Mini Cataphract", Group.NETHER, 17,
                    () -> ModEntities.CATAPHRACT.get(), 0.7F, 2.4F, 0.35F, Move.GROUND,
                    () -> SoundEvents.WITHER_SKELETON_AMBIENT, 1.3F,
                    holdingWithShield(() -> Items.IRON_SWORD)),
            e("mini_shade", "Mini Shade", Group.NETHER, 12,
                    () -> ModEntities.SHADE.get(), 0.4F, 0.8F, 0.6F, Move.FLYER,
                    () -> SoundEvents.VEX_AMBIENT, 1.6F),
            e("mini_trophyhunter", "Mini Trophyhunter", Group.NETHER, 18,
                    () -> ModEntities.TROPHYHUNTER.get(), 0.6F, 1.95F, 0.4F, Move.GROUND,
                    () -> SoundEvents.PIGLIN_AMBIENT, 1.4F,
                    holding(() -> Items.CROSSBOW)),

            // --- THE END ----------------------------------------------------------------------
            e("mini_endermite", "Mini Endermite", Group.END, 8,
                    () -> EntityTypes.ENDERMITE, 0.4F, 0.3F, 0.65F, Move.GROUND,
                    () -> SoundEvents.ENDERMITE_AMBIENT, 1.8F),
            e("mini_enderman", "Mini Enderman", Group.END, 11,
                    () -> EntityTypes.ENDERMAN, 0.6F, 2.9F, 0.3F, Move.GROUND,
                    () -> SoundEvents.ENDERMAN_AMBIENT, 1.5F),
            e("mini_shulker", "Mini Shulker", Group.END, 12,
                    () -> EntityTypes.SHULKER, 1.0F, 1.0F, 0.5F, Move.GROUND,
                    () -> SoundEvents.SHULKER_AMBIENT, 1.5F),
            e("mini_creender", "Mini Creender", Group.END, 13,
                    () -> ModEntities.CREENDER.get(), 0.6F, 1.7F, 0.45F, Move.GROUND,
                    () -> SoundEvents.ENDERMAN_AMBIENT, 1.6F),
            e("mini_shadow_walker", "Mini Shadow Walker", Group.END, 14,
                    () -> ModEntities.SHADOW_WALKER.get(), 0.6F, 1.95F, 0.4F, Move.GROUND,
                    () -> SoundEvents.ENDERMAN_AMBIENT, 1.5F),
            e("mini_end_slime", "Mini End Slime", Group.END, 10,
                    () -> ModEntities.END_SLIME.get(), 0.52F, 0.52F, 0.7F, Move.GROUND,
                    () -> SoundEvents.SLIME_SQUISH_SMALL, 1.7F),
            e("mini_cubozoa", "Mini Cubozoa", Group.END, 11,
                    () -> ModEntities.CUBOZOA.get(), 0.7F, 0.8F, 0.6F, Move.DRIFTER,
                    () -> SoundEvents.GENERIC_SWIM, 1.6F),

            // --- DEEP DARK --------------------------------------------------------------------
            e("mini_echos", "Mini Echos", Group.DEEP_DARK, 12,
                    () -> ModEntities.ECHOS.get(), 0.6F, 1.95F, 0.4F, Move.GROUND,
                    () -> SoundEvents.ZOMBIE_AMBIENT, 1.3F),
            e("mini_orbling", "Mini Orbling", Group.DEEP_DARK, 10,
                    () -> ModEntities.ORBLING.get(), 0.35F, 0.35F, 0.7F, Move.FLYER,
                    () -> SoundEvents.EXPERIENCE_ORB_PICKUP, 1.5F),

            // --- THE ILLAGERS -----------------------------------------------------------------
            e("mini_pillager", "Mini Pillager", Group.ILLAGERS, 9,
                    () -> EntityTypes.PILLAGER, 0.6F, 1.95F, 0.4F, Move.GROUND,
                    () -> SoundEvents.PILLAGER_AMBIENT, 1.5F, holding(() -> Items.CROSSBOW)),
            e("mini_vindicator", "Mini Vindicator", Group.ILLAGERS, 10,
                    () -> EntityTypes.VINDICATOR, 0.6F, 1.95F, 0.4F, Move.GROUND,
                    () -> SoundEvents.VINDICATOR_AMBIENT, 1.5F, holding(() -> Items.IRON_AXE)),
            e("mini_evoker", "Mini Evoker", Group.ILLAGERS, 14,
                    () -> EntityTypes.EVOKER, 0.6F, 1.95F, 0.4F, Move.GROUND,
                    () -> SoundEvents.EVOKER_AMBIENT, 1.5F),
            e("mini_illusioner", "Mini Illusioner", Group.ILLAGERS, 16,
                    () -> EntityTypes.ILLUSIONER, 0.6F, 1.95F, 0.4F, Move.GROUND,
                    () -> SoundEvents.ILLUSIONER_AMBIENT, 1.5F, holding(() -> Items.BOW)),
            e("mini_ravager", "Mini Ravager", Group.ILLAGERS, 15,
                    () -> EntityTypes.RAVAGER, 1.95F, 2.2F, 0.32F, Move.GROUND,
                    () -> SoundEvents.RAVAGER_AMBIENT, 1.4F),
            e("mini_marksman", "Mini Marksman", Group.ILLAGERS, 12,
                    () -> ModEntities.MARKSMAN.get(), 0.6F, 1.95F, 0.4F, Move.GROUND,
                    () -> SoundEvents.PILLAGER_AMBIENT, 1.5F, holding(() -> Items.BOW)),
            e("mini_prowler", "Mini Prowler", Group.ILLAGERS, 12,
                    () -> ModEntities.PROWLER.get(), 0.6F, 1.95F, 0.4F, Move.GROUND,
                    () -> SoundEvents.VINDICATOR_AMBIENT, 1.5F, holding(() -> Items.IRON_AXE)),
            e("mini_guardsman", "Mini Guardsman", Group.ILLAGERS, 13,
                    () -> ModEntities.GUARDSMAN.get(), 0.6F, 1.95F, 0.4F, Move.GROUND,
                    () -> SoundEvents.VINDICATOR_AMBIENT, 1.5F,
                    holdingWithShield(() -> Items.IRON_SWORD)),
            e("mini_enforcer", "Mini Enforcer", Group.ILLAGERS, 16,
                    () -> ModEntities.ENFORCER.get(), 0.5F, 1.92F, 0.42F, Move.GROUND,
                    () -> SoundEvents.VINDICATOR_AMBIENT, 1.4F,
                    holding(() -> ModItems.IRON_HATCHET.get())),
            e("mini_apothecary", "Mini Apothecary", Group.ILLAGERS, 17,
                    () -> ModEntities.APOTHECARY.get(), 0.5F, 1.92F, 0.42F, Move.GROUND,
                    () -> SoundEvents.EVOKER_AMBIENT, 1.5F,
                    holding(() -> Items.IRON_AXE)),
            e("mini_firecaller", "Mini Firecaller", Group.ILLAGERS, 15,
                    () -> ModEntities.FIRECALLER.get(), 0.6F, 1.95F, 0.4F, Move.GROUND,
                    () -> SoundEvents.EVOKER_AMBIENT, 1.6F),
            e("mini_sorcerer", "Mini Sorcerer", Group.ILLAGERS, 16,
                    () -> ModEntities.SORCERER.get(), 0.6F, 1.95F, 0.4F, Move.GROUND,
                    () -> SoundEvents.EVOKER_AMBIENT, 1.4F),

            // --- BOSSES -----------------------------------------------------------------------
            e("mini_archevoker", "Mini Archevoker", Group.BOSSES, 30,
                    () -> ModEntities.ARCHEVOKER.get(), 0.6F, 1.95F, 0.4F, Move.GROUND,
                    () -> SoundEvents.EVOKER_AMBIENT, 1.3F),
            e("mini_bonecaller", "Mini Bonecaller", Group.BOSSES, 26,
                    () -> ModEntities.BONECALLER.get(), 0.6F, 1.95F, 0.4F, Move.GROUND,
                    () -> SoundEvents.EVOKER_AMBIENT, 1.2F),
            e("mini_arbiter", "Mini Arbiter", Group.BOSSES, 22,
                    () -> ModEntities.ARBITER.get(), 0.5F, 2.48F, 0.34F, Move.GROUND,
                    () -> SoundEvents.VINDICATOR_AMBIENT, 1.2F,
                    holdingWithShield(() -> Items.STONE_SWORD)),

            // An iron golem body told apart by its custom name.
            e("mini_enraged_golem", "Mini Enraged Golem", Group.OVERWORLD, 20,
                    () -> EntityTypes.IRON_GOLEM, 1.4F, 2.7F, 0.3F, Move.GROUND,
                    () -> SoundEvents.IRON_GOLEM_DAMAGE, 1.3F,
                    mob -> mob.setCustomName(Component.literal("Enraged Golem")))
    );

    /**
     * Static fields initialise in textual order, so this must stay below ALL. Moved above it,
     * byId() would iterate a list that is still null and class loading would fail.
     */
    private static final Map<String, Entry> BY_ID = byId();

    private static Map<String, Entry> byId() {
        // Filled in ALL's order; if two entries ever shared an id, put would keep the later one
        // without complaint.
        Map<String, Entry> map = new LinkedHashMap<>();
        for (Entry e : ALL) {
            map.put(e.id(), e);
        }
        // Map.copyOf yields an unmodifiable map whose iteration order is not tied to insertion, so
        // BY_ID serves lookup only and ALL stays the source of ordering.
        return Map.copyOf(map);
    }

    /** By id, or {@code null} for an unknown id. */
    public static @Nullable Entry get(String id) {
        // Only species in ALL are found here. The legacy shop ids, such as mini_wither, have no
        // Entry and return null.
        return BY_ID.get(id);
    }

    /**
     * One shop row. The stack supplier builds a fresh stack on every call.
     */
    public record Shop(
            String id,
            String displayName,
            Group group,
            int cost,
            Supplier<ItemStack> stack,
            String description
    ) {
    }

    /** Shop rows for mini items that are registered outside {@link #ALL}. */
    private static final List<Shop> LEGACY = List.of(
            new Shop("mini_ender_dragon", "Mini Ender Dragon", Group.BOSSES, 32,
                    () -> new ItemStack(ModItems.MINI_ENDER_DRAGON.get()),
                    legacyDescription("Ender Dragon", "hovers")),
            new Shop("mini_wither", "Mini Wither", Group.BOSSES, 27,
                    () -> new ItemStack(ModItems.MINI_WITHER.get()),
                    legacyDescription("Wither", "walks")),
            new Shop("mini_warden", "Mini Warden", Group.BOSSES, 30,
                    () -> new ItemStack(ModItems.MINI_WARDEN.get()),
                    legacyDescription("Warden", "walks")),
            new Shop("mini_guardian", "Mini Elder Guardian", Group.BOSSES, 25,
                    () -> new ItemStack(ModItems.MINI_GUARDIAN.get()),
                    legacyDescription("Elder Guardian", "drifts")),
            new Shop("mini_mimic", "Mini Mimic", Group.OVERWORLD, 15,
                    () -> new ItemStack(ModItems.MINI_MIMIC.get()),
                    legacyDescription("Mimic", "walks"))
    );

    /** The same sentence as {@link Entry#description()}, for the legacy rows. */
    private static String legacyDescription(String bareName, String verb) {
        // Same text as Entry.description with the bare name and verb passed in, since legacy rows
        // have no Entry to build it from. For the warden row it reads "A tiny, harmless Warden
        // that walks along".
        return "A tiny, harmless " + bareName + " that " + verb
                + " along at your side and deploys with you into raids"
                + " without counting against your mob limit. Right-click it empty-handed to pack"
                + " it away, and right-click the item to set it loose again.";
    }

    /**
     * Declared after LEGACY and ALL so that both are already set when shopRowList runs at class
     * load; it is built once and shared by every caller.
     */
    private static final List<Shop> SHOP_ROWS = shopRowList();

    private static List<Shop> shopRowList() {
        // Legacy rows are copied in first, so shopRows starts with the five legacy rows before any
        // species from ALL.
        List<Shop> rows = new ArrayList<>(LEGACY);
        // Rows follow ALL's order and are not sorted by group. mini_enraged_golem is OVERWORLD yet
        // sits after the BOSSES species, so it ends up as the last row.
        for (Entry e : ALL) {
            // The lambda captures this loop's entry, so each stack supplier asks ModItems.miniItem
            // for that entry's id on every call. The description string, by contrast, is computed
            // once here.
            rows.add(new Shop(e.id(), e.displayName(), e.group(), e.cost(),
                    () -> new ItemStack(ModItems.miniItem(e.id())), e.description()));
        }
        // List.copyOf gives an unmodifiable list, so callers cannot add, remove or reorder rows
        // through shopRows.
        return List.copyOf(rows);
    }

    /** The legacy rows followed by one row per {@link #ALL} entry. */
    public static List<Shop> shopRows() {
        // Returns the shared list built at class load, not a copy; no work is done per call.
        return SHOP_ROWS;
    }

    /** By id, or {@code null} if no row has that id. */
    public static @Nullable Shop shopRow(String id) {
        // Linear scan in row order, so a legacy row would shadow a species row with the same id.
        // Unlike get, this also finds the legacy ids. A null id never matches, because equals is
        // called on the row's own id.
        for (Shop s : SHOP_ROWS) {
            if (s.id().equals(id)) {
                return s;
            }
        }
        return null;
    }

    /** Every group that has at least one row, in tab order. */
    public static List<Group> populatedGroups() {
        // A new ArrayList is built on each call, so callers may change it without touching the
        // catalog.
        List<Group> out = new ArrayList<>();
        // The outer loop over Group.values() keeps tab order. The inner scan stops at the first
        // row in that group, so each group is added at most once and groups with no rows are left
        // out.
        for (Group g : Group.values()) {
            for (Shop s : SHOP_ROWS) {
                if (s.group() == g) {
                    out.add(g);
                    break;
                }
            }
        }
        return out;
    }
}
