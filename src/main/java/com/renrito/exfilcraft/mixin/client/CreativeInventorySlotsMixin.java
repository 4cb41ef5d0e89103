/*
 * Shows the two safe-pocket slots and the cape slot on the creative Inventory tab. When a tab is
 * selected, the wrapper positions for menu slots 46 to 48 are rewritten and locked pockets are
 * hidden off screen; after the background is drawn, frames are added for unlocked pockets and the
 * cape slot. Both steps read the local player's safe-pocket unlock count.
 */
package com.renrito.exfilcraft.mixin.client;

import com.renrito.exfilcraft.client.PocketSlotFrames;
import com.renrito.exfilcraft.data.CapeSlotData;
import com.renrito.exfilcraft.data.SafePocketData;
import com.renrito.exfilcraft.registry.ModAttachments;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.CreativeModeTab;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArgs;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.invoke.arg.Args;

@Mixin(CreativeModeInventoryScreen.class)
public abstract class CreativeInventorySlotsMixin extends AbstractContainerScreen<CreativeModeInventoryScreen.ItemPickerMenu> {

    @Shadow
    private static CreativeModeTab selectedTab;

    private CreativeInventorySlotsMixin() {
        super(null, null, null);
    }

    // menu index of the first extra slot: two safe pockets, then the cape slot
    private static final int EXFILCRAFT_FIRST_SLOT = 46;
    private static final int[] EXFILCRAFT_SLOT_X = {131, 149, 167};
    private static final int EXFILCRAFT_SLOT_Y = 20;

    /**
     * Places the extra slots' wrappers on the Inventory tab; a safe pocket
     * that isn't unlocked is moved off screen to (-2000, -2000).
     */
    @ModifyArgs(method = "selectTab", at = @At(value = "INVOKE",
            target = "Lnet/minecraft/client/gui/screens/inventory/CreativeModeInventoryScreen$SlotWrapper;<init>(Lnet/minecraft/world/inventory/Slot;III)V"))
    private void exfilcraft$placeExtraSlots(Args args) {
        // Argument 1 of the SlotWrapper constructor is the slot index and arguments 2 and 3 are
        // its x and y; e.g. 47 maps to index 1, 48 puts the cape at (167, 20), and any index
        // outside 46 to 48 keeps vanilla's position.
        int index = (int) args.get(1) - EXFILCRAFT_FIRST_SLOT;
        if (index < 0 || index >= EXFILCRAFT_SLOT_X.length) {
            return;
        }
        // Pocket i counts as unlocked when unlockedCount exceeds i, so with a count of 1 index 0
        // is placed and index 1 hidden; the cape slot is never hidden here.
        if (index < 2 && !exfilcraft$pocketUnlocked(index)) {
            args.set(2, -2000);
            args.set(3, -2000);
            return;
        }
        args.set(2, EXFILCRAFT_SLOT_X[index]);
        args.set(3, EXFILCRAFT_SLOT_Y);
    }

    @Inject(method = "extractBackground", at = @At("TAIL"))
    private void exfilcraft$extraSlotFrames(GuiGraphicsExtractor g, int mx, int my, float partial, CallbackInfo ci) {
        // Frames are drawn only on the Inventory tab and only while a local player exists.
        if (selectedTab == null || selectedTab.getType() != CreativeModeTab.Type.INVENTORY) {
            return;
        }
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }
        SafePocketData pocket = player.getData(ModAttachments.SAFE_POCKET.get());
        int unlocked = pocket.unlockedCount();
        // frames for the unlocked safe pockets, flagged when the pocket is empty
        for (int i = 0; i < unlocked && i < 2; i++) {
            // The empty flag checks the items size first, so a list shorter than the unlocked
            // count yields false rather than an index error.
            PocketSlotFrames.safePocket(g, this.leftPos + EXFILCRAFT_SLOT_X[i], this.topPos + EXFILCRAFT_SLOT_Y,
                    i < pocket.items.size() && pocket.items.get(i).isEmpty());
        }
        CapeSlotData cape = player.getData(ModAttachments.CAPE_SLOT.get());
        PocketSlotFrames.capeSlot(g, this.font, this.menu, mx, my,
                this.leftPos + EXFILCRAFT_SLOT_X[2], this.topPos + EXFILCRAFT_SLOT_Y, cape.cape.isEmpty());
    }

    private static boolean exfilcraft$pocketUnlocked(int index) {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null && player.getData(ModAttachments.SAFE_POCKET.get()).unlockedCount() > index;
    }
}
