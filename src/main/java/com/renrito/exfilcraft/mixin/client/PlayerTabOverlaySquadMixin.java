/*
 * Draws a squad icon and an AFK icon to the left of each player's face in the tab list. It wraps
 * the face draw call, runs it unchanged first, then uses the row's PlayerInfo profile id to ask
 * ClientSquadState and ClientAfkState which icons apply. Icons are scaled to the face size.
 */
package com.renrito.exfilcraft.mixin.client;

import com.renrito.exfilcraft.client.ClientAfkState;
import com.renrito.exfilcraft.client.ClientSquadState;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Local;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(PlayerTabOverlay.class)
public abstract class PlayerTabOverlaySquadMixin {
	private static final Identifier SQUAD_ICON = Identifier.fromNamespaceAndPath("exfilcraft", "textures/gui/squad_icon.png");

	private static final Identifier AFK_ICON = Identifier.fromNamespaceAndPath("exfilcraft", "textures/gui/afk_icon.png");

	@WrapOperation(method = "extractRenderState", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/gui/components/PlayerFaceExtractor;extractRenderState(Lnet/minecraft/client/gui/GuiGraphicsExtractor;Lnet/minecraft/resources/Identifier;IIIZZI)V"))
	private void exfilcraft$rowIcons(GuiGraphicsExtractor g, Identifier skin, int x, int y, int size, boolean hat, boolean upsideDown, int color, Operation<Void> original, @Local PlayerInfo info) {
		original.call(g, skin, x, y, size, hat, upsideDown, color);

		UUID id = info.getProfile().id();
		Minecraft mc = Minecraft.getInstance();

		boolean squadHere = false;
		if (ClientSquadState.inSquad()) {
			// The local player's own row gets the squad icon whenever the client is in a squad,
			// without asking isMate.
			boolean self = mc.player != null && id.equals(mc.player.getUUID());
			if (self || ClientSquadState.isMate(id)) {
				squadHere = true;
				// The whole 16 by 16 texture is drawn at size by size, with a one pixel gap left
				// of the face.
				g.blit(
						RenderPipelines.GUI_TEXTURED,
						SQUAD_ICON,
						x - size - 1, y,
						0.0F, 0.0F,
						size, size,
						16, 16,
						16, 16
				);
			}
		}

		if (ClientAfkState.isAfk(id)) {
			// With size 8 and x 100, the squad icon sits at 91 and the AFK icon moves to 82; with
			// no squad icon the AFK icon takes 91.
			int afkX = squadHere ? x - (size + 1) * 2 : x - size - 1;
			g.blit(
					RenderPipelines.GUI_TEXTURED,
					AFK_ICON,
					afkX, y,
					0.0F, 0.0F,
					size, size,
					16, 16,
					16, 16
			);
		}
	}
}
