package com.renrito.exfilcraft.mixin;

import com.renrito.exfilcraft.events.ContainerVehicleQuestHandler;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.vehicle.ContainerEntity;
import net.minecraft.world.entity.vehicle.boat.AbstractChestBoat;
import net.minecraft.world.entity.vehicle.minecart.AbstractMinecartContainer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Credits the player who destroys a container vehicle — a container minecart or a chest boat — via
 * {@link ContainerVehicleQuestHandler#credit}. Blame goes to the damage source's entity, or its direct
 * entity when there is none.
 */
@Mixin({AbstractMinecartContainer.class, AbstractChestBoat.class})
public abstract class ChestVehicleDestroyMixin {

	// This runs at HEAD, before vanilla destroy does any of its work.
	@Inject(method = "destroy(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/damagesource/DamageSource;)V", at = @At("HEAD"))
	private void exfilcraft$creditBrokenOpen(ServerLevel level, DamageSource source, CallbackInfo ci) {
		// The owning entity comes first, such as the shooter of an arrow, then the direct entity.
		Entity blame = source.getEntity() != null ? source.getEntity() : source.getDirectEntity();
		// When the blame is not a player, nobody is credited.
		if (!(blame instanceof ServerPlayer player)) return;
		// The mixin class itself does not declare ContainerEntity, so the target instance must be
		// checked at runtime.
		if (this instanceof ContainerEntity vehicle) ContainerVehicleQuestHandler.credit(player, vehicle);
	}
}
