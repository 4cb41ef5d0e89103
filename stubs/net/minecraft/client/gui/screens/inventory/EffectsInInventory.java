// Stand-in for Minecraft's class EffectsInInventory: the effect list beside an inventory screen.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.StringUtil;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.neoforge.client.event.GatherEffectScreenTooltipsEvent;
import net.neoforged.neoforge.common.NeoForge;

public class EffectsInInventory {
    private final AbstractContainerScreen<?> screen;

    public EffectsInInventory(AbstractContainerScreen<?> screen) {
        this.screen = screen;
    }

    /**
     * Beside the screen's panel, each of the player's effects with its tooltip: its name, its time
     * left, then what GatherEffectScreenTooltipsEvent adds (the stand-in has no hover, so every tooltip is drawn).
     */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        int x = screen.getGuiLeft() + screen.getXSize() + 2;
        int y = screen.getGuiTop();
        for (MobEffectInstance effect : mc.player.getActiveEffects()) {
            Component time = effect.isInfiniteDuration() ? Component.translatable("effect.duration.infinite")
                    : Component.literal(StringUtil.formatTickDuration(effect.getDuration(), 20.0F));
            GatherEffectScreenTooltipsEvent event = NeoForge.EVENT_BUS.post(
                    new GatherEffectScreenTooltipsEvent(effect, List.of(getEffectName(effect), time)));
            for (Component line : event.getTooltip()) {
                graphics.text(mc.font, line, x, y, 0xFFFFFFFF);
                y += 10;
            }
        }
    }

    // The effect's name, with its level from the second on.
    private Component getEffectName(MobEffectInstance effect) {
        Component name = Component.translatable(effect.getDescriptionId());
        int level = effect.getAmplifier() + 1;
        if (level < 2 || level > 10) return name;
        return name.copy().append(CommonComponents.SPACE).append(Component.translatable("enchantment.level." + level));
    }
}
