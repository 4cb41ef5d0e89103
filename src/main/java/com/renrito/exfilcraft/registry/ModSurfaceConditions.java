package com.renrito.exfilcraft.registry;

import com.renrito.exfilcraft.worldgen.inject.RuSlopeCondition;
import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.SurfaceRules;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Surface-rule condition codecs
 * ({@link net.minecraft.core.registries.Registries#MATERIAL_CONDITION}). Note the registry is
 * named MATERIAL_CONDITION even though it is the surface-rule condition source registry —
 * material sources live in MATERIAL_RULE.
 */
public final class ModSurfaceConditions {
	private ModSurfaceConditions() {}

	public static final DeferredRegister<MapCodec<? extends SurfaceRules.ConditionSource>> MATERIAL_CONDITIONS =
		DeferredRegister.create(Registries.MATERIAL_CONDITION, "exfilcraft");

	/**
	 * "exfilcraft:slope" is the type name that surface-rule data uses to select this codec.
	 */
	public static final Supplier<MapCodec<RuSlopeCondition>> SLOPE =
		MATERIAL_CONDITIONS.register("slope", () -> RuSlopeCondition.CODEC);
}
