// Stand-in for Minecraft's class AdvancementVisibilityEvaluator: decides which advancements a player sees.
package net.minecraft.server.advancements;

import java.util.function.Predicate;
import net.minecraft.advancements.AdvancementNode;

/**
 * Reports each node visible exactly when its advancement has a display, and ignores isDone, unlike
 * Minecraft, which also weighs hidden flags and completion.
 */
public final class AdvancementVisibilityEvaluator {
    private AdvancementVisibilityEvaluator() {
    }

    public static void evaluateVisibility(AdvancementNode node, Predicate<AdvancementNode> isDone, Output output) {
        for (AdvancementNode child : node.children()) evaluateVisibility(child, isDone, output);
        output.accept(node, node.advancement().display().isPresent());
    }

    @FunctionalInterface
    public interface Output {
        void accept(AdvancementNode node, boolean visible);
    }
}
