// Stand-in for Minecraft's class EnchantingTableBlock: an enchanting table.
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

public class EnchantingTableBlock extends BaseEntityBlock {
    public EnchantingTableBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends EnchantingTableBlock> codec() {
        return null;
    }

    public static final List<BlockPos> BOOKSHELF_OFFSETS = offsets();

    private static List<BlockPos> offsets() {
        List<BlockPos> out = new java.util.ArrayList<>();
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                if (Math.abs(x) != 2 && Math.abs(z) != 2) continue;
                for (int y = 0; y <= 1; y++) out.add(new BlockPos(x, y, z));
            }
        }
        return List.copyOf(out);
    }

    public static boolean isValidBookShelf(Level level, BlockPos table, BlockPos offset) {
        // Checks only for a bookshelf at the offset, while Minecraft accepts any enchanting power
        // provider and also needs the block halfway between to pass power on, e.g. offset (2,0,1)
        // checks (1,0,0).
        return level.getBlockState(table.offset(offset)).is(Blocks.BOOKSHELF);
    }

    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return null;
    }
}
