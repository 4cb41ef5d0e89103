// Stand-in for Minecraft's class ChestRenderState: a chest's shape and lid angle for one frame.
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.world.level.block.state.properties.ChestType;

public class ChestRenderState extends BlockEntityRenderState {
    public ChestType type = ChestType.SINGLE;
    public float open;
    public float angle;
}
