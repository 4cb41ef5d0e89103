// Stand-in for Minecraft's class PlayerSkinRenderCache: caches the render types of player skins.
package net.minecraft.client.renderer;

public class PlayerSkinRenderCache {
}
