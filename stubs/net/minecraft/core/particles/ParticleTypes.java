// Stand-in for Minecraft's class ParticleTypes: the vanilla particle kinds the mod names.
package net.minecraft.core.particles;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Registers a subset of Minecraft's particle kinds in the built-in particle registry when the
 * class loads. Every kind here is created with the limiter override off.
 */
public final class ParticleTypes {
    public static final SimpleParticleType SOUL = register("soul", new SimpleParticleType(false));
    public static final SimpleParticleType PORTAL = register("portal", new SimpleParticleType(false));
    public static final SimpleParticleType HAPPY_VILLAGER = register("happy_villager", new SimpleParticleType(false));
    public static final SimpleParticleType EXPLOSION = register("explosion", new SimpleParticleType(false));
    public static final SimpleParticleType SPLASH = register("splash", new SimpleParticleType(false));
    public static final SimpleParticleType POOF = register("poof", new SimpleParticleType(false));
    public static final SimpleParticleType SOUL_FIRE_FLAME = register("soul_fire_flame", new SimpleParticleType(false));
    public static final SimpleParticleType SONIC_BOOM = register("sonic_boom", new SimpleParticleType(false));
    public static final SimpleParticleType FLAME = register("flame", new SimpleParticleType(false));
    public static final SimpleParticleType CLOUD = register("cloud", new SimpleParticleType(false));
    public static final SimpleParticleType SNOWFLAKE = register("snowflake", new SimpleParticleType(false));
    public static final SimpleParticleType SCULK_SOUL = register("sculk_soul", new SimpleParticleType(false));
    public static final SimpleParticleType REVERSE_PORTAL = register("reverse_portal", new SimpleParticleType(false));
    public static final SimpleParticleType NOTE = register("note", new SimpleParticleType(false));
    public static final SimpleParticleType ITEM_SLIME = register("item_slime", new SimpleParticleType(false));
    public static final SimpleParticleType HEART = register("heart", new SimpleParticleType(false));
    public static final SimpleParticleType BUBBLE = register("bubble", new SimpleParticleType(false));
    public static final SimpleParticleType ANGRY_VILLAGER = register("angry_villager", new SimpleParticleType(false));
    public static final SimpleParticleType SMOKE = register("smoke", new SimpleParticleType(false));
    public static final SimpleParticleType LARGE_SMOKE = register("large_smoke", new SimpleParticleType(false));
    public static final SimpleParticleType CRIT = register("crit", new SimpleParticleType(false));
    public static final SimpleParticleType ENCHANT = register("enchant", new SimpleParticleType(false));
    public static final SimpleParticleType END_ROD = register("end_rod", new SimpleParticleType(false));
    public static final SimpleParticleType WITCH = register("witch", new SimpleParticleType(false));
    public static final SimpleParticleType DRIPPING_WATER = register("dripping_water", new SimpleParticleType(false));
    public static final SimpleParticleType FALLING_WATER = register("falling_water", new SimpleParticleType(false));
    public static final SimpleParticleType SCULK_CHARGE_POP = register("sculk_charge_pop", new SimpleParticleType(false));
    public static final SimpleParticleType ASH = register("ash", new SimpleParticleType(false));
    public static final SimpleParticleType WHITE_ASH = register("white_ash", new SimpleParticleType(false));
    public static final SimpleParticleType CAMPFIRE_COSY_SMOKE = register("campfire_cosy_smoke", new SimpleParticleType(false));
    public static final SimpleParticleType ELECTRIC_SPARK = register("electric_spark", new SimpleParticleType(false));
    public static final SimpleParticleType TOTEM_OF_UNDYING = register("totem_of_undying", new SimpleParticleType(false));
    /**
     * Created with the limiter override off, whereas Minecraft sets it on for this kind.
     */
    public static final SimpleParticleType EXPLOSION_EMITTER = register("explosion_emitter", new SimpleParticleType(false));
    public static final SimpleParticleType DAMAGE_INDICATOR = register("damage_indicator", new SimpleParticleType(false));
    public static final SimpleParticleType SWEEP_ATTACK = register("sweep_attack", new SimpleParticleType(false));
    public static final ParticleType<BlockParticleOption> BLOCK = register("block", new OptionsType<BlockParticleOption>());
    public static final ParticleType<ItemParticleOption> ITEM = register("item", new OptionsType<ItemParticleOption>());
    public static final ParticleType<ColorParticleOption> ENTITY_EFFECT = register("entity_effect", new OptionsType<ColorParticleOption>());
    public static final ParticleType<PowerParticleOption> DRAGON_BREATH = register("dragon_breath", new OptionsType<PowerParticleOption>());
    public static final ParticleType<SpellParticleOption> EFFECT = register("effect", new OptionsType<SpellParticleOption>());
    public static final ParticleType<SpellParticleOption> INSTANT_EFFECT = register("instant_effect", new OptionsType<SpellParticleOption>());
    public static final ParticleType<VibrationParticleOption> VIBRATION = register("vibration", new OptionsType<VibrationParticleOption>());
    public static final ParticleType<ColorParticleOption> TINTED_LEAVES = register("tinted_leaves", new OptionsType<ColorParticleOption>());
    public static final SimpleParticleType DUST_PLUME = register("dust_plume", new SimpleParticleType(false));

    private ParticleTypes() {
    }

    // A particle kind whose options are not (de)serialized by the stand-in.
    private static final class OptionsType<T extends ParticleOptions> extends ParticleType<T> {
        OptionsType() {
            super(false);
        }

        @Override
        public com.mojang.serialization.MapCodec<T> codec() {
            // Gives null where Minecraft gives a working codec. As a result, BLOCK, ITEM,
            // ENTITY_EFFECT and the other kinds built from this class cannot be encoded or decoded
            // through their type here.
            return null;
        }

        @Override
        public net.minecraft.network.codec.StreamCodec<? super net.minecraft.network.RegistryFriendlyByteBuf, T> streamCodec() {
            // Likewise null, so these kinds cannot be sent over the network through their type,
            // unlike the game's.
            return null;
        }
    }

    private static <T extends ParticleType<?>> T register(String name, T type) {
        ((MappedRegistry<ParticleType<?>>) BuiltInRegistries.PARTICLE_TYPE).register(Identifier.withDefaultNamespace(name), type);
        return type;
    }
}
