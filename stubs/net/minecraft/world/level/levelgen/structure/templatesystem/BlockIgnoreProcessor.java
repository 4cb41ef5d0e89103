// Stand-in for Minecraft's class BlockIgnoreProcessor: skips the listed blocks when a template is placed.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.List;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import org.jspecify.annotations.Nullable;

public class BlockIgnoreProcessor extends StructureProcessor {
    public static final BlockIgnoreProcessor STRUCTURE_BLOCK = new BlockIgnoreProcessor(List.of(Blocks.STRUCTURE_BLOCK));
    public static final BlockIgnoreProcessor AIR = new BlockIgnoreProcessor(List.of(Blocks.AIR));
    public static final BlockIgnoreProcessor STRUCTURE_AND_AIR =
            new BlockIgnoreProcessor(List.of(Blocks.AIR, Blocks.STRUCTURE_BLOCK));

    private final List<Block> toIgnore;

    public BlockIgnoreProcessor(List<Block> toIgnore) {
        this.toIgnore = List.copyOf(toIgnore);
    }

    @Override
    public StructureTemplate.@Nullable StructureBlockInfo process(StructureTemplate.StructureBlockInfo info,
            StructurePlaceSettings settings) {
        for (Block block : toIgnore) {
            if (info.state().is(block)) return null;
        }
        return info;
    }
}
