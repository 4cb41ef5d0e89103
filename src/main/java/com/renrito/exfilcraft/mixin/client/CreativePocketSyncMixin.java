package com.renrito.exfilcraft.mixin.client;

import com.renrito.exfilcraft.network.CreativeExtraSlotPayload;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(MultiPlayerGameMode.class)
public abstract class CreativePocketSyncMixin {

    // slots from 46 on are the mod's extra slots; they are sent to the server
    // through a custom payload instead of the vanilla creative packet
    @Inject(method = "handleCreativeModeItemAdd", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$sendExtraSlot(ItemStack stack, int slot, CallbackInfo ci) {
        // 46 matches EXFILCRAFT_FIRST_SLOT in CreativeInventorySlotsMixin; lower slots go through
        // the vanilla path.
        if (slot < 46) {
            return;
        }
        // Cancelled even when nothing is sent, so the vanilla packet is never used for these
        // slots.
        ci.cancel();
        LocalPlayer player = Minecraft.getInstance().player;
        // Only players with infinite materials send; the stack is copied so later changes to it do
        // not alter the payload.
        if (player != null && player.hasInfiniteMaterials()) {
            ClientPacketDistributor.sendToServer(new CreativeExtraSlotPayload(slot, stack.copy()));
        }
    }
}
