package com.renrito.exfilcraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;

import org.lwjgl.glfw.GLFW;

/**
 * Suggestion dropdown for `@player` mention autocomplete in the chat box. The owning screen forwards
 * keyPressed/mouseClicked and calls render to paint the popup.
 *
 * Behaviour:
 *   - Triggers when '@' is at position 0 of the input or directly after a char that is neither a name
 *     char nor another '@', and the cursor is in a name-partial run.
 *   - Filters the client's online player names by case-insensitive prefix on the partial.
 *   - Up/Down arrows move the selection; Enter, Tab or clicking a row replaces the partial with the
 *     full name and dismisses the dropdown. Escape dismisses without inserting.
 */
public class PlayerMentionAutocomplete {

    private static final int MAX_ROWS = 10;
    private static final int ROW_H = 12;
    private static final int PAD = 4;
    /**
     * Colours are ARGB; BG alpha 0xE0 (224 of 255) lets a little of the screen show through.
     */
    private static final int BG = 0xE0000000;
    private static final int BG_SELECTED = 0xFF2A5C86;
    private static final int TEXT = 0xFFE0E0E0;
    private static final int TEXT_SELECTED = 0xFFFFFFFF;

    private final Minecraft minecraft;
    private final EditBox input;
    private final Font font;

    private List<String> suggestions = List.of();
    private int selected = 0;
    private int scrollOffset = 0;
    private int tokenStart = -1;
    private int tokenEnd = -1;
    private boolean visible = false;

    // Cached geometry, recomputed in update() and reused by render() + mouseClicked().
    private int boxX;
    /**
     * Right edge boxX + boxW is treated as inside by both hit-testing and hover.
     */
    private int boxW;

    public PlayerMentionAutocomplete(Minecraft minecraft, EditBox input, Font font) {
        this.minecraft = minecraft;
        this.input = input;
        this.font = font;
    }

    /**
     * ASCII letters, digits and '_' only; any other character ends the backward scan.
     */
    private static boolean isNameChar(char c) {
        return (c >= 'a' && c <= 'z')
                || (c >= 'A' && c <= 'Z')
                || (c >= '0' && c <= '9')
                || c == '_';
    }

    /**
     * Re-scan the input + cursor for an `@partial` token and rebuild the suggestion list. Called
     * after every char/key event that might have changed the input or cursor.
     */
    public void update() {
        // Reset first so every early return below leaves the dropdown hidden.
        visible = false;
        suggestions = List.of();

        String text = input.getValue();
        int cursor = input.getCursorPosition();
        // Cursor 0 has no character before it; a cursor past the end would make charAt throw.
        if (cursor < 1 || cursor > text.length()) {
            return;
        }

        int at = cursor - 1;
        // Walks back over the name run. For "hi @Ste" with the cursor at 7, at stops at 3, the
        // '@'.
        while (at >= 0 && isNameChar(text.charAt(at))) {
            at--;
        }
        // at < 0 means the run reached the start of the text without finding an '@'.
        if (at < 0 || text.charAt(at) != '@') {
            return;
        }
        // `@` must be at position 0 or follow a non-name char (whitespace, comma, etc.). An `@`
        // directly preceded by another `@` or a name char (email-style) is not a mention.
        if (at > 0) {
            char before = text.charAt(at - 1);
            if (isNameChar(before) || before == '@') {
                return;
            }
        }
        // May be empty: a lone "@" matches every online name, since startsWith("") is true.
        String partial = text.substring(at + 1, cursor).toLowerCase(Locale.ROOT);

        List<String> matches = new ArrayList<>();
        for (String name : onlineNames()) {
            if (name.toLowerCase(Locale.ROOT).startsWith(partial)) {
                matches.add(name);
            }
        }
        if (matches.isEmpty()) {
            return;
        }
        this.suggestions = matches;
        this.tokenStart = at;
        this.tokenEnd = cursor;
        // Keeps the previous selection but clamps it to the new list. Going from 5 matches to 3
        // turns selected 4 into 2.
        this.selected = Math.min(this.selected, matches.size() - 1);
        this.scrollOffset = 0;
        ensureSelectedVisible();
        this.visible = true;
        computeGeometry(text);
    }

    private List<String> onlineNames() {
        ClientPacketListener conn = minecraft.getConnection();
        if (conn == null) {
            return List.of();
        }
        List<String> names = new ArrayList<>();
        for (PlayerInfo info : conn.getOnlinePlayers()) {
            String name = info.getProfile().name();
            // Nameless profiles can't be inserted, so they are never offered.
            if (name != null && !name.isEmpty()) {
                names.add(name);
            }
        }
        // Case-insensitive sort keeps the row order stable regardless of the server's list order.
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names;
    }

    private void computeGeometry(String text) {
        int maxNameW = 0;
        for (String s : suggestions) {
            maxNameW = Math.max(maxNameW, font.width(s));
        }
        int w = maxNameW + PAD * 2;
        this.boxW = w;

        // Pixel width of the text before the '@', so the popup lines up under the token.
        int atPx = font.width(text.substring(0, Math.min(tokenStart, text.length())));
        int anchorX = input.getX() + atPx;
        int screenW = minecraft.getWindow().getGuiScaledWidth();
        // Keeps the box on screen. With screen width 320, w 80 and anchorX 300, boxX = 240; a box
        // wider than the screen pins to 0.
        this.boxX = Math.max(0, Math.min(anchorX, screenW - w));
    }

    private int shownCount() {
        return Math.min(suggestions.size(), MAX_ROWS);
    }

    /**
     * Grows upward from the input. With 3 matches and input y 200, top = 200 - 1 - 36 = 163.
     */
    private int boxTop() {
        // Anchor the dropdown just above the input so it doesn't cover the message being typed.
        return input.getY() - 1 - shownCount() * ROW_H;
    }

    /**
     * Scrolls the window to include selected. With 15 matches, 10 shown and selected 12,
     * scrollOffset becomes 3; the clamp keeps it within 0..size-shown.
     */
    private void ensureSelectedVisible() {
        int shown = shownCount();
        if (selected < scrollOffset) {
            scrollOffset = selected;
        } else if (selected >= scrollOffset + shown) {
            scrollOffset = selected - shown + 1;
        }
        scrollOffset = Math.max(0, Math.min(scrollOffset, suggestions.size() - shown));
    }

    /**
     * Returns true if the key event was consumed by the dropdown (caller should suppress the
     * default screen behaviour, including opening the chat history on Up arrow).
     */
    public boolean keyPressed(int key) {
        if (!visible) {
            return false;
        }
        // visible is only true with a non-empty list, so n >= 1 and the modulo below can't divide
        // by zero.
        int n = suggestions.size();
        switch (key) {
            case GLFW.GLFW_KEY_ESCAPE -> {
                hide();
                return true;
            }
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER, GLFW.GLFW_KEY_TAB -> {
                commit(selected);
                return true;
            }
            case GLFW.GLFW_KEY_UP -> {
                // Adding n keeps the result non-negative, so Up from row 0 wraps to n - 1.
                selected = (selected - 1 + n) % n;
                ensureSelectedVisible();
                return true;
            }
            case GLFW.GLFW_KEY_DOWN -> {
                selected = (selected + 1) % n;
                ensureSelectedVisible();
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    /** Left-click on a row commits it; clicks outside the rows are not consumed. */
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (!visible || button != GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            return false;
        }
        int top = boxTop();
        int shown = shownCount();
        if (mouseX < boxX || mouseX > boxX + boxW) {
            return false;
        }
        // Bottom edge is exclusive, matching the row bounds used in render.
        if (mouseY < top || mouseY >= top + shown * ROW_H) {
            return false;
        }
        // Each row is ROW_H pixels high: a click 25 px below top lands in row 2.
        int row = (int) ((mouseY - top) / ROW_H);
        int index = scrollOffset + row;
        if (index < 0 || index >= suggestions.size()) {
            return false;
        }
        commit(index);
        return true;
    }

    private void commit(int index) {
        // An out-of-range index only closes the dropdown.
        if (index < 0 || index >= suggestions.size()) {
            hide();
            return;
        }
        String name = suggestions.get(index);
        String text = input.getValue();
        // Clamped because the text may have shrunk since update recorded the token bounds.
        int prefixStart = Math.max(0, Math.min(tokenStart, text.length()));
        int prefixEnd = Math.max(prefixStart, Math.min(tokenEnd, text.length()));
        // Insert "@name " so the user can keep typing without needing to type the trailing space.
        String replacement = "@" + name + " ";
        // Text after the cursor is kept. "hi @st" with token 3..6 and name "Steve" becomes "hi
        // @Steve " with the cursor at 10.
        String newText = text.substring(0, prefixStart) + replacement + text.substring(prefixEnd);
        int newCursor = prefixStart + replacement.length();

        hide();
        input.setValue(newText);
        input.setCursorPosition(newCursor);
        // Highlight equal to the cursor leaves no text selected.
        input.setHighlightPos(newCursor);
    }

    private void hide() {
        visible = false;
        suggestions = List.of();
        selected = 0;
        scrollOffset = 0;
    }

    /** Paints the popup. Call from the screen's render AFTER super.render() so the dropdown draws on top. */
    public void render(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        if (!visible) {
            return;
        }
        int shown = shownCount();
        int top = boxTop();
        int bottom = top + shown * ROW_H;
        g.fill(boxX, top, boxX + boxW, bottom, BG);
        for (int i = 0; i < shown; i++) {
            int index = scrollOffset + i;
            int rowTop = top + i * ROW_H;
            boolean isSel = (index == selected);
            boolean hovered = mouseX >= boxX && mouseX <= boxX + boxW
                    && mouseY >= rowTop && mouseY < rowTop + ROW_H;
            // Hover and selection share a background; only the selected row gets the brighter
            // text.
            if (isSel || hovered) {
                g.fill(boxX, rowTop, boxX + boxW, rowTop + ROW_H, BG_SELECTED);
            }
            int color = isSel ? TEXT_SELECTED : TEXT;
            // The 2 px inset sits the text inside the 12 px row.
            g.text(font, suggestions.get(index), boxX + PAD, rowTop + 2, color);
        }
    }
}
