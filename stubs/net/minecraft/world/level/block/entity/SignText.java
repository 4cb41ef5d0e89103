// Stand-in for Minecraft's class SignText: the four lines of one side of a sign.
package net.minecraft.world.level.block.entity;

import com.mojang.serialization.Codec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;

public class SignText {
    public static final int LINES = 4;
    // A side is stored as its messages; a message written as a JSON string keeps only its text.
    public static final Codec<SignText> DIRECT_CODEC = Codec.STRING.listOf().fieldOf("messages").codec().xmap(
            SignText::fromStrings, SignText::toStrings);

    private final Component[] messages;
    private final DyeColor color;
    private final boolean glowing;

    public SignText() {
        this(emptyLines(), DyeColor.BLACK, false);
    }

    public SignText(Component[] messages, DyeColor color, boolean glowing) {
        this.messages = messages;
        this.color = color;
        this.glowing = glowing;
    }

    private static Component[] emptyLines() {
        Component[] out = new Component[LINES];
        Arrays.fill(out, Component.literal(""));
        return out;
    }

    /**
     * Loaded sides always come back black and not glowing, because this codec stores only message
     * strings. Vanilla's codec also stores the color, the glow flag and the filtered messages.
     */
    private static SignText fromStrings(List<String> lines) {
        Component[] out = emptyLines();
        for (int i = 0; i < Math.min(LINES, lines.size()); i++) {
            String s = lines.get(i);
            if (s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) s = s.substring(1, s.length() - 1);
            out[i] = Component.literal(s);
        }
        return new SignText(out, DyeColor.BLACK, false);
    }

    private static List<String> toStrings(SignText text) {
        List<String> out = new ArrayList<>();
        for (Component c : text.messages) out.add(c.getString());
        return out;
    }

    /**
     * `filtered` is ignored here. Vanilla returns the filtered line when it is true.
     */
    public Component getMessage(int line, boolean filtered) {
        return messages[line];
    }

    public Component[] getMessages(boolean filtered) {
        return messages.clone();
    }

    public SignText setMessage(int line, Component message) {
        Component[] copy = messages.clone();
        copy[line] = message;
        return new SignText(copy, color, glowing);
    }

    public DyeColor getColor() {
        return color;
    }

    public SignText setColor(DyeColor color) {
        return new SignText(messages.clone(), color, glowing);
    }

    public boolean hasGlowingText() {
        return glowing;
    }

    public SignText setHasGlowingText(boolean glowing) {
        return new SignText(messages.clone(), color, glowing);
    }

    public boolean hasMessage(net.minecraft.world.entity.player.Player player) {
        for (Component c : messages) if (!c.getString().isEmpty()) return true;
        return false;
    }
}
