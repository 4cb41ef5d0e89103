// Stand-in for Minecraft's class MobEffects: the vanilla effects the mod names, registered by id when the class loads.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

public final class MobEffects {
    public static final Holder<MobEffect> ABSORPTION = register("absorption", new AbsorptionEffect());
    public static final Holder<MobEffect> BLINDNESS = register("blindness", MobEffectCategory.HARMFUL, false);
    public static final Holder<MobEffect> DARKNESS = register("darkness", MobEffectCategory.HARMFUL, false);
    public static final Holder<MobEffect> FIRE_RESISTANCE = register("fire_resistance", MobEffectCategory.BENEFICIAL, false);
    public static final Holder<MobEffect> GLOWING = register("glowing", MobEffectCategory.NEUTRAL, false);
    public static final Holder<MobEffect> HUNGER = register("hunger", new HungerEffect());
    public static final Holder<MobEffect> INSTANT_DAMAGE = register("instant_damage", new InstantDamageEffect());
    public static final Holder<MobEffect> INSTANT_HEALTH = register("instant_health", new InstantHealthEffect());
    public static final Holder<MobEffect> INVISIBILITY = register("invisibility", MobEffectCategory.BENEFICIAL, false);
    public static final Holder<MobEffect> LUCK = register("luck", MobEffectCategory.BENEFICIAL, false);
    public static final Holder<MobEffect> NIGHT_VISION = register("night_vision", MobEffectCategory.BENEFICIAL, false);
    public static final Holder<MobEffect> POISON = register("poison", new PoisonEffect());
    public static final Holder<MobEffect> REGENERATION = register("regeneration", new RegenerationEffect());
    public static final Holder<MobEffect> RESISTANCE = register("resistance", MobEffectCategory.BENEFICIAL, false);
    public static final Holder<MobEffect> SATURATION = register("saturation", MobEffectCategory.BENEFICIAL, true);
    public static final Holder<MobEffect> SLOWNESS = register("slowness", MobEffectCategory.HARMFUL, false);
    public static final Holder<MobEffect> SPEED = register("speed", MobEffectCategory.BENEFICIAL, false);
    public static final Holder<MobEffect> STRENGTH = register("strength", MobEffectCategory.BENEFICIAL, false);
    public static final Holder<MobEffect> WEAKNESS = register("weakness", MobEffectCategory.HARMFUL, false);
    public static final Holder<MobEffect> WITHER = register("wither", new WitherEffect());
    public static final Holder<MobEffect> HASTE = register("haste", MobEffectCategory.BENEFICIAL, false);
    public static final Holder<MobEffect> MINING_FATIGUE = register("mining_fatigue", MobEffectCategory.HARMFUL, false);
    public static final Holder<MobEffect> JUMP_BOOST = register("jump_boost", MobEffectCategory.BENEFICIAL, false);
    public static final Holder<MobEffect> NAUSEA = register("nausea", MobEffectCategory.HARMFUL, false);
    public static final Holder<MobEffect> WATER_BREATHING = register("water_breathing", MobEffectCategory.BENEFICIAL, false);
    public static final Holder<MobEffect> HEALTH_BOOST = register("health_boost", MobEffectCategory.BENEFICIAL, false);
    public static final Holder<MobEffect> LEVITATION = register("levitation", MobEffectCategory.HARMFUL, false);
    public static final Holder<MobEffect> UNLUCK = register("unluck", MobEffectCategory.HARMFUL, false);
    public static final Holder<MobEffect> SLOW_FALLING = register("slow_falling", MobEffectCategory.BENEFICIAL, false);
    public static final Holder<MobEffect> CONDUIT_POWER = register("conduit_power", MobEffectCategory.BENEFICIAL, false);
    public static final Holder<MobEffect> DOLPHINS_GRACE = register("dolphins_grace", MobEffectCategory.BENEFICIAL, false);
    public static final Holder<MobEffect> BAD_OMEN = register("bad_omen", MobEffectCategory.NEUTRAL, false);
    public static final Holder<MobEffect> HERO_OF_THE_VILLAGE = register("hero_of_the_village", MobEffectCategory.BENEFICIAL, false);
    public static final Holder<MobEffect> TRIAL_OMEN = register("trial_omen", MobEffectCategory.NEUTRAL, false);
    public static final Holder<MobEffect> RAID_OMEN = register("raid_omen", MobEffectCategory.NEUTRAL, false);
    public static final Holder<MobEffect> WIND_CHARGED = register("wind_charged", MobEffectCategory.NEUTRAL, false);
    public static final Holder<MobEffect> WEAVING = register("weaving", MobEffectCategory.NEUTRAL, false);
    public static final Holder<MobEffect> OOZING = register("oozing", MobEffectCategory.NEUTRAL, false);
    public static final Holder<MobEffect> INFESTED = register("infested", MobEffectCategory.NEUTRAL, false);

    private MobEffects() {
    }

    // Hunger tires a player every tick, by 0.005 a level.
    private static final class HungerEffect extends MobEffect {
        HungerEffect() {
            super(MobEffectCategory.HARMFUL, 0xFFFFFF);
        }

        @Override
        public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
            if (entity instanceof Player player) player.causeFoodExhaustion(0.005F * (amplifier + 1));
            return true;
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            return true;
        }
    }

    // Regeneration heals a hurt entity a point every 50 ticks, halved for each level above the first.
    private static final class RegenerationEffect extends MobEffect {
        RegenerationEffect() {
            super(MobEffectCategory.BENEFICIAL, 0xFFFFFF);
        }

        @Override
        public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
            if (entity.getHealth() < entity.getMaxHealth()) entity.heal(1.0F);
            return true;
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            int every = 50 >> amplifier;
            return every <= 0 || duration % every == 0;
        }
    }

    // Instant health heals 4 a level at once: each tick it lasts, or once from a splash by its share.
    private static final class InstantHealthEffect extends MobEffect {
        InstantHealthEffect() {
            super(MobEffectCategory.BENEFICIAL, 0xFFFFFF, true);
        }

        @Override
        public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
            entity.heal(Math.max(4 << amplifier, 0));
            return true;
        }

        @Override
        public void applyInstantaneousEffect(ServerLevel level, Entity source, Entity indirectSource, LivingEntity entity,
                int amplifier, double health) {
            entity.heal((int) (health * (4 << amplifier) + 0.5));
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            return duration >= 1;
        }
    }

    // Poison hurts a point of magic damage every 25 ticks, halved for each level above the first, but never takes
    // the last point of health.
    private static final class PoisonEffect extends MobEffect {
        PoisonEffect() {
            super(MobEffectCategory.HARMFUL, 0xFFFFFF);
        }

        @Override
        public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
            if (entity.getHealth() > 1.0F) entity.hurtServer(level, entity.damageSources().magic(), 1.0F);
            return true;
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            int every = 25 >> amplifier;
            return every <= 0 || duration % every == 0;
        }
    }

    // Wither hurts a point every 40 ticks, halved for each level above the first, and may kill.
    private static final class WitherEffect extends MobEffect {
        WitherEffect() {
            super(MobEffectCategory.HARMFUL, 0xFFFFFF);
        }

        @Override
        public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
            entity.hurtServer(level, entity.damageSources().wither(), 1.0F);
            return true;
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            int every = 40 >> amplifier;
            return every <= 0 || duration % every == 0;
        }
    }

    // Instant damage hurts 6 a level (doubled per level) at once, by magic; the undead, whom healing hurts, are
    // healed 4 a level instead.
    private static final class InstantDamageEffect extends MobEffect {
        InstantDamageEffect() {
            super(MobEffectCategory.HARMFUL, 0xFFFFFF, true);
        }

        @Override
        public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
            if (entity.isInvertedHealAndHarm()) entity.heal(Math.max(4 << amplifier, 0));
            else entity.hurtServer(level, entity.damageSources().magic(), Math.max(6 << amplifier, 0));
            return true;
        }

        // From a splash, by its share; the thrower, if any, is who hurt it.
        @Override
        public void applyInstantaneousEffect(ServerLevel level, Entity source, Entity indirectSource, LivingEntity entity,
                int amplifier, double health) {
            if (entity.isInvertedHealAndHarm()) {
                entity.heal((int) (health * (4 << amplifier) + 0.5));
                return;
            }
            int amount = (int) (health * (6 << amplifier) + 0.5);
            entity.hurtServer(level, source == null ? entity.damageSources().magic()
                    : entity.damageSources().indirectMagic(source, indirectSource), amount);
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            return duration >= 1;
        }
    }

    // Absorption raises the max absorption by 4 a level and fills it as it starts; it ends once the absorption is
    // spent, and what is left goes with it.
    private static final class AbsorptionEffect extends MobEffect {
        AbsorptionEffect() {
            super(MobEffectCategory.BENEFICIAL, 0xFFFFFF);
            addAttributeModifier(Attributes.MAX_ABSORPTION, Identifier.withDefaultNamespace("effect.absorption"),
                    AttributeModifier.Operation.ADD_VALUE, amplifier -> 4.0 * (amplifier + 1));
        }

        @Override
        public void onEffectStarted(LivingEntity entity, int amplifier) {
            entity.setAbsorptionAmount(Math.max(entity.getAbsorptionAmount(), 4.0F * (amplifier + 1)));
        }

        @Override
        public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
            return entity.getAbsorptionAmount() > 0.0F;
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            return true;
        }
    }

    private static Holder<MobEffect> register(String id, MobEffectCategory category, boolean instantaneous) {
        return register(id, new MobEffect(category, 0xFFFFFF, instantaneous));
    }

    private static Holder<MobEffect> register(String id, MobEffect effect) {
        return Registry.registerForHolder(BuiltInRegistries.MOB_EFFECT, Identifier.withDefaultNamespace(id), effect);
    }
}
