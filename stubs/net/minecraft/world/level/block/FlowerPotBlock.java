// Stand-in for Minecraft's class FlowerPotBlock: a flower pot, empty or holding a plant.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.block.state.properties.*;
import org.jetbrains.annotations.Nullable;

/**
 * Holds a pot's plant and its empty pot as suppliers, which getPotted and getEmptyPot call on each
 * read, plus a map from plant ids to full pots filled through addPlant. codec() returns null in
 * this stub, where Minecraft returns the block's codec.
 */
public class FlowerPotBlock extends Block {
    public FlowerPotBlock(Block potted, BlockBehaviour.Properties properties) {
        this(null, () -> potted, properties);
    }

    public FlowerPotBlock(@Nullable Supplier<FlowerPotBlock> emptyPot, Supplier<? extends Block> potted, BlockBehaviour.Properties properties) {
        super(properties);
        this.emptyPot = emptyPot;
        this.potted = potted;
    }

    @Override
    protected MapCodec<? extends FlowerPotBlock> codec() {
        return null;
    }

    private final Supplier<FlowerPotBlock> emptyPot;
    private final Supplier<? extends Block> potted;
    private final java.util.Map<net.minecraft.resources.Identifier, Supplier<? extends Block>> fullPots = new java.util.LinkedHashMap<>();

    public Block getPotted() {
        return potted == null ? Blocks.AIR : potted.get();
    }

    public FlowerPotBlock getEmptyPot() {
        return emptyPot == null ? this : emptyPot.get();
    }

    /** Registers the potted block that holds the plant with the given id (kept on the empty pot). */
    public void addPlant(net.minecraft.resources.Identifier flower, Supplier<? extends Block> fullPot) {
        fullPots.put(flower, fullPot);
    }

    public java.util.Map<net.minecraft.resources.Identifier, Supplier<? extends Block>> getFullPotsView() {
        return java.util.Collections.unmodifiableMap(fullPots);
    }
}
