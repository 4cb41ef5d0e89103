package com.renrito.exfilcraft.client;

import com.renrito.exfilcraft.network.RaidAtlasPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.ChunkPos;

/**
 * Atlas client screen: a map of the explored chunks with drag-pan and scroll-zoom.
 * It opens fit to the bounding box of the explored chunks and scales to the window.
 *
 * <p>Model: {@code chunkPx} is the current zoom (screen px per chunk); {@code centerChunk*}
 * is the world point at the plot centre (double so sub-chunk panning is smooth). Each chunk
 * is drawn as a {@code ceil(chunkPx)} cell at its rounded screen position, flat in the colour
 * sent with it. Gridlines are spaced at least 48px apart.
 */
public final class RaidAtlasScreen extends Screen {

    private static final int COLOR_PAPER = 0xFFC9BA8E;
    private static final int COLOR_TEXT = 0xFFFFFFFF;
    private static final int COLOR_SUB = 0xFFC0C0C0;

    /**
     * The vanilla filled-map parchment, stretched under the plot with a border
     * of 7/128 of its size (see {@code extractRenderState}).
     */
    private static final Identifier MAP_PAPER =
            Identifier.withDefaultNamespace("textures/map/map_background.png");

    private static final double MIN_ZOOM = 0.25;     // px/chunk floor when there is no play area; otherwise minZoom() sets it
    private static final double MAX_ZOOM = 16.0;     // px/chunk cap
    private static final double INIT_MAX_ZOOM = 6.0; // open-at view cap
    private static final int GRID_LINE = 0x50000000;
    private static final int[] GRID_STEPS = {1, 2, 4, 8, 16, 32, 64, 128, 256, 512};
    private static final int MIN_GRID_PX = 48;            // smallest grid cell on screen

    private final RaidAtlasPayload data;

    // Chunk-space view. centerChunk* is the world point at the plot centre.
    private double centerChunkX, centerChunkZ;
    private double chunkPx = 2.0;
    private int bboxSide = 0;
    private boolean fitted = false;
    /** Side of the square play area for this world (rounded sqrt of its chunk count). */
    private final int sideChunks;
    /** Half the play area in chunks (sideChunks/2): the pan limit on both axes. */
    private final double panHalfChunks;

    public RaidAtlasScreen(RaidAtlasPayload data) {
        super(Component.literal("Raid Atlas"));
        this.data = data;
        // Example: 10000 chunks gives a side of 100 and a pan limit of ±50. A negative count
        // becomes 0, which disables pan clamping.
        this.sideChunks = (int) Math.round(Math.sqrt(Math.max(0, data.worldTotalChunks())));
        this.panHalfChunks = sideChunks / 2.0;
        // Center on the bounding box of the explored chunks; init() fits the zoom to it.
        if (!data.chunks().isEmpty()) {
            int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
            int maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
            for (long l : data.chunks()) {
                int cx = ChunkPos.getX(l), cz = ChunkPos.getZ(l);
                if (cx < minX) minX = cx; if (cx > maxX) maxX = cx;
                if (cz < minZ) minZ = cz; if (cz > maxZ) maxZ = cz;
            }
            // Adds 0.5 because a chunk's cell centre is at cx + 0.5 (see the draw loop). Example:
            // minX -2, maxX 3 gives 1.0.
            centerChunkX = (minX + maxX) / 2.0 + 0.5;
            centerChunkZ = (minZ + maxZ) / 2.0 + 0.5;
            // The span is inclusive: a single explored chunk gives 1, never 0.
            bboxSide = Math.max(maxX - minX, maxZ - minZ) + 1;    // used for the initial fit
        }
    }

    @Override public boolean isPauseScreen() { return false; }

    /** Square plot side: the window short axis minus a margin (room for title), floored at 64. */
    private int plotSize() {
        int s = Math.min(width, height) - 80;
        return s < 64 ? 64 : s;
    }

    /**
     * Plot top-left; the plot occupies {@code [left, left + plotSize)} on both axes;
     * centered horizontally, nudged down under the title. Derived (not fixed) so a
     * screen resize re-centers it.
     */
    private int plotLeft() { return (width - plotSize()) / 2; }
    /**
     * The +4 nudges the plot below the title line at y=12.
     */
    private int plotTop() { return (height - plotSize()) / 2 + 4; }

    /** Screen-x of the plot centre. */
    private double plotCenterX() { return plotLeft() + plotSize() / 2.0; }
    /** Screen-y of the plot centre. */
    private double plotCenterY() { return plotTop() + plotSize() / 2.0; }

    /**
     * Keep the view inside the square play area ({@code ±panHalfChunks} on both axes)
     * so panning can't drift off into empty space.
     */
    private void clampPan() {
        if (panHalfChunks <= 0) return;                             // no play area: nothing to clamp
        // Example: a 400 px plot at 2 px/chunk shows 100 chunks either side of the centre.
        double half = plotSize() / chunkPx / 2.0;                   // half the visible chunk span
        double[] b = areaBounds();                                  // minX, maxX, minZ, maxZ
        centerChunkX = clampAxis(centerChunkX, b[0], b[1], half);
        centerChunkZ = clampAxis(centerChunkZ, b[2], b[3], half);
    }

    /** The square play area as {minX, maxX, minZ, maxZ} in chunks, centered on the origin. */
    private double[] areaBounds() {
        return new double[] {-panHalfChunks, panHalfChunks, -panHalfChunks, panHalfChunks};
    }

    /**
     * (1D) clamp center to the band [min+half, max-half]. If the view is wider than the
     * area, the band is inverted and its ends are swapped.
     */
    private static double clampAxis(double center, double min, double max, double half) {
        double lo = min + half;
        double hi = max - half;
        // When the view is wider than the area, the band becomes [max-half, min+half]. Example:
        // area ±50 with half 100 lets the centre roam within ±50 while the whole area stays in
        // view.
        if (lo > hi) { lo = max - half; hi = min + half; }    // view wider than the area
        return Math.max(lo, Math.min(hi, center));
    }

    @Override
    protected void init() {
        super.init();
        // First open: zoom to fit the explored bounding box into the plot,
        // capped at INIT_MAX_ZOOM and never below the fit-whole-area floor.
        if (!fitted && bboxSide > 0) {
            // Example: a 400 px plot and bboxSide 20 give 20 px/chunk, capped to 6; clampZoom
            // still lifts it to the fit-whole-area floor.
            chunkPx = clampZoom(Math.min(INIT_MAX_ZOOM, (double) plotSize() / bboxSide));
            fitted = true;
        }
        // Runs on every init, including resizes, because plotSize() and so minZoom() change with
        // the window.
        chunkPx = clampZoom(chunkPx);
        clampPan();   // re-clamp after a resize
    }

    /** The fit-whole-area zoom (the zoom-out floor), capped at MAX_ZOOM. With no play area, MIN_ZOOM. */
    private double minZoom() {
        if (sideChunks <= 0) return MIN_ZOOM;
        double[] b = areaBounds();
        double side = Math.max(b[1] - b[0], b[3] - b[2]);
        // Example: a 400 px plot over a 100-chunk area gives a floor of 4 px/chunk. The MAX_ZOOM
        // cap keeps the floor from exceeding the ceiling.
        return side <= 0 ? MIN_ZOOM : Math.min(MAX_ZOOM, plotSize() / side);
    }

    /** Clamp zoom to [fit-whole-area floor, MAX_ZOOM]. */
    private double clampZoom(double z) {
        return Math.max(minZoom(), Math.min(MAX_ZOOM, z));
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // The inventory key closes the atlas, like a container screen.
        if (Minecraft.getInstance().options.keyInventory.matches(event)) {
            onClose();
            return true;
        }
        return super.keyPressed(event);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        if (event.button() == 0) {
            // drag content WITH the cursor: shift the centre by -delta.
            centerChunkX -= dragX / chunkPx;
            centerChunkZ -= dragY / chunkPx;
            clampPan();
            return true;
        }
        return super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (scrollY != 0) {
            int plot = plotSize();
            int left = plotLeft(), top = plotTop();
            boolean overPlot = mouseX >= left && mouseX <= left + plot
                    && mouseY >= top && mouseY <= top + plot;
            // zoom about the cursor when it's over the plot; elsewhere about the plot centre.
            double worldX = centerChunkX + (mouseX - plotCenterX()) / chunkPx;
            double worldZ = centerChunkZ + (mouseY - plotCenterY()) / chunkPx;
            // Each notch scales by 1.2; zooming out divides by 1.2, so in-then-out returns to the
            // start unless a clamp intervened.
            chunkPx = clampZoom(chunkPx * (scrollY > 0 ? 1.2 : 1.0 / 1.2));
            if (overPlot) {
                centerChunkX = worldX - (mouseX - plotCenterX()) / chunkPx;
                centerChunkZ = worldZ - (mouseY - plotCenterY()) / chunkPx;
            }
            clampPan();   // a zoom-out can shrink the clamp band; keep the view in it
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        g.fill(0, 0, width, height, 0xC0000000);

        int explored = data.chunks().size();
        // The floor of 1 avoids division by zero when the world count is 0 or negative.
        int total = Math.max(1, data.worldTotalChunks());
        double pct = 100.0 * explored / total;
        g.centeredText(font,
                String.format("Atlas  %,d / %,d chunks  (%.3f%%)", explored, total, pct),
                width / 2, 12, COLOR_TEXT);

        int plot = plotSize();
        int left = plotLeft();
        int top = plotTop();

        // the vanilla filled-map parchment under the whole plot, stretched so it
        // extends 7/128 of the plot size past each side as a border. Drawn first
        // so the paper fill, chunk cells and grid lines go over it.
        int paperBorder = Math.max(
                2, Math.round(plot * 7f / 128f));     // floor of 2px keeps the rim visible
        g.blit(RenderPipelines.GUI_TEXTURED, MAP_PAPER,
                left - paperBorder, top - paperBorder,          // outset by the border width
                0.0f, 0.0f, plot + paperBorder * 2, plot + paperBorder * 2,
                128, 128, 128, 128);                  // stretch the full 128x128 asset

        g.fill(left, top, left + plot, top + plot, COLOR_PAPER);

        double cx0 = plotCenterX(), cy0 = plotCenterY();

        // A brand-new atlas has nothing to plot yet.
        if (explored == 0) {
            g.centeredText(font, "Atlas blank.", (int) cx0, (int) cy0 - 6, COLOR_SUB);
            g.centeredText(font, "Survey, then imprint.", (int) cx0, (int) cy0 + 6, COLOR_SUB);
            // Widgets still render on a blank atlas before the early return.
            super.extractRenderState(g, mouseX, mouseY, partial);
            return;
        }

        // Rounding up makes neighbouring cells touch or overlap at fractional zoom instead of
        // leaving seams. Example: 2.5 px/chunk gives 3 px cells.
        int cellW = Math.max(1, (int) Math.ceil(chunkPx));

        // chunks: each chunk is a solid ceil(chunkPx) cell in its colour, no shading,
        // no outlines, centered on its rounded screen position.
        for (int i = 0; i < explored; i++) {
            long packed = data.chunks().get(i);
            int cx = ChunkPos.getX(packed), cz = ChunkPos.getZ(packed);
            int sx = (int) Math.round(cx0 + (cx + 0.5 - centerChunkX) * chunkPx) - cellW / 2;
            int sy = (int) Math.round(cy0 + (cz + 0.5 - centerChunkZ) * chunkPx) - cellW / 2;
            // clip to the plot: keep only the on-plot intersection.
            int x0 = Math.max(left, sx), y0 = Math.max(top, sy);
            int x1 = Math.min(left + plot, sx + cellW), y1 = Math.min(top + plot, sy + cellW);
            if (x0 < x1 && y0 < y1) {
                // Any alpha sent with the colour is replaced by full opacity.
                g.fill(x0, y0, x1, y1, (data.colors().get(i) & 0xFFFFFF) | 0xFF000000);
            }
        }

        // Faint grid in world chunks. Pick the smallest grid step whose lines are
        // >=48px apart (512 at most); draw lines across the visible world footprint.
        int step = GRID_STEPS[GRID_STEPS.length - 1];
        // Example: at 2 px/chunk, 16*2 = 32 < 48 but 32*2 = 64 >= 48, so the step is 32. Below
        // 0.09375 px/chunk nothing qualifies and 512 stays.
        for (int s : GRID_STEPS) { if (s * chunkPx >= MIN_GRID_PX) { step = s; break; } }
        double halfChunks = plot / 2.0 / chunkPx;
        int minCX = (int) Math.floor(centerChunkX - halfChunks);
        int maxCX = (int) Math.ceil(centerChunkX + halfChunks);
        int minCZ = (int) Math.floor(centerChunkZ - halfChunks);
        int maxCZ = (int) Math.ceil(centerChunkZ + halfChunks);
        // start at the last multiple of `step` at or below the visible minimum
        int gx = Math.floorDiv(minCX, step) * step;
        for (; gx <= maxCX; gx += step) {
            int sx = (int) Math.round(cx0 + (gx - centerChunkX) * chunkPx);
            // Lines off the plot are skipped; the right edge is inclusive.
            if (sx >= left && sx <= left + plot) g.fill(sx, top, sx + 1, top + plot, GRID_LINE);
        }
        int gz = Math.floorDiv(minCZ, step) * step;
        for (; gz <= maxCZ; gz += step) {
            int sy = (int) Math.round(cy0 + (gz - centerChunkZ) * chunkPx);
            if (sy >= top && sy <= top + plot) g.fill(left, sy, left + plot, sy + 1, GRID_LINE);
        }

        super.extractRenderState(g, mouseX, mouseY, partial);
    }
}
