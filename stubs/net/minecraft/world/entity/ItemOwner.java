// Stand-in for Minecraft's interface ItemOwner: something holding an item (for item model properties).
package net.minecraft.world.entity;

public interface ItemOwner {
    float getVisualRotationYInDegrees();
}
