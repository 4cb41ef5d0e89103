package com.renrito.exfilcraft.mixin;

import java.util.Set;

import net.minecraft.advancements.AdvancementNode;
import net.minecraft.advancements.AdvancementTree;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.ServerAdvancementManager;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * After a player's advancements are loaded, marks every ExfilCraft root for a visibility update so
 * those trees are evaluated and synced even before any grant touches them.
 */
@Mixin(PlayerAdvancements.class)
public abstract class AdvancementRootSweepMixin {

    @Shadow private AdvancementTree tree;

    /**
     * Final, so this set is only added to and never replaced.
     */
    @Shadow @Final private Set<AdvancementNode> rootsToUpdate;

    /**
     * This runs after load completes, so only roots in the freshly loaded tree get marked.
     */
    @Inject(method = "load", at = @At("TAIL"))
    private void exfilcraft$markModRoots(ServerAdvancementManager manager, CallbackInfo ci) {
        for (AdvancementNode root : tree.roots()) {
            // The set drops duplicates, so a root that vanilla already queued is not added twice.
            if ("exfilcraft".equals(root.holder().id().getNamespace())) rootsToUpdate.add(root);
        }
    }
}
