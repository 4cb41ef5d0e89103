/*
 * Draws the HUD icons of three custom effects onto graphics that turn each tinted blit into a
 * texture@x,y#argb string, then checks textures, positions and tints. Each custom extension must
 * return true, which reports that it drew the icon in place of the default sprite.
 */
package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.registry.ModEffects;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.neoforge.client.extensions.common.IClientMobEffectExtensions;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The custom effect icons: which texture each draws, where, and in which tint. */
class EffectIconsTest {

    @AfterEach
    void leaveClient() {
        ClientHarness.leave();
    }

    /** Draws the effect's HUD icon in an 18x18 slot at (100, 50) with the given base colour; "texture@x,y#argb". */
    private static List<String> hudIcon(Holder<MobEffect> effect, int amplifier, int color) {
        List<String> out = new ArrayList<>();
        // Only the two tinted blit overloads are recorded. Integer.toHexString drops leading
        // zeros, so a tint keeps all eight digits only when its alpha is 0x10 or more.
        GuiGraphicsExtractor g = new GuiGraphicsExtractor(427, 240) {
            @Override public void blit(com.mojang.blaze3d.pipeline.RenderPipeline p, Identifier t, int x, int y, float u,
                    float v, int w, int h, int tw, int th, int c) {
                out.add(t.getPath() + "@" + x + "," + y + "#" + Integer.toHexString(c));
            }
            @Override public void blit(com.mojang.blaze3d.pipeline.RenderPipeline p, Identifier t, int x, int y, float u,
                    float v, int w, int h, int uw, int vh, int tw, int th, int c) {
                out.add(t.getPath() + "@" + x + "," + y + "#" + Integer.toHexString(c));
            }
        };
        // A 200-tick instance at the given amplifier; the wanted tint follows the amplifier.
        MobEffectInstance instance = new MobEffectInstance(effect, 200, amplifier);
        assertTrue(IClientMobEffectExtensions.of(instance).extractHudIcon(instance, Minecraft.getInstance().gui.hud, g,
                100, 50, 18, 18, color), "the custom icon replaces the default sprite");
        return out;
    }

    @Test
    void wantedIconTintsByLevelKeepingTheCallersAlpha() {
        join("wantedIcon");
        // Amplifiers 1 and 4 give different tints. The first keeps the caller's alpha 0x80, while
        // its RGB comes from the level.
        assertEquals(List.of("textures/mob_effect/wanted.png@100,50#80f0862e"), hudIcon(ModEffects.WANTED, 1, 0x80FFFFFF));
        assertEquals(List.of("textures/mob_effect/wanted.png@100,50#ffd93a2b"), hudIcon(ModEffects.WANTED, 4, 0xFFFFFFFF));
    }

    @Test
    void afkAndUnburdenedIconsDrawTheirOwnTexturesCentredInTheSlot() {
        join("afkIcon");
        // The afk icon lands at (101, 51), one pixel in from the slot corner. Unburdened draws its
        // lines at the corner first, then the boots one pixel in.
        assertEquals(List.of("textures/gui/afk_icon.png@101,51#ffffffff"), hudIcon(ModEffects.AFK, 0, 0xFFFFFFFF));
        assertEquals(List.of("textures/gui/speed_lines.png@100,50#ffffffff", "textures/item/iron_boots.png@101,51#ffffffff"),
                hudIcon(ModEffects.UNBURDENED, 0, 0xFFFFFFFF));
    }
}
