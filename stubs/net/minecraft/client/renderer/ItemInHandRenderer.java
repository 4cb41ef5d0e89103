// Stand-in for Minecraft's class ItemInHandRenderer: draws the first-person hands and held items (nothing here).
package net.minecraft.client.renderer;

public class ItemInHandRenderer {
}
