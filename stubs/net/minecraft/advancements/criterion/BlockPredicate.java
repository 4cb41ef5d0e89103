// Stand-in for Minecraft's record BlockPredicate: a test on the block at a place, by the blocks it may be.
package net.minecraft.advancements.criterion;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderSet;
import net.minecraft.core.RegistryCodecs;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;

public record BlockPredicate(Optional<HolderSet<Block>> blocks) {
    public static final Codec<BlockPredicate> CODEC = RecordCodecBuilder.create(i -> i.group(
            RegistryCodecs.homogeneousList(Registries.BLOCK).optionalFieldOf("blocks").forGetter(BlockPredicate::blocks)
    ).apply(i, BlockPredicate::new));

    public boolean matches(ServerLevel level, BlockPos pos) {
        return blocks.map(set -> level.getBlockState(pos).is(set)).orElse(true);
    }
}
