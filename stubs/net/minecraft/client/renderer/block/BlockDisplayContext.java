// Stand-in for Minecraft's record BlockDisplayContext: the context a block model is shown in (by name).
package net.minecraft.client.renderer.block;

public record BlockDisplayContext(String name) {
}
