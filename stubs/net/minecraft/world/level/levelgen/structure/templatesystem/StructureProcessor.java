// Stand-in for Minecraft's class StructureProcessor: a rule applied to each block of a template as it is placed.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import org.jspecify.annotations.Nullable;

public abstract class StructureProcessor {
    // Returns the block to place, or null to skip it; the default keeps it.
    public StructureTemplate.@Nullable StructureBlockInfo process(StructureTemplate.StructureBlockInfo info,
            StructurePlaceSettings settings) {
        return info;
    }
}
