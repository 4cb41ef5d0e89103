/*
 * Renders a map-display entity as a 3x3-block quad whose 384-pixel dynamic texture is painted on
 * the client. Each frame, extractRenderState makes sure the texture exists, starting as a
 * checkered backing inside a wooden frame. For filled displays it also requests chunk colour data
 * from the server on a timer. It repaints only when the entity's texDirty flag is set and a
 * snapshot has arrived, drawing the snapshot's chunks, a grid, raid-window outlines, the frame and
 * a coverage header, then uploading. submit draws both faces of the quad, and releaseTexture
 * unregisters and closes the texture.
 */
package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.entity.AtlasDisplayEntity;
import com.renrito.exfilcraft.network.AtlasDisplayDataRequestPayload;
import com.renrito.exfilcraft.network.RaidWindowBox;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jspecify.annotations.Nullable;

public class AtlasDisplayRenderer extends EntityRenderer<AtlasDisplayEntity, AtlasDisplayRenderer.State> {

	public static final int TEX = 384;
	public static final int FRAME = 24;
	/**
	 * Map area left after a 24-pixel frame on each side: 384 - 48 = 336 pixels.
	 */
	public static final int INNER = TEX - 2 * FRAME;

	private static final int FRAME_WOOD = 0xFFC8B77A;
	private static final int FRAME_LIGHT = 0xFFD7CB8D;
	private static final int FRAME_DARK = 0xFFB8A875;
	private static final int FRAME_LINER = 0xFF7B4429;
	private static final int BEVEL = 4;
	private static final int BACKING = 0xFF834829;
	private static final int BACKING_ALT = 0xFF7B4429;
	private static final int COLOR_PAPER = 0xFFC9BA8E;
	private static final int GRID_LINE = 0xFF8A7E5E;
	private static final int WINDOW_LINE = 0xFFAA00FF;
	private static final int PHOENIX_WINDOW_LINE = 0xFF2EB7A8;
	private static final int WINDOW_THICKNESS = 2;

	private static final int LABEL_BG = 0xC0000000;
	private static final int LABEL_FG = 0xFFE0E0E0;

	/**
	 * Candidate grid spacings in chunks; rebuildTexture picks the first whose pixel spacing
	 * reaches MIN_GRID_PX, falling back to 512.
	 */
	private static final int[] GRID_STEPS = {1, 2, 4, 8, 16, 32, 64, 128, 256, 512};
	private static final int MIN_GRID_PX = 96;
	private static final int GLYPH_SCALE = 3;

	/**
	 * Half the quad's side in blocks, so the display spans 3 blocks; SURFACE lifts it 0.01 off the
	 * wall along the facing normal.
	 */
	private static final float HALF = 1.5F;
	private static final float SURFACE = 0.01F;

	/**
	 * Ticks between data requests once a snapshot exists; until the first snapshot arrives,
	 * maybeRequestData retries every 20 ticks.
	 */
	private static final int REFRESH_TICKS = 100;

	public static final class State extends EntityRenderState {
		public boolean draw;
		public Direction facing = Direction.NORTH;
		public @Nullable Identifier texId;
	}

	public AtlasDisplayRenderer(EntityRendererProvider.Context ctx) {
		super(ctx);
	}

	@Override
	public State createRenderState() {
		return new State();
	}

	@Override
	public void extractRenderState(AtlasDisplayEntity map, State state, float partialTicks) {
		super.extractRenderState(map, state, partialTicks);
		state.draw = false;
		state.facing = map.getFacing();

		Identifier id = ensureTexture(map);
		state.texId = id;
		state.draw = true;

		// Unfilled displays keep the empty backing from ensureTexture and never request data.
		if (!map.isFilled())
			return;

		maybeRequestData(map);
		if (map.snapshot == null)
			return;

		// Rebuilding only when texDirty is set keeps the per-pixel loops and the upload off most
		// frames; the flag is cleared afterwards.
		if (map.texDirty) {
			rebuildTexture(map);
			map.texDirty = false;
		}
	}

	private static void maybeRequestData(AtlasDisplayEntity map) {
		long now = map.level().getGameTime();
		// Long.MIN_VALUE marks that no request was ever sent, so the first call is always due.
		// Example: with a snapshot, a last request at tick 1000 and now at 1101, 101 > 100, so a
		// request is sent.
		boolean due = map.lastRequestTick == Long.MIN_VALUE
				|| (now - map.lastRequestTick) > (map.snapshot == null ? 20 : REFRESH_TICKS);
		if (!due)
			return;

		Minecraft mc = Minecraft.getInstance();
		// Skips players more than 96 blocks away (squared distance above 9216); lastRequestTick
		// stays unchanged, so the request is retried as soon as the player is in range.
		if (mc.player != null && mc.player.blockPosition().distSqr(map.blockPosition()) > 96 * 96)
			return;

		map.lastRequestTick = now;
		ClientPacketDistributor.sendToServer(new AtlasDisplayDataRequestPayload(map.getId()));
	}

	private static Identifier texIdFor(AtlasDisplayEntity map) {
		// One texture id per entity id, so each display registers its own texture.
		return Identifier.fromNamespaceAndPath("exfilcraft", "atlas_display/" + map.getId());
	}

	private static Identifier ensureTexture(AtlasDisplayEntity map) {
		Identifier id = texIdFor(map);
		// Created and registered once per entity, then kept in clientTexture until releaseTexture
		// clears it.
		if (map.clientTexture == null) {
			DynamicTexture tex = new DynamicTexture("atlas_display", TEX, TEX, false);
			Minecraft.getInstance().getTextureManager().register(id, tex);
			map.clientTexture = tex;
			paintEmpty(tex);
		}
		return id;
	}

	private static void paintEmpty(DynamicTexture tex) {
		NativeImage img = tex.getPixels();
		if (img == null)
			return;
		for (int y = FRAME; y < TEX - FRAME; y++) {
			for (int x = FRAME; x < TEX - FRAME; x++) {
				// 8x8-pixel checkerboard whose cell parity is (x/8 + y/8) mod 2.
				img.setPixel(x, y, ((x >> 3) + (y >> 3)) % 2 == 0 ? BACKING : BACKING_ALT);
			}
		}
		paintFrame(img);
		tex.upload();
	}

	private static void paintFrame(NativeImage img) {
		for (int y = 0; y < TEX; y++) {
			for (int x = 0; x < TEX; x++) {
				boolean inBorder = x < FRAME || y < FRAME || x >= TEX - FRAME || y >= TEX - FRAME;
				if (!inBorder)
					continue;
				int color = FRAME_WOOD;
				// The outer 4 pixels form a bevel: light on the top and left strips, dark on the
				// bottom and right. The 2-pixel band touching the inner area is the liner, and the
				// rest is wood.
				boolean outerEdge = x < BEVEL || y < BEVEL || x >= TEX - BEVEL || y >= TEX - BEVEL;
				if (outerEdge) {
					color = x >= BEVEL && y >= BEVEL ? FRAME_DARK : FRAME_LIGHT;
				} else if (x >= FRAME - 2 && x < TEX - FRAME + 2 && y >= FRAME - 2 && y < TEX - FRAME + 2) {
					color = FRAME_LINER;
				}
				img.setPixel(x, y, color);
			}
		}
	}

	private static void rebuildTexture(AtlasDisplayEntity map) {
		if (!(map.clientTexture instanceof DynamicTexture tex) || map.snapshot == null)
			return;
		NativeImage img = tex.getPixels();
		if (img == null)
			return;

		// Chunks visible across the inner area; for example, chunkPx 4 gives 336 / 4 = 84 chunks.
		double span = (double) INNER / map.chunkPx;
		for (int py = 0; py < INNER; py++) {
			// Samples each pixel at its centre, spreading pixels 0..335 evenly around the centre
			// chunk; the Z chunk is computed once per row.
			double cz = map.centerChunkZ + ((py + 0.5) / INNER - 0.5) * span;
			int chunkZ = (int) Math.floor(cz);
			for (int px = 0; px < INNER; px++) {
				double cx = map.centerChunkX + ((px + 0.5) / INNER - 0.5) * span;
				long packed = ChunkPos.pack((int) Math.floor(cx), chunkZ);
				// Snapshot chunks use their stored colour with alpha forced opaque; chunks not in
				// the snapshot get the paper colour.
				int color = map.snapshot.containsKey(packed)
						? map.snapshot.get(packed) | 0xFF000000
						: COLOR_PAPER;
				img.setPixel(FRAME + px, FRAME + py, color);
			}
		}

		// Example: with chunkPx 4, step 16 gives 16*4 = 64 < 96 and step 32 gives 128 >= 96, so a
		// grid line falls every 32 chunks.
		int step = GRID_STEPS[GRID_STEPS.length - 1];
		for (int s : GRID_STEPS) {
			if (s * map.chunkPx >= MIN_GRID_PX) {
				step = s;
				break;
			}
		}
		double halfChunks = span / 2.0;
		int minCX = (int) Math.floor(map.centerChunkX - halfChunks);
		int maxCX = (int) Math.ceil(map.centerChunkX + halfChunks);
		int minCZ = (int) Math.floor(map.centerChunkZ - halfChunks);
		int maxCZ = (int) Math.ceil(map.centerChunkZ + halfChunks);

		// Starts at the largest multiple of step at or below minCX, so lines sit on chunk
		// coordinates divisible by step; lines landing outside the inner area are skipped.
		for (int gx = Math.floorDiv(minCX, step) * step; gx <= maxCX; gx += step) {
			int px = FRAME + (int) Math.round(INNER / 2.0 + (gx - map.centerChunkX) * map.chunkPx);
			if (px >= FRAME && px < TEX - FRAME)
				vLine(img, px, FRAME, TEX - FRAME);
		}
		for (int gz = Math.floorDiv(minCZ, step) * step; gz <= maxCZ; gz += step) {
			int py = FRAME + (int) Math.round(INNER / 2.0 + (gz - map.centerChunkZ) * map.chunkPx);
			if (py >= FRAME && py < TEX - FRAME)
				hLine(img, py, FRAME, TEX - FRAME);
		}

		// Outlines go over the grid, and the frame and header are drawn afterwards so the header's
		// box sits over the frame's top edge.
		paintWindowOutline(img, map, map.window, WINDOW_LINE);
		paintWindowOutline(img, map, map.phoenixWindow, PHOENIX_WINDOW_LINE);

		paintFrame(img);
		drawCompletionHeader(img, map);
		tex.upload();
	}

	private static void drawCompletionHeader(NativeImage img, AtlasDisplayEntity map) {
		if (map.snapshot == null || map.worldTotalChunks <= 0)
			return;
		// Share of snapshot chunks in worldTotalChunks; for example, 250 of 1000 gives "25.0%".
		// Locale.ROOT keeps the '.' separator, which has a glyph, where a comma has none.
		double pct = 100.0 * map.snapshot.size() / map.worldTotalChunks;
		String header = String.format(Locale.ROOT, "%.1f%%", pct);
		int top = 4;
		drawLabel(img, header, TEX / 2, top, true);
	}

	private static void paintWindowOutline(NativeImage img, AtlasDisplayEntity map, RaidWindowBox window, int color) {
		if (!window.present())
			return;
		// Window centre and half-size are in blocks; dividing by 16 puts them in the chunk units
		// surfacePx expects.
		double halfChunks = window.halfBlocks() / 16.0;
		double wcx = window.centerX() / 16.0;
		double wcz = window.centerZ() / 16.0;
		int x0 = surfacePx(wcx - halfChunks, map.centerChunkX, map.chunkPx);
		int x1 = surfacePx(wcx + halfChunks, map.centerChunkX, map.chunkPx);
		int y0 = surfacePx(wcz - halfChunks, map.centerChunkZ, map.chunkPx);
		int y1 = surfacePx(wcz + halfChunks, map.centerChunkZ, map.chunkPx);
		int t = WINDOW_THICKNESS;
		// Four bands WINDOW_THICKNESS pixels thick along the inside of the box edges; box clips to
		// the map area, so a window partly off the map shows only its visible edges.
		box(img, x0, y0, x1, y0 + t, color);
		box(img, x0, y1 - t, x1, y1, color);
		box(img, x0, y0, x0 + t, y1, color);
		box(img, x1 - t, y0, x1, y1, color);
	}

	private static int surfacePx(double chunk, double center, double chunkPx) {
		// The centre chunk maps to the middle of the inner area. Example: chunk = center + 2 at
		// chunkPx 4 gives 24 + round(168 + 8) = 200.
		return FRAME + (int) Math.round(INNER / 2.0 + (chunk - center) * chunkPx);
	}

	private static void box(NativeImage img, int x0, int y0, int x1, int y1, int color) {
		// Clips to the inner map area with half-open ranges, so x1 and y1 are exclusive and
		// nothing is drawn when x1 <= x0.
		int cx0 = Math.max(FRAME, x0), cy0 = Math.max(FRAME, y0);
		int cx1 = Math.min(TEX - FRAME, x1), cy1 = Math.min(TEX - FRAME, y1);
		for (int y = cy0; y < cy1; y++)
			for (int x = cx0; x < cx1; x++)
				img.setPixel(x, y, color);
	}

	private static void vLine(NativeImage img, int x, int y0, int y1) {
		for (int y = y0; y < y1; y++)
			img.setPixel(x, y, GRID_LINE);
	}

	private static void hLine(NativeImage img, int y, int x0, int x1) {
		for (int x = x0; x < x1; x++)
			img.setPixel(x, y, GRID_LINE);
	}

	/**
	 * Five rows of 3-bit masks per glyph, with the highest bit leftmost; the indices match
	 * glyphIndex.
	 */
	private static final int[][] GLYPHS = {
		{7, 5, 5, 5, 7},
		{2, 6, 2, 2, 7},
		{7, 1, 7, 4, 7},
		{7, 1, 7, 1, 7},
		{5, 5, 7, 1, 1},
		{7, 4, 7, 1, 7},
		{7, 4, 7, 5, 7},
		{7, 1, 1, 1, 1},
		{7, 5, 7, 5, 7},
		{7, 5, 7, 1, 7},
		{0, 0, 7, 0, 0},
		{0, 0, 0, 0, 2},
		{5, 1, 2, 4, 5},
	};

	private static int glyphWidth(String text) {
		// Each character advances 4 scaled cells (3 wide plus a 1-cell gap), minus the trailing
		// gap: "25.0%" is 5*12 - 3 = 57 pixels.
		return text.length() * 4 * GLYPH_SCALE - GLYPH_SCALE;
	}

	private static void drawLabel(NativeImage img, String text, int cx, int top, boolean centered) {
		int w = glyphWidth(text);
		int left = centered ? cx - w / 2 : cx;
		// The background pads the text by 2 pixels on each side; its height is 5 rows * 3 + 4 =
		// 19.
		fillRect(img, left - 2, top - 2, w + 4, 5 * GLYPH_SCALE + 4, LABEL_BG);
		int x = left;
		for (int i = 0; i < text.length(); i++) {
			int glyph = glyphIndex(text.charAt(i));
			// Characters without a glyph leave a blank cell but still advance the cursor.
			if (glyph >= 0)
				drawGlyph(img, GLYPHS[glyph], x, top);
			x += 4 * GLYPH_SCALE;
		}
	}

	private static int glyphIndex(char c) {
		if (c >= '0' && c <= '9')
			return c - '0';
		return switch (c) {
			case '-' -> 10;
			case '.' -> 11;
			case '%' -> 12;
			default -> -1;
		};
	}

	private static void drawGlyph(NativeImage img, int[] rows, int x0, int y0) {
		for (int row = 0; row < rows.length; row++) {
			for (int col = 0; col < 3; col++) {
				// Column 0 tests bit 2, so the high bit is the leftmost pixel.
				if ((rows[row] & (1 << (2 - col))) != 0)
					fillRect(img, x0 + col * GLYPH_SCALE, y0 + row * GLYPH_SCALE, GLYPH_SCALE, GLYPH_SCALE, LABEL_FG);
			}
		}
	}

	private static void fillRect(NativeImage img, int x0, int y0, int w, int h, int color) {
		// Clips to the whole texture, frame included, unlike box.
		for (int y = Math.max(0, y0); y < Math.min(TEX, y0 + h); y++)
			for (int x = Math.max(0, x0); x < Math.min(TEX, x0 + w); x++)
				img.setPixel(x, y, color);
	}

	@Override
	public void submit(State state, PoseStack pose, SubmitNodeCollector collector, CameraRenderState camera) {
		if (!state.draw || state.texId == null)
			return;
		float[][] c = corners(state.facing);
		float[][] uv = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};

		// Full-bright packed light so world lighting never darkens the display.
		int light = 0xF000F0;

		collector.submitCustomGeometry(pose, RenderTypes.text(state.texId), (p, buf) -> {
			for (int i = 0; i < 4; i++) {
				buf.addVertex(p, c[i][0], c[i][1], c[i][2]).setColor(-1).setUv(uv[i][0], uv[i][1]).setLight(light);
			}
		});
		// Repeats the quad with the vertices in reverse winding, giving a back face so it shows
		// from both sides.
		collector.submitCustomGeometry(pose, RenderTypes.text(state.texId), (p, buf) -> {
			for (int i = 3; i >= 0; i--) {
				buf.addVertex(p, c[i][0], c[i][1], c[i][2]).setColor(-1).setUv(uv[i][0], uv[i][1]).setLight(light);
			}
		});
	}

	/**
	 * In-plane right axis for each facing; UP uses +X, and DOWN falls through to the default -X.
	 */
	public static Vec3 right(Direction facing) {
		return switch (facing) {
			case NORTH -> new Vec3(-1, 0, 0);
			case SOUTH -> new Vec3(1, 0, 0);
			case EAST -> new Vec3(0, 0, -1);
			case WEST -> new Vec3(0, 0, 1);
			case UP -> new Vec3(1, 0, 0);
			default -> new Vec3(-1, 0, 0);
		};
	}

	public static Vec3 down(Direction facing) {
		// Floor- and ceiling-mounted displays read downward along +Z; all others along -Y.
		return facing == Direction.UP || facing == Direction.DOWN ? new Vec3(0, 0, 1) : new Vec3(0, -1, 0);
	}

	public static Vec3 normal(Direction facing) {
		return new Vec3(facing.getStepX(), facing.getStepY(), facing.getStepZ());
	}

	private static float[][] corners(Direction facing) {
		Vec3 r = right(facing);
		Vec3 d = down(facing);
		Vec3 n = normal(facing).scale(SURFACE);
		// Top-left, top-right, bottom-right, bottom-left, matching the uv order in submit.
		return new float[][]{
			corner(r.scale(-HALF).subtract(d.scale(HALF)), n),
			corner(r.scale(HALF).subtract(d.scale(HALF)), n),
			corner(r.scale(HALF).add(d.scale(HALF)), n),
			corner(r.scale(-HALF).add(d.scale(HALF)), n)
		};
	}

	private static float[] corner(Vec3 inPlane, Vec3 outward) {
		Vec3 v = inPlane.add(outward);
		return new float[]{(float) v.x, (float) v.y, (float) v.z};
	}

	public static void releaseTexture(AtlasDisplayEntity map) {
		if (map.clientTexture instanceof DynamicTexture tex) {
			Minecraft.getInstance().getTextureManager().release(texIdFor(map));
			// Unregisters the id, closes the texture and clears the field, so a later
			// ensureTexture builds a fresh one.
			tex.close();
			map.clientTexture = null;
		}
	}
}
