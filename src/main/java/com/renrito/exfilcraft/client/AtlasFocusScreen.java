/*
 * Full-screen overlay for panning and zooming one atlas display in place, without pausing the game
 * or dimming the world. Mouse positions are turned into a camera ray and intersected with the
 * display's plane, giving coordinates from 0 to 1 across the quad. Dragging and scrolling change
 * the entity's view centre and chunkPx, clamp them, and set texDirty so the renderer repaints on
 * the next extraction. The screen closes when the entity is removed, the player leaves a 64-block
 * range, or the inventory or sneak key is pressed.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.AtlasDisplayEntity;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class AtlasFocusScreen extends Screen {

	private final AtlasDisplayEntity map;

	public AtlasFocusScreen(AtlasDisplayEntity map) {
		super(Component.translatable("screen.exfilcraft.atlas_focus.title"));
		this.map = map;
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
	}

	@Override
	public void tick() {
		Minecraft mc = Minecraft.getInstance();
		if (mc.player == null || mc.level == null || map.isRemoved()
				|| mc.player.blockPosition().distSqr(map.blockPosition()) > 64 * 64) {
			onClose();
		}
	}

	@Override
	public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
		if (event.button() != 0)
			return super.mouseDragged(event, dragX, dragY);

		double[] now = planeUv(event.x(), event.y());
		double[] before = planeUv(event.x() - dragX, event.y() - dragY);
		if (now == null || before == null)
			return true;

		double span = span();
		// Subtracting the uv change times span moves the map along with the cursor; a 0.1 uv drag
		// over an 84-chunk span shifts the centre by 8.4 chunks.
		map.centerChunkX -= (now[0] - before[0]) * span;
		map.centerChunkZ -= (now[1] - before[1]) * span;
		map.clampPan();
		map.texDirty = true;
		return true;
	}

	@Override
	public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
		if (scrollY == 0)
			return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);

		double[] uv = planeUv(mouseX, mouseY);
		// Zoom anchors on the cursor only when it lies over the quad; otherwise the view zooms
		// about its current centre.
		boolean overMap = uv != null && uv[0] >= 0 && uv[0] <= 1 && uv[1] >= 0 && uv[1] <= 1;
		double anchorX = 0;
		double anchorZ = 0;
		if (overMap) {
			double span = span();
			anchorX = map.centerChunkX + (uv[0] - 0.5) * span;
			anchorZ = map.centerChunkZ + (uv[1] - 0.5) * span;
		}

		// Each notch scales chunkPx by 1.2, or by its inverse when scrolling down; the centre is
		// then recomputed so the chunk under the cursor stays put.
		map.chunkPx = map.clampZoom(map.chunkPx * (scrollY > 0 ? 1.2 : 1 / 1.2));

		if (overMap) {
			double span = span();
			map.centerChunkX = anchorX - (uv[0] - 0.5) * span;
			map.centerChunkZ = anchorZ - (uv[1] - 0.5) * span;
		}

		map.clampPan();
		map.texDirty = true;
		return true;
	}

	private double span() {
		return map.viewSpanChunks();
	}

	private double @Nullable [] planeUv(double mouseX, double mouseY) {
		Minecraft mc = Minecraft.getInstance();
		Camera cam = mc.gameRenderer.mainCamera();
		Direction facing = map.getFacing();
		Vec3 n = AtlasDisplayRenderer.normal(facing);

		// Turns screen pixels into normalised device coordinates from -1 to 1, with y flipped so
		// up is positive.
		double ndcX = 2.0 * mouseX / width - 1.0;
		double ndcY = 1.0 - 2.0 * mouseY / height;
		Vec3 dir = cam.getNearPlane(cam.getFov()).getPointOnPlane((float) ndcX, (float) ndcY);

		double denom = dir.dot(n);
		// Returns null when the ray is nearly parallel to the plane or the plane is behind the
		// camera (t <= 0).
		if (Math.abs(denom) < 1.0E-4)
			return null;
		Vec3 eye = cam.position();
		Vec3 plane = map.position();
		double t = plane.subtract(eye).dot(n) / denom;
		if (t <= 0)
			return null;

		Vec3 local = eye.add(dir.scale(t)).subtract(plane);
		// Projects the hit point onto the renderer's right and down axes and divides by the
		// 3-block quad size, so 0.5 is the quad centre; values can fall outside 0 to 1.
		double s = local.dot(AtlasDisplayRenderer.right(facing)) / 3.0;
		double q = local.dot(AtlasDisplayRenderer.down(facing)) / 3.0;
		return new double[]{0.5 + s, 0.5 + q};
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		Minecraft mc = Minecraft.getInstance();
		if (mc.options.keyInventory.matches(event) || mc.options.keyShift.matches(event)) {
			onClose();
			return true;
		}
		return super.keyPressed(event);
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		graphics.centeredText(font, Component.translatable("screen.exfilcraft.atlas_focus.hint"), width / 2, height - 16, 0xFFFFFFFF);
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
	}
}
