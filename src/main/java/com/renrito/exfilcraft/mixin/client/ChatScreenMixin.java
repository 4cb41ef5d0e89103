/*
 * Extends the chat screen with a whisper shorthand and player-mention autocomplete. Sent messages
 * are normalized and offered to the shorthand handler before vanilla handling, while edits, key
 * presses, clicks and drawing are forwarded to one lazily built autocomplete helper shared by
 * these hooks.
 */
package com.renrito.exfilcraft.mixin.client;

import com.renrito.exfilcraft.client.PlayerMentionAutocomplete;
import com.renrito.exfilcraft.client.WhisperShorthand;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ChatScreen.class)
public abstract class ChatScreenMixin extends Screen {

    @Shadow
    protected EditBox input;

    @Shadow
    public abstract String normalizeChatMessage(String string);

    @Unique
    private PlayerMentionAutocomplete exfilcraft$mentions;

    /**
     * Exists only so the class can extend Screen.
     */
    private ChatScreenMixin() {
        super((Component) null);
    }

    @Unique
    private PlayerMentionAutocomplete exfilcraft$mentions() {
        // Created on first call and reused by all four hooks, so each screen instance holds one
        // helper bound to its own input box and font.
        if (exfilcraft$mentions == null) {
            exfilcraft$mentions = new PlayerMentionAutocomplete(this.minecraft, this.input, this.font);
        }
        return exfilcraft$mentions;
    }

    @Inject(method = "handleChatInput", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$whisperShorthand(String msg, boolean addToRecent, CallbackInfo ci) {
        String normalized = this.normalizeChatMessage(msg);
        // Empty messages and messages the shorthand does not claim fall through to vanilla
        // handling unchanged.
        if (normalized.isEmpty() || !WhisperShorthand.handle(this.minecraft, normalized)) {
            return;
        }
        // When claimed, the normalized text still goes into the recent-chat history if asked, and
        // cancelling stops vanilla from also sending it.
        if (addToRecent) {
            this.minecraft.gui.hud.getChat().addRecentChat(normalized);
        }
        ci.cancel();
    }

    @Inject(method = "onEdited", at = @At("TAIL"))
    private void exfilcraft$onEdited(String value, CallbackInfo ci) {
        exfilcraft$mentions().update();
    }

    @Inject(method = "keyPressed", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$keyPressed(KeyEvent event, CallbackInfoReturnable<Boolean> cir) {
        // Setting the return value cancels the vanilla method, so a key the autocomplete consumes
        // never reaches the chat screen's own handling.
        if (exfilcraft$mentions().keyPressed(event.key())) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "mouseClicked", at = @At("HEAD"), cancellable = true)
    private void exfilcraft$mouseClicked(MouseButtonEvent event, boolean doubleClick, CallbackInfoReturnable<Boolean> cir) {
        if (exfilcraft$mentions().mouseClicked(event.x(), event.y(), event.button())) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "extractRenderState", at = @At("TAIL"))
    private void exfilcraft$render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick, CallbackInfo ci) {
        exfilcraft$mentions().render(graphics, mouseX, mouseY);
    }
}
