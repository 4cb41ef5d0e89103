// Stand-in for Minecraft's class ShulkerBoxBlock: a shulker box, a container that keeps its contents (and name) on
// its item when broken.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.ShulkerBoxBlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import org.jetbrains.annotations.Nullable;

public class ShulkerBoxBlock extends BaseEntityBlock {
    public static final EnumProperty<Direction> FACING = BlockStateProperties.FACING;

    public ShulkerBoxBlock(@Nullable DyeColor color, BlockBehaviour.Properties properties) {
        super(properties);
        this.color = color;
    }

    @Override
    protected MapCodec<? extends ShulkerBoxBlock> codec() {
        return null;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        builder.add(FACING);
    }

    private final DyeColor color;

    @Nullable
    public DyeColor getColor() {
        return color;
    }

    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ShulkerBoxBlockEntity(pos, state);
    }

    // The box opens away from the face it was set against.
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getClickedFace());
    }

    /** Opens the box's menu for the player. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide()) {
            MenuProvider provider = getMenuProvider(state, level, pos);
            if (provider != null) player.openMenu(provider);
        }
        return InteractionResult.SUCCESS;
    }

    // In creative (no drops), a box with something in it still drops itself with its contents.
    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        if (player.isCreative() && level.getBlockEntity(pos) instanceof ShulkerBoxBlockEntity box && !box.isEmpty()) {
            popResource(level, pos, boxWithContents(box));
        }
        return super.playerWillDestroy(level, pos, state, player);
    }

    // The game's loot table drops the box with its contents and name; the stand-in's plain vanilla drops carry no
    // contents, so the box makes that drop itself, through BlockDropsEvent as block drops go.
    @Override
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity,
                              ItemStack destroyedWith) {
        if (!(level instanceof ServerLevel server)) return;
        List<ItemEntity> drops = new ArrayList<>(List.of(new ItemEntity(server, pos.getX() + 0.5, pos.getY() + 0.5,
                pos.getZ() + 0.5, boxWithContents(blockEntity))));
        BlockDropsEvent event = NeoForge.EVENT_BUS.post(new BlockDropsEvent(server, pos, state, blockEntity, drops,
                player, destroyedWith));
        if (event.isCanceled()) return;
        for (ItemEntity drop : event.getDrops()) {
            drop.setDefaultPickUpDelay();
            server.addFreshEntity(drop);
        }
    }

    private ItemStack boxWithContents(@Nullable BlockEntity blockEntity) {
        ItemStack box = new ItemStack(asItem());
        if (blockEntity instanceof ShulkerBoxBlockEntity s) box.applyComponents(s.collectComponents());
        return box;
    }
}
