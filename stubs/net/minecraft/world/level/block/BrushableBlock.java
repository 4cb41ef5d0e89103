// Stand-in for Minecraft's class BrushableBlock: suspicious sand or gravel.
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

public class BrushableBlock extends BaseEntityBlock {
    public static final IntegerProperty DUSTED = BlockStateProperties.DUSTED;

    private final Block turnsInto;
    private final net.minecraft.sounds.SoundEvent brushSound;
    private final net.minecraft.sounds.SoundEvent brushCompletedSound;

    public BrushableBlock(Block turnsInto, net.minecraft.sounds.SoundEvent brushSound,
                          net.minecraft.sounds.SoundEvent brushCompletedSound, BlockBehaviour.Properties properties) {
        super(properties);
        this.turnsInto = turnsInto;
        this.brushSound = brushSound;
        this.brushCompletedSound = brushCompletedSound;
    }

    public Block getTurnsInto() {
        return turnsInto;
    }

    public net.minecraft.sounds.SoundEvent getBrushSound() {
        return brushSound;
    }

    public net.minecraft.sounds.SoundEvent getBrushCompletedSound() {
        return brushCompletedSound;
    }

    @Override
    protected MapCodec<? extends BrushableBlock> codec() {
        // Returns null in this stub, unlike Minecraft, whose codec() returns the block's MapCodec.
        return null;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(DUSTED);
    }


    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new net.minecraft.world.level.block.entity.BrushableBlockEntity(pos, state);
    }
}
