// Stand-in for Minecraft's interface BlockAndTintGetter: a block view that tint sources read.
package net.minecraft.client.renderer.block;

import net.minecraft.world.level.BlockGetter;

public interface BlockAndTintGetter extends BlockGetter {
}
