// Stand-in for Minecraft's class Block: a block kind with its state definition, default state and item.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockDropsEvent;
import org.jetbrains.annotations.Nullable;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_IMMEDIATE = 8;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_MOVE_BY_PISTON = 64;
    public static final int UPDATE_SKIP_SHAPE_UPDATE_ON_WIRE = 128;
    public static final int UPDATE_SKIP_BLOCK_ENTITY_SIDEEFFECTS = 256;
    public static final int UPDATE_SKIP_ON_PLACE = 512;
    public static final int UPDATE_NONE = UPDATE_INVISIBLE | UPDATE_SKIP_BLOCK_ENTITY_SIDEEFFECTS;
    public static final int UPDATE_ALL = UPDATE_NEIGHBORS | UPDATE_CLIENTS;
    public static final int UPDATE_ALL_IMMEDIATE = UPDATE_ALL | UPDATE_IMMEDIATE;
    public static final float INDESTRUCTIBLE = -1.0F;
    public static final float INSTANT = 0.0F;

    private final Holder.Reference<Block> builtInRegistryHolder;
    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;
    private Item item;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        this.builtInRegistryHolder = BuiltInRegistries.BLOCK.createIntrusiveHolder(this);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(Block::defaultBlockState, BlockState::new);
        registerDefaultState(stateDefinition.any());
    }

    @Override
    protected Block asBlock() {
        return this;
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    public Holder.Reference<Block> builtInRegistryHolder() {
        return builtInRegistryHolder;
    }

    /** The item registered under the same id as this block (air when there is none). */
    @Override
    public Item asItem() {
        if (item == null) {
            Item air = Items.AIR; // loads Items first, which registers the vanilla block items
            Identifier id = BuiltInRegistries.BLOCK.getKey(this);
            Item found = id == null ? null : BuiltInRegistries.ITEM.getValue(id);
            if (found == null || found == air) return air;
            item = found;
        }
        return item;
    }

    public static Block byItem(@Nullable Item item) {
        return item instanceof BlockItem blockItem ? blockItem.getBlock() : Blocks.AIR;
    }

    public String getDescriptionId() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        return id == null ? "block.unregistered" : "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    /** The block's id read as words ("dark_oak_log" reads "Dark Oak Log"). */
    public MutableComponent getName() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        if (id == null) return Component.literal(getClass().getSimpleName());
        StringBuilder out = new StringBuilder();
        for (String word : id.getPath().substring(id.getPath().lastIndexOf('/') + 1).split("_")) {
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return Component.literal(out.toString());
    }

    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity by, ItemStack stack) {
    }

    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        return state;
    }

    // A block the player broke tires them a little (0.005) and drops what its loot table gives.
    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity,
                              ItemStack destroyedWith) {
        if (player != null) player.causeFoodExhaustion(0.005F);
        dropResources(state, level, pos, blockEntity, player, destroyedWith);
    }

    public void destroy(LevelAccessor level, BlockPos pos, BlockState state) {
    }

    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
    }

    public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, double fallDistance) {
    }

    public void updateEntityMovementAfterFallOn(BlockGetter level, Entity entity) {
    }

    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
    }

    public boolean isPossibleToRespawnInThis(BlockState state) {
        return !state.blocksMotion();
    }

    public void wasExploded(ServerLevel level, BlockPos pos, net.minecraft.world.level.Explosion explosion) {
    }

    public boolean dropFromExplosion(net.minecraft.world.level.Explosion explosion) {
        return true;
    }

    public float getMaxHorizontalOffset() {
        return 0.25F;
    }

    public float getMaxVerticalOffset() {
        return 0.2F;
    }

    public boolean hasDynamicShape() {
        return false;
    }

    // ---- shapes ----

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    public static VoxelShape column(double width, double y1, double y2) {
        return column(width, width, y1, y2);
    }

    public static VoxelShape column(double widthX, double widthZ, double y1, double y2) {
        double hx = widthX / 2.0, hz = widthZ / 2.0;
        return box(8.0 - hx, y1, 8.0 - hz, 8.0 + hx, y2, 8.0 + hz);
    }

    public static VoxelShape boxZ(double size, double z1, double z2) {
        return boxZ(size, size, z1, z2);
    }

    public static VoxelShape boxZ(double width, double height, double z1, double z2) {
        double h = width / 2.0;
        return box(8.0 - h, 0.0, z1, 8.0 + h, height, z2);
    }

    public static VoxelShape cube(double size) {
        double h = size / 2.0;
        return box(8.0 - h, 8.0 - h, 8.0 - h, 8.0 + h, 8.0 + h, 8.0 + h);
    }

    public static boolean isShapeFullBlock(VoxelShape shape) {
        return false;
    }

    public static boolean isFaceFull(VoxelShape shape, net.minecraft.core.Direction direction) {
        return false;
    }

    public static boolean canSupportRigidBlock(BlockGetter level, BlockPos pos) {
        return level.getBlockState(pos).isFaceSturdy(level, pos, net.minecraft.core.Direction.UP);
    }

    public static boolean canSupportCenter(net.minecraft.world.level.LevelReader level, BlockPos pos, net.minecraft.core.Direction direction) {
        return level.getBlockState(pos).isFaceSturdy(level, pos, direction);
    }

    // ---- drops: the block's loot table rolled ----

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity blockEntity) {
        return getDrops(state, level, pos, blockEntity, null, ItemStack.EMPTY);
    }

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity blockEntity,
                                           @Nullable Entity entity, ItemStack tool) {
        var key = state.getBlock().getLootTable();
        if (key.isEmpty()) return Collections.emptyList();
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .withParameter(LootContextParams.TOOL, tool)
                .withParameter(LootContextParams.BLOCK_STATE, state)
                .withOptionalParameter(LootContextParams.THIS_ENTITY, entity)
                .withOptionalParameter(LootContextParams.BLOCK_ENTITY, blockEntity)
                .create(LootContextParamSets.BLOCK);
        return level.getServer().reloadableRegistries().getLootTable(key.get()).getRandomItems(params);
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos) {
        dropResources(state, level, pos, null, null, ItemStack.EMPTY);
    }

    public static void dropResources(BlockState state, LevelAccessor level, BlockPos pos, @Nullable BlockEntity blockEntity) {
        if (level instanceof Level l) dropResources(state, l, pos, blockEntity, null, ItemStack.EMPTY);
    }

    // The drops as item entities at the block, through BlockDropsEvent (cancelled: none; else the drops and the
    // experience it leaves).
    public static void dropResources(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity blockEntity,
                                     @Nullable Entity entity, ItemStack tool) {
        if (!(level instanceof ServerLevel server)) return;
        List<ItemEntity> drops = new ArrayList<>();
        for (ItemStack stack : getDrops(state, server, pos, blockEntity, entity, tool)) {
            drops.add(new ItemEntity(server, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
        }
        BlockDropsEvent event = NeoForge.EVENT_BUS.post(new BlockDropsEvent(server, pos, state, blockEntity, drops, entity, tool));
        if (event.isCanceled()) return;
        for (ItemEntity drop : event.getDrops()) {
            drop.setDefaultPickUpDelay();
            server.addFreshEntity(drop);
        }
        if (event.getDroppedExperience() > 0) ExperienceOrb.award(server, Vec3.atCenterOf(pos), event.getDroppedExperience());
    }

    // The stack as an item entity at the block's middle.
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (level.isClientSide() || stack.isEmpty()) return;
        ItemEntity item = new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack);
        item.setDefaultPickUpDelay();
        level.addFreshEntity(item);
    }

    public static BlockState pushEntitiesUp(BlockState from, BlockState to, LevelAccessor level, BlockPos pos) {
        return to;
    }

    public static BlockState updateFromNeighbourShapes(BlockState state, LevelAccessor level, BlockPos pos) {
        return state;
    }

    public static void updateOrDestroy(BlockState from, BlockState to, LevelAccessor level, BlockPos pos, int flags) {
        updateOrDestroy(from, to, level, pos, flags, 512);
    }

    // A shape answering air breaks the block (dropping what it drops, unless the flags hold drops back).
    public static void updateOrDestroy(BlockState from, BlockState to, LevelAccessor level, BlockPos pos, int flags,
            int recursionLeft) {
        if (to == from) return;
        if (to.isAir() && !from.isAir()) {
            level.destroyBlock(pos, (flags & UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft);
        } else {
            level.setBlock(pos, to, flags & ~UPDATE_SUPPRESS_DROPS, recursionLeft);
        }
    }

    @Override
    public String toString() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        return "Block{" + (id == null ? getClass().getSimpleName() : id.toString()) + "}";
    }
}
