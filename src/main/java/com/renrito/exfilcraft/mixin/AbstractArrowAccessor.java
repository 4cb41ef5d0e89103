package com.renrito.exfilcraft.mixin;

import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Exposes the {@code AbstractArrow} internals needed to re-configure an arrow after it was created.
 */
@Mixin(AbstractArrow.class)
public interface AbstractArrowAccessor {

	/** Impact damage. */
	@Accessor("baseDamage")
	double exfilcraft$getBaseDamage();

	/** How many entities this arrow can pass through. */
	@Invoker("setPierceLevel")
	void exfilcraft$setPierceLevel(byte level);

	/** Which weapon fired this arrow. */
	@Accessor("firedFromWeapon")
	void exfilcraft$setFiredFromWeapon(ItemStack stack);
}
