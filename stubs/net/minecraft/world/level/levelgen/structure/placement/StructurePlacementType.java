// Stand-in for Minecraft's class StructurePlacementType: the registered type of a structure placement, holding its codec.
package net.minecraft.world.level.levelgen.structure.placement;

import com.mojang.serialization.MapCodec;

@FunctionalInterface
public interface StructurePlacementType<SP extends StructurePlacement> {
    MapCodec<SP> codec();
}
