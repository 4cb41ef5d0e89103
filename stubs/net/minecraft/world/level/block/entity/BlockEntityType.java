// Stand-in for Minecraft's class BlockEntityType: makes one kind of block entity and names the blocks that carry it.
package net.minecraft.world.level.block.entity;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import org.jetbrains.annotations.Nullable;

public class BlockEntityType<T extends BlockEntity> {
    private static <T extends BlockEntity> BlockEntityType<T> register(String name, BlockEntityType<T> type) {
        return net.minecraft.core.Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, net.minecraft.resources.Identifier.withDefaultNamespace(name), type);
    }

    public static final BlockEntityType<ChestBlockEntity> CHEST =
            register("chest", new BlockEntityType<>(ChestBlockEntity::new, net.minecraft.world.level.block.Blocks.CHEST));
    public static final BlockEntityType<ChestBlockEntity> TRAPPED_CHEST =
            register("trapped_chest", new BlockEntityType<>(ChestBlockEntity::new, net.minecraft.world.level.block.Blocks.TRAPPED_CHEST));
    public static final BlockEntityType<BarrelBlockEntity> BARREL =
            register("barrel", new BlockEntityType<>(BarrelBlockEntity::new, net.minecraft.world.level.block.Blocks.BARREL));
    public static final BlockEntityType<SignBlockEntity> SIGN =
            register("sign", new BlockEntityType<>(SignBlockEntity::new, net.minecraft.world.level.block.Blocks.OAK_WALL_SIGN));
    public static final BlockEntityType<SignBlockEntity> HANGING_SIGN =
            register("hanging_sign", new BlockEntityType<>(SignBlockEntity::new));
    public static final BlockEntityType<BannerBlockEntity> BANNER =
            register("banner", new BlockEntityType<>(BannerBlockEntity::new));
    public static final BlockEntityType<LecternBlockEntity> LECTERN =
            register("lectern", new BlockEntityType<>(LecternBlockEntity::new));
    public static final BlockEntityType<BrushableBlockEntity> BRUSHABLE_BLOCK =
            register("brushable_block", new BlockEntityType<>(BrushableBlockEntity::new));
    public static final BlockEntityType<DecoratedPotBlockEntity> DECORATED_POT =
            register("decorated_pot", new BlockEntityType<>(DecoratedPotBlockEntity::new, net.minecraft.world.level.block.Blocks.DECORATED_POT));
    public static final BlockEntityType<TheEndGatewayBlockEntity> END_GATEWAY =
            register("end_gateway", new BlockEntityType<>(TheEndGatewayBlockEntity::new, net.minecraft.world.level.block.Blocks.END_GATEWAY));
    public static final BlockEntityType<TrialSpawnerBlockEntity> TRIAL_SPAWNER =
            register("trial_spawner", new BlockEntityType<>(TrialSpawnerBlockEntity::new, net.minecraft.world.level.block.Blocks.TRIAL_SPAWNER));
    public static final BlockEntityType<net.minecraft.world.level.block.entity.vault.VaultBlockEntity> VAULT =
            register("vault", new BlockEntityType<>(net.minecraft.world.level.block.entity.vault.VaultBlockEntity::new, net.minecraft.world.level.block.Blocks.VAULT));
    public static final BlockEntityType<SculkCatalystBlockEntity> SCULK_CATALYST =
            register("sculk_catalyst", new BlockEntityType<>(SculkCatalystBlockEntity::new, net.minecraft.world.level.block.Blocks.SCULK_CATALYST));
    public static final BlockEntityType<ShulkerBoxBlockEntity> SHULKER_BOX =
            register("shulker_box", new BlockEntityType<>(ShulkerBoxBlockEntity::new, java.util.stream.Stream.concat(
                    java.util.stream.Stream.of(net.minecraft.world.level.block.Blocks.SHULKER_BOX),
                    net.minecraft.world.level.block.Blocks.DYED_SHULKER_BOX.asMap().values().stream())
                    .collect(java.util.stream.Collectors.toSet())));
    public static final BlockEntityType<BrewingStandBlockEntity> BREWING_STAND =
            register("brewing_stand", new BlockEntityType<>(BrewingStandBlockEntity::new, net.minecraft.world.level.block.Blocks.BREWING_STAND));

    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;

    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
        this.factory = factory;
        this.validBlocks = new LinkedHashSet<>(validBlocks);
    }

    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Block... validBlocks) {
        this.factory = factory;
        this.validBlocks = new LinkedHashSet<>();
        Collections.addAll(this.validBlocks, validBlocks);
    }

    @Nullable
    public T create(BlockPos pos, BlockState state) {
        return factory.create(pos, state);
    }

    public boolean isValid(BlockState state) {
        return validBlocks.contains(state.getBlock());
    }

    public Set<Block> getValidBlocks() {
        return Collections.unmodifiableSet(validBlocks);
    }

    /** NeoForge's BlockEntityTypeAddBlocksEvent adds blocks through this. */
    public void addValidBlocks(Block... blocks) {
        Collections.addAll(validBlocks, blocks);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public T getBlockEntity(net.minecraft.world.level.BlockGetter level, BlockPos pos) {
        BlockEntity be = level.getBlockEntity(pos);
        return be != null && be.getType() == this ? (T) be : null;
    }

    @Override
    public String toString() {
        var id = BuiltInRegistries.BLOCK_ENTITY_TYPE.getKey(this);
        return "BlockEntityType{" + (id == null ? "unregistered" : id.toString()) + "}";
    }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        T create(BlockPos pos, BlockState state);
    }
}
