/*
 * Holds the fixed roster of fish as Entry records. Each record pairs an id with a body shape, a
 * movement behavior, a hitbox size, a spawn category, an attribute preset, a food value and a
 * school size. The e helper fills in the common case, and a few rows use the full constructor
 * instead. The fish entities keep their row and read it back: the id for the bucket item,
 * schoolSize for grouping, and behavior to tell electric rays from stingrays.
 */
package com.renrito.exfilcraft.entity.fish;

import java.util.List;

import net.minecraft.world.entity.MobCategory;

/**
 * The fish roster, one {@link Entry} per fish.
 *
 * <p>Shape describes the body; behavior drives movement AI.
 */
public final class FishCatalog {
    /**
     * Shapes are chosen independently of behavior; for example, piranha pairs the FAT shape with
     * the PIRANHA behavior, and several shapes share a name with a behavior without being the same
     * value.
     */
    public enum Shape {
        SMALL, FAT, TALL, LONG, SALMON,
        PIKE, ANGELFISH, ANGLERFISH, LAMPREY, SIAMESE, STARGAZER,
        ELECTRIC_RAY, STINGRAY, MANTA_RAY
    }

    /**
     * RayFishEntity compares a row's behavior against ELECTRIC_RAY to choose between zapping and
     * stinging.
     */
    public enum Behavior {
        SHOALING,    // grouped schools
        SOLITARY,    // solo
        FLOOR,       // bottom dweller
        /**
         * These three ray behaviors are the exact set that cookable() rejects.
         */
        ELECTRIC_RAY, STING_RAY, MANTA,
        PIRANHA      // aggressive predator
    }

    /** Per-fish attribute preset. */
    public enum Attrs { SMALL, MEDIUM, LARGE, RAY, MANTA, PIRANHA }

    /**
     * @param width      hitbox width in blocks
     * @param height     hitbox height in blocks
     * @param category   {@code WATER_CREATURE} or {@code WATER_AMBIENT}
     * @param nutrition  food points
     * @param schoolSize shoaling size override; 0 = the default school size
     */
    public record Entry(String id, Shape shape, Behavior behavior, float width, float height,
                        MobCategory category, Attrs attrs, int nutrition, int schoolSize) {
        /** Rays are not cookable. */
        public boolean cookable() {
            // Cookability is decided by behavior, not shape. Only the electric_ray, stingray and
            // manta_ray rows return false; every other row, piranha included, returns true.
            return behavior != Behavior.ELECTRIC_RAY && behavior != Behavior.STING_RAY
                    && behavior != Behavior.MANTA;
        }
    }

    /** Water-ambient fish with the default school size. */
    private static Entry e(String id, Shape shape, Behavior behavior, float w, float h, Attrs attrs, int nutrition) {
        // Fixes the category to WATER_AMBIENT and schoolSize to 0, so
        // ShoalingFishEntity.getMaxSchoolSize falls back to the parent default for these rows.
        return new Entry(id, shape, behavior, w, h, MobCategory.WATER_AMBIENT, attrs, nutrition, 0);
    }

    /**
     * The 32 rows are listed alphabetically by id, and List.of makes the list unmodifiable. Only
     * four rows bypass e. Anchovy (24) and sardine (16) set a school size. Manta_ray and piranha
     * are WATER_CREATURE rather than WATER_AMBIENT. At 3.5 blocks, the manta has by far the widest
     * hitbox.
     */
    public static final List<Entry> ALL = List.of(
        new Entry("anchovy",             Shape.SMALL,         Behavior.SHOALING, 0.5f, 0.3f, MobCategory.WATER_AMBIENT, Attrs.MEDIUM, 1, 24),
        e("angelfish",                   Shape.ANGELFISH,     Behavior.SHOALING, 0.5f, 0.5f, Attrs.MEDIUM, 2),
        e("anglerfish",                  Shape.ANGLERFISH,    Behavior.SOLITARY, 0.7f, 0.6f, Attrs.LARGE,  2),
        e("bass",                        Shape.FAT,           Behavior.SHOALING, 0.7f, 0.5f, Attrs.SMALL,  3),
        e("blue_tang",                   Shape.TALL,          Behavior.SHOALING, 0.5f, 0.3f, Attrs.MEDIUM, 2),
        e("bowfin",                      Shape.LONG,          Behavior.SHOALING, 0.9f, 0.3f, Attrs.LARGE,  3),
        e("butterflyfish",               Shape.ANGELFISH,     Behavior.SHOALING, 0.5f, 0.3f, Attrs.MEDIUM, 2),
        e("carp",                        Shape.FAT,           Behavior.SHOALING, 0.7f, 0.5f, Attrs.SMALL,  3),
        e("catfish",                     Shape.LONG,          Behavior.SOLITARY, 0.9f, 0.3f, Attrs.LARGE,  3),
        e("chub",                        Shape.SALMON,        Behavior.SHOALING, 0.7f, 0.4f, Attrs.MEDIUM, 3),
        e("damselfish",                  Shape.TALL,          Behavior.SHOALING, 0.5f, 0.5f, Attrs.MEDIUM, 1),
        e("electric_ray",                Shape.ELECTRIC_RAY,  Behavior.ELECTRIC_RAY, 0.7f, 0.4f, Attrs.RAY, 2),
        e("goldfish",                    Shape.SMALL,         Behavior.SOLITARY, 0.5f, 0.3f, Attrs.MEDIUM, 1),
        e("koi",                         Shape.FAT,           Behavior.SOLITARY, 0.7f, 0.5f, Attrs.SMALL,  2),
        e("lamprey",                     Shape.LAMPREY,       Behavior.SOLITARY, 1.0f, 0.2f, Attrs.MEDIUM, 3),
        e("lungfish",                    Shape.LONG,          Behavior.SOLITARY, 0.7f, 0.4f, Attrs.LARGE,  2),
        new Entry("manta_ray",           Shape.MANTA_RAY,     Behavior.MANTA, 3.5f, 0.5f, MobCategory.WATER_CREATURE, Attrs.MANTA, 3, 0),
        e("minnow",                      Shape.SMALL,         Behavior.SHOALING, 0.5f, 0.3f, Attrs.MEDIUM, 1),
        e("neon_tetra",                  Shape.SMALL,         Behavior.SHOALING, 0.5f, 0.3f, Attrs.MEDIUM, 1),
        e("northern_pike",               Shape.PIKE,          Behavior.SHOALING, 0.7f, 0.4f, Attrs.MEDIUM, 3),
        e("perch",                       Shape.FAT,           Behavior.SHOALING, 0.7f, 0.5f, Attrs.SMALL,  3),
        e("pickerel",                    Shape.PIKE,          Behavior.SHOALING, 0.7f, 0.5f, Attrs.MEDIUM, 3),
        new Entry("piranha",             Shape.FAT,           Behavior.PIRANHA,  0.7f, 0.4f, MobCategory.WATER_CREATURE, Attrs.PIRANHA, 2, 0),
        e("pupfish",                     Shape.SMALL,         Behavior.SHOALING, 0.5f, 0.3f, Attrs.MEDIUM, 1),
        new Entry("sardine",             Shape.SMALL,         Behavior.SHOALING, 0.5f, 0.3f, MobCategory.WATER_AMBIENT, Attrs.MEDIUM, 1, 16),
        e("siamese_fighting_fish",       Shape.SIAMESE,       Behavior.SOLITARY, 0.5f, 0.3f, Attrs.MEDIUM, 1),
        e("silver_stripe_blaasop",       Shape.SALMON,        Behavior.SOLITARY, 0.7f, 0.4f, Attrs.MEDIUM, 3),
        e("stingray",                    Shape.STINGRAY,      Behavior.STING_RAY, 0.7f, 0.4f, Attrs.RAY,   3),
        e("trout",                       Shape.SALMON,        Behavior.SHOALING, 0.7f, 0.4f, Attrs.MEDIUM, 2),
        e("tuna",                        Shape.FAT,           Behavior.SHOALING, 0.7f, 0.5f, Attrs.LARGE,  3),
        e("walleye",                     Shape.SALMON,        Behavior.SHOALING, 0.7f, 0.4f, Attrs.MEDIUM, 3),
        e("whitemargin_stargazer",       Shape.STARGAZER,     Behavior.FLOOR, 0.7f, 0.5f, Attrs.SMALL,  3)
    );

    /**
     * The private constructor keeps this static data holder from being instantiated.
     */
    private FishCatalog() {
    }
}
