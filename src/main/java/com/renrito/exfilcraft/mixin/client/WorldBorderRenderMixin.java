package com.renrito.exfilcraft.mixin.client;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.raid.RaidBorderRules;
import com.renrito.exfilcraft.registry.ModDimensions;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.WorldBorderRenderer;
import net.minecraft.client.renderer.state.level.WorldBorderRenderState;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(WorldBorderRenderer.class)
public abstract class WorldBorderRenderMixin {
	@Inject(
			method = "render",
			at = @At("HEAD"),
			cancellable = true
	)
	private void exfilcraft$gateModBorderWall(WorldBorderRenderState state, Vec3 cameraPos, double offsetX, double offsetZ, CallbackInfo ci) {
		// Only raid and lobby dimensions are affected; a passable raid border gets its own tint.
		Minecraft mc = Minecraft.getInstance();
		if (mc.level == null || mc.player == null) {
			return;
		}
		ResourceKey<Level> dim = mc.level.dimension();
		boolean raid = ModDimensions.isRaidLevel(dim);
		boolean lobby = ModDimensions.isLobbyLevel(dim);
		if (!raid && !lobby) {
			return;
		}
		// Tint is set before the visibility checks, so a passable raid border also shows its tint
		// when drawn normally.
		if (raid && RaidBorderRules.passable(mc.level)) {
			state.tint = 0xFFE0D820;
		}
		boolean show = raid
				? ExfilCraftConfig.SHOW_RAID_WORLD_BORDER.get()
				: ExfilCraftConfig.SHOW_LOBBY_WORLD_BORDER.get();
		if (show) {
			return; // wall drawn normally
		}
		if (lobby) {
			// Lobby default: no border wall at all.
			ci.cancel();
			return;
		}
		// Raid default: hide the wall all the time, or only once the player is within
		// RAID_BORDER_REVEAL_DISTANCE blocks of it.
		int reveal = ExfilCraftConfig.RAID_BORDER_REVEAL_DISTANCE.get();
		// Zero or negative reveal distance means the raid wall is never shown.
		if (reveal <= 0) {
			ci.cancel(); // reveal disabled — never show it
			return;
		}
		double dist = mc.level.getWorldBorder().getDistanceToBorder(mc.player);
		// At exactly the reveal distance the wall is drawn; only beyond it is drawing cancelled.
		if (dist > reveal) {
			ci.cancel(); // beyond the reveal distance — keep hidden
		}
	}
}
