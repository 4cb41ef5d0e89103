// Stand-in for Minecraft's class SoundType: the sounds and their volume and pitch for a kind of block.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;

/**
 * Bundles a volume, a pitch and five sound events (break, step, place, hit, fall) for each kind of
 * block material. In this stub every named constant has volume 1, pitch 1 and null for all five
 * sounds, so each sound getter returns null. In Minecraft each constant names real sound events,
 * and several use other volumes or pitches, such as the anvil's quieter volume.
 */
public class SoundType {
    /**
     * Every constant here is built the same way, so they are distinct objects with identical
     * values; code that tells materials apart by their sounds or volume cannot do so with this
     * stub.
     */
    public static final SoundType EMPTY = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType WOOD = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType GRAVEL = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType GRASS = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType LILY_PAD = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType STONE = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType METAL = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType GLASS = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType WOOL = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType SAND = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType SNOW = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType POWDER_SNOW = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType LADDER = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType ANVIL = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType SLIME_BLOCK = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType HONEY_BLOCK = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType WET_GRASS = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType CORAL_BLOCK = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType BAMBOO = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType BAMBOO_SAPLING = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType SCAFFOLDING = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType SWEET_BERRY_BUSH = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType CROP = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType HARD_CROP = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType VINE = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType NETHER_WART = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType LANTERN = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType STEM = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType NYLIUM = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType FUNGUS = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType ROOTS = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType SHROOMLIGHT = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType WEEPING_VINES = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType TWISTING_VINES = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType SOUL_SAND = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType SOUL_SOIL = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType BASALT = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType WART_BLOCK = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType NETHERRACK = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType NETHER_BRICKS = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType NETHER_SPROUTS = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType NETHER_ORE = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType BONE_BLOCK = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType NETHERITE_BLOCK = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType ANCIENT_DEBRIS = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType LODESTONE = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType CHAIN = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType NETHER_GOLD_ORE = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType GILDED_BLACKSTONE = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType CANDLE = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType AMETHYST = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType AMETHYST_CLUSTER = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType SMALL_AMETHYST_BUD = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType MEDIUM_AMETHYST_BUD = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType LARGE_AMETHYST_BUD = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType TUFF = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType TUFF_BRICKS = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType POLISHED_TUFF = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType CALCITE = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType DRIPSTONE_BLOCK = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType POINTED_DRIPSTONE = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType COPPER = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType COPPER_BULB = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType COPPER_GRATE = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType CAVE_VINES = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType SPORE_BLOSSOM = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType AZALEA = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType FLOWERING_AZALEA = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType MOSS_CARPET = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType PINK_PETALS = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType MOSS = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType BIG_DRIPLEAF = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType SMALL_DRIPLEAF = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType ROOTED_DIRT = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType HANGING_ROOTS = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType AZALEA_LEAVES = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType SCULK_SENSOR = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType SCULK_CATALYST = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType SCULK = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType SCULK_VEIN = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType SCULK_SHRIEKER = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType GLOW_LICHEN = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType DEEPSLATE = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType DEEPSLATE_BRICKS = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType DEEPSLATE_TILES = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType POLISHED_DEEPSLATE = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType FROGLIGHT = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType FROGSPAWN = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType MANGROVE_ROOTS = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType MUDDY_MANGROVE_ROOTS = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType MUD = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType MUD_BRICKS = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType PACKED_MUD = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType HANGING_SIGN = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType NETHER_WOOD_HANGING_SIGN = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType BAMBOO_WOOD_HANGING_SIGN = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType BAMBOO_WOOD = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType NETHER_WOOD = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType CHERRY_WOOD = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType CHERRY_SAPLING = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType CHERRY_LEAVES = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType CHERRY_WOOD_HANGING_SIGN = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType CHISELED_BOOKSHELF = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType SUSPICIOUS_SAND = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType SUSPICIOUS_GRAVEL = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType DECORATED_POT = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType DECORATED_POT_CRACKED = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType TRIAL_SPAWNER = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType SPONGE = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType WET_SPONGE = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType VAULT = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType HEAVY_CORE = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType COBWEB = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType SPAWNER = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType CREAKING_HEART = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType RESIN = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType RESIN_BRICKS = new SoundType(1.0F, 1.0F, null, null, null, null, null);
    public static final SoundType LEAF_LITTER = new SoundType(1.0F, 1.0F, null, null, null, null, null);

    public final float volume;
    public final float pitch;
    private final SoundEvent breakSound;
    private final SoundEvent stepSound;
    private final SoundEvent placeSound;
    private final SoundEvent hitSound;
    private final SoundEvent fallSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound,
                     SoundEvent hitSound, SoundEvent fallSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
        this.stepSound = stepSound;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
        this.fallSound = fallSound;
    }

    public float getVolume() {
        return volume;
    }

    public float getPitch() {
        return pitch;
    }

    public SoundEvent getBreakSound() {
        return breakSound;
    }

    public SoundEvent getStepSound() {
        return stepSound;
    }

    public SoundEvent getPlaceSound() {
        return placeSound;
    }

    public SoundEvent getHitSound() {
        return hitSound;
    }

    public SoundEvent getFallSound() {
        return fallSound;
    }
}
