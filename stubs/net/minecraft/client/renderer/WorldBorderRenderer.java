// Stand-in for Minecraft's class WorldBorderRenderer: draws the world border (nothing is drawn here).
package net.minecraft.client.renderer;

public class WorldBorderRenderer {
}
