package com.renrito.exfilcraft.mixin;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.advancements.AdvancementNode;
import net.minecraft.advancements.DisplayInfo;
import net.minecraft.server.advancements.AdvancementVisibilityEvaluator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces vanilla visibility for ExfilCraft advancement trees: every advancement with display data
 * is shown, except on a branch that is hidden (an ancestor or the advancement itself has no display
 * data or is marked hidden), where it is shown only once it or something below it is done.
 */
@Mixin(AdvancementVisibilityEvaluator.class)
public abstract class AdvancementRevealMixin {

    /**
     * This cancels only for trees whose root is in the exfilcraft namespace; every other tree
     * falls through to vanilla evaluation.
     */
    @Inject(
        method = "evaluateVisibility(Lnet/minecraft/advancements/AdvancementNode;Ljava/util/function/Predicate;Lnet/minecraft/server/advancements/AdvancementVisibilityEvaluator$Output;)V",
        at = @At("HEAD"),
        cancellable = true
    )
    private static void exfilcraft$revealWholeTree(AdvancementNode node, Predicate<AdvancementNode> isDone, AdvancementVisibilityEvaluator.Output output, CallbackInfo ci) {
        AdvancementNode root = node.root();
        if (!"exfilcraft".equals(root.holder().id().getNamespace())) return;
        exfilcraft$reveal(root, isDone, output, false);
        ci.cancel();
    }

    private static boolean exfilcraft$reveal(AdvancementNode node, Predicate<AdvancementNode> isDone, AdvancementVisibilityEvaluator.Output output, boolean hiddenBranch) {
        Optional<DisplayInfo> display = node.advancement().display();
        // Hiding is inherited, so once a branch is hidden every descendant stays hidden until
        // something on it is done.
        boolean branchHidden = hiddenBranch || display.isEmpty() || display.get().isHidden();
        boolean anyDone = isDone.test(node);
        for (AdvancementNode child : node.children()) {
            // Using |= rather than || makes every child recurse, so each node in the tree still
            // gets its output call.
            anyDone |= exfilcraft$reveal(child, isDone, output, branchHidden);
        }
        // A node without display data is never shown, even when it is done.
        output.accept(node, display.isPresent() && (anyDone || !branchHidden));
        return anyDone;
    }
}
