/*
 * Registers the silence and flying potions, each a single effect instance whose length is given in
 * seconds and converted to game ticks.
 */
package com.renrito.exfilcraft.registry;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.alchemy.Potion;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Custom potions. */
public final class ModPotions {
	private ModPotions() {}

	public static final DeferredRegister<Potion> POTIONS =
		DeferredRegister.create(Registries.POTION, "exfilcraft");

	/**
	 * All four silence potions pass this same name, so they differ only in duration.
	 */
	private static final String NAME = "exfilcraft.silence";
	/**
	 * Converts seconds to ticks at 20 per second; for example, 90 gives 1800 ticks.
	 */
	private static int seconds(int s) { return s * 20; }

	public static final Holder<Potion> SILENCE = POTIONS.register("silence",
		() -> new Potion(NAME, new MobEffectInstance(ModEffects.SILENCE, seconds(90))));

	public static final Holder<Potion> LONG_SILENCE = POTIONS.register("long_silence",
		() -> new Potion(NAME, new MobEffectInstance(ModEffects.SILENCE, seconds(180))));

	/**
	 * 135 seconds gives 2700 ticks, which is shorter than the 180-second long variant above.
	 */
	public static final Holder<Potion> DEEP_SILENCE = POTIONS.register("deep_silence",
		() -> new Potion(NAME, new MobEffectInstance(ModEffects.SILENCE, seconds(135))));

	public static final Holder<Potion> LONG_DEEP_SILENCE = POTIONS.register("long_deep_silence",
		() -> new Potion(NAME, new MobEffectInstance(ModEffects.SILENCE, seconds(300))));

	// Flying potions
	private static final String FLYING_NAME = "exfilcraft.flying";

	/**
	 * The flying variants run 15, 20, 25 and 30 seconds, that is 300 to 600 ticks in steps of 100,
	 * and all share FLYING_NAME.
	 */
	public static final Holder<Potion> FLYING = POTIONS.register("flying",
		() -> new Potion(FLYING_NAME, new MobEffectInstance(ModEffects.FLYING, seconds(15))));

	public static final Holder<Potion> LONG_FLYING = POTIONS.register("long_flying",
		() -> new Potion(FLYING_NAME, new MobEffectInstance(ModEffects.FLYING, seconds(20))));

	public static final Holder<Potion> DEEP_FLYING = POTIONS.register("deep_flying",
		() -> new Potion(FLYING_NAME, new MobEffectInstance(ModEffects.FLYING, seconds(25))));

	public static final Holder<Potion> LONG_DEEP_FLYING = POTIONS.register("long_deep_flying",
		() -> new Potion(FLYING_NAME, new MobEffectInstance(ModEffects.FLYING, seconds(30))));
}
