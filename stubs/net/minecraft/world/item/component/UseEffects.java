// Stand-in for Minecraft's record UseEffects: movement while an item is used.
package net.minecraft.world.item.component;

public record UseEffects(boolean canSprint, boolean interactVibrations, float speedMultiplier) {
    public static final UseEffects DEFAULT = new UseEffects(false, true, 0.2F);
}
