package com.renrito.exfilcraft.client;

import java.util.List;
import java.util.function.IntConsumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * Shared GUI drawing helpers: bevelled panels, sunken wells, icon slots, borderless text
 * fields, the stepper row and a scrollbar.
 */
public final class Panels {
    /** Bevel stroke thickness; give boxes >= this in padding. */
    public static final int BLEED = 3;
    public static final int ICON_CELL = 20;

    private static final int WELL_DARK = 0xFF373737;
    private static final int WELL_LIGHT = 0xFFFFFFFF;
    private static final int WELL_FLOOR = 0xFF101010;
    private Panels() {}

    /** A sunken well with the default dark floor. Returns the inner rect {x1,y1,x2,y2}. */
    public static int[] well(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2) {
        return sunken(g, x1, y1, x2, y2, WELL_FLOOR);
    }

    /**
     * A sunken well: dark rim, light bottom-right lip and a {@code floor}-coloured inside.
     * Returns the inner rect {x1,y1,x2,y2}.
     */
    public static int[] sunken(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2, int floor) {
        // The fill order matters. Each fill overwrites the previous one, leaving a dark top and
        // left edge.
        g.fill(x1, y1, x2, y2, WELL_DARK); // outer dark rim — the carved hole
        // The lip reaches x2+1 and y2+1, so the well paints 1px outside the rect it was given.
        g.fill(x1 + 1, y1 + 1, x2 + 1, y2 + 1, WELL_LIGHT); // bottom-right light lip
        g.fill(x1 + 1, y1 + 1, x2, y2, floor); // the recessed floor
        return new int[] {x1 + 1, y1 + 1, x2, y2};
    }

    /** Sunken icon slot, selection changes the fill. */
    public static int[] iconSlot(GuiGraphicsExtractor g, int x, int y, int cell, boolean selected, boolean hovered) {
        int fill = selected ? 0xFF6A6A6A : (hovered ? 0xFF525252 : 0xFF2E2E2E);
        // With cell 20, the well spans x+1 to x+18 and its lip ends at x+19, staying inside the
        // cell.
        return sunken(g, x + 1, y + 1, x + cell - 2, y + cell - 2, fill);
    }

    /**
     * A bordered panel: lid fill framed by a 1px bevel (grey top-left, white bottom-right).
     */
    public static void panel(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2) {
        g.fill(x1, y1, x2, y2, 0xFF3A3A3A); // lid
        g.fill(x1, y1, x2, y1 + 1, 0xFF6A6A6A); // bevel top
        g.fill(x1, y1, x1 + 1, y2, 0xFF6A6A6A); // bevel left
        // The white strokes are drawn last, so they own the top-right and bottom-left corners.
        g.fill(x1, y2 - 1, x2, y2, 0xFFFFFFFF); // bevel bottom — white
        g.fill(x2 - 1, y1, x2, y2, 0xFFFFFFFF); // bevel right — white
    }

    /**
     * A panel around an EXISTING box: the lid grows {@link #BLEED} px on each side, so what's
     * inside the box does not move or resize. Needs >= BLEED px of gap around the box.
     */
    public static void around(GuiGraphicsExtractor g, int x1, int y1, int x2, int y2) {
        panel(g, x1 - BLEED, y1 - BLEED, x2 + BLEED, y2 + BLEED);
    }

    /** outer x of an {@link #around}'d box: the box's own edge, minus the bleed */
    public static int outerX(int boxX) {
        return boxX - BLEED;
    }

    /** outer width of an {@link #around}'d box: the box's own width, plus the bleed on both sides */
    public static int outerW(int boxW) {
        return boxW + 2 * BLEED;
    }

    /**
     * A borderless text box placed inside the frame drawn by {@link #fieldBorder} for the same
     * {@code x}, {@code y} and {@code w}. Hosts must draw that border before the box.
     */
    public static EditBox field(Font font, int x, int y, int w, Component name) {
        // The box is inset BLEED+1 on each side and is one 9px text row tall. With w=100, it
        // starts at x+4 and is 92 wide.
        EditBox box = new EditBox(font, x + BLEED + 1, y + BLEED + 2, w - 2 * (BLEED + 1), 9, name);
        box.setBordered(false); // the panel frame owns the bevel
        return box;
    }

    /** The frame for a {@link #field}'d box, {@link #FIELD_H} px tall. */
    public static void fieldBorder(GuiGraphicsExtractor g, int x, int y, int w) {
        // The box is inset by BLEED before the bleed is added back, so the frame covers exactly
        // x..x+w and y..y+FIELD_H.
        around(g, x + BLEED, y + BLEED, x + w - BLEED, y + FIELD_H - BLEED);
    }

    /**
     * Keep a box numeric as it's typed: strips anything that isn't a digit. Guarded by an
     * equals check: setValue echoes back onto the responder, so the strip has to stop the
     * recursion on its own.
     */
    public static void digitsOnly(EditBox box) {
        box.setResponder(text -> {
            // Minus signs are stripped too, so negative values cannot be typed.
            String digits = text.replaceAll("\\D", "");
            if (!digits.equals(text)) box.setValue(digits);
        });
    }

    /** The -/+ stepper pair flanking a {@code boxW}-px box at column {@code x}; the caller renders the box itself. */
    public static List<Button> steppers(int x, int y, int boxW, IntConsumer onStep) {
        // The + button starts after the box width, leaving the gap between the buttons for the
        // box.
        return List.of(
                Button.builder(Component.literal("-"), b -> onStep.accept(-1))
                        .bounds(x, y, STEP_W, FIELD_H).build(),
                Button.builder(Component.literal("+"), b -> onStep.accept(1))
                        .bounds(x + STEP_W + boxW, y, STEP_W, FIELD_H).build());
    }

    public static final int FIELD_H = 18;
    public static final int SCROLL_W = 16;
    public static final int STEP_W = 18;

    /**
     * A {@link #SCROLL_W}-px scroll strip at {@code x} from {@code top} to {@code bot}: a
     * recessed track and, when not everything fits, a raised thumb. {@code first} is the top
     * row shown, {@code shown} rows fit at once out of {@code total}.
     */
    public static void scrollbar(GuiGraphicsExtractor g, int x, int top, int bot, int first, int shown, int total) {
        int h = bot - top;
        if (h <= 0) return;
        g.fill(x, top, x + SCROLL_W, bot, 0xFF262626); // track
        g.fill(x, top, x + 1, bot, 0xFF1A1A1A); // track edge: it's recessed
        // This check also covers total 0, so thumbHeight never divides by zero here.
        if (total <= shown) return; // everything fits; no thumb
        int thumb = thumbHeight(h, shown, total);
        int track = h - thumb;
        int range = total - shown;
        // Math.min pins a first value past range to the bottom. Example: h=100, shown 10, total 40
        // gives thumb 25, track 75 and range 30. Then first 15 gives ty=top+37.
        int ty = top + (range <= 0 ? 0 : track * Math.min(first, range) / range);
        g.fill(x + 2, ty, x + SCROLL_W - 2, ty + thumb, 0xFF8B8B8B); // thumb: raised body
        // The lip stops 1px short on the right and bottom, so the darker body shows as the shade.
        g.fill(x + 2, ty, x + SCROLL_W - 3, ty + thumb - 1, 0xFFC6C6C6); // thumb: the light lip
    }

    /** Thumb length for a track, floored at 8px so it stays a grabbable target. */
    private static int thumbHeight(int trackHeight, int shown, int total) {
        // Needs total > 0. Integer division floors, so 100*10/40=25.
        return Math.max(8, trackHeight * shown / total);
    }

    /**
     * The {@code first} value for a click at {@code my} on the track: center the thumb at the
     * cursor, clamped to the track. Returns 0 when everything fits.
     */
    public static int scrollAt(double my, int top, int bot, int shown, int total) {
        int max = Math.max(0, total - shown);
        // This returns before thumbHeight, so (with non-negative shown) total is positive there.
        if (max == 0) return 0;
        int trackHeight = bot - top;
        int thumb = thumbHeight(trackHeight, shown, total);
        // Flooring at 1 prevents division by zero when the thumb fills the whole track.
        int track = Math.max(1, trackHeight - thumb);
        // Center the thumb on the cursor: its top sits half a thumb above.
        double thumbTop = my - top - thumb / 2.0;
        double frac = thumbTop / track;
        // This inverts scrollbar. With track 75, thumb 25 and max 30, a click 50px down gives
        // thumbTop 37.5, frac 0.5 and first 15.
        return (int) Math.round(Math.max(0.0, Math.min(1.0, frac)) * max);
    }

    /** Whether ({@code mx}, {@code my}) is on the scroll strip at {@code x} spanning {@code top}..{@code bot}. */
    public static boolean overScrollbar(double mx, double my, int x, int top, int bot) {
        // The span is half-open: the right edge and bot are outside the strip.
        return mx >= x && mx < x + SCROLL_W && my >= top && my < bot;
    }
}
