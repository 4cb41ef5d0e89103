// Stand-in for Minecraft's interface FormattedCharSequence: styled text laid out for drawing.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = () -> "";

    // The plain characters of this sequence.
    String plainText();

    static FormattedCharSequence forward(String text, Style style) {
        return () -> text;
    }

    static FormattedCharSequence composite(FormattedCharSequence... parts) {
        return () -> {
            StringBuilder sb = new StringBuilder();
            for (FormattedCharSequence p : parts) sb.append(p.plainText());
            return sb.toString();
        };
    }
}
