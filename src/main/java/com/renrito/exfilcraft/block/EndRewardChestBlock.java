/*
 * Turns a chest into a hidden-model reward block that gives each player their own 27-slot copy of
 * the contents. A right-click on the server resolves the anchor block entity for either half of a
 * double chest. It checks the shared eligibility flag, rolls loot into the player's instance the
 * first time they open it, and then opens a chest menu over a throwaway container. That container
 * copies every change back to the block entity and reports opens and closes so the lid can
 * animate. The collision and outline shape is built once per horizontal facing and looked up from
 * the block state.
 */
package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.data.json.EndReward;
import com.renrito.exfilcraft.loot.GearRoll;
import com.renrito.exfilcraft.loot.GearTier;
import com.renrito.exfilcraft.registry.ModBlockEntities;
import com.renrito.exfilcraft.registry.ModItems;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.ContainerUser;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A ChestBlock subclass whose block model is not rendered (invisible render shape).
 * Right-click opens a per-player instance menu backed by the {@link EndRewardChestBlockEntity}.
 */
public class EndRewardChestBlock extends ChestBlock {
    public static final MapCodec<EndRewardChestBlock> CODEC = simpleCodec(EndRewardChestBlock::new);
    /**
     * Used both as the loot table to roll and as the identifier passed to GearTier when choosing a
     * tier.
     */
    private static final ResourceKey<LootTable> REWARD_LOOT = ResourceKey.create(
            Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath("exfilcraft", "chests/end_reward"));

    /**
     * Built once when the class loads; getShape only reads it, so the map must hold every facing
     * that FACING can take.
     */
    private static final Map<Direction, VoxelShape> SHAPES = buildShapes();

    /** Two boxes per horizontal facing: a full block plus a part sticking out of the front,
     *  laid out for north and rotated into each direction. */
    private static Map<Direction, VoxelShape> buildShapes() {
        // Only the four horizontal directions are filled in, which matches the values a chest's
        // FACING property can take.
        Map<Direction, VoxelShape> byFacing = new EnumMap<>(Direction.class);
        for (Direction facing : Direction.Plane.HORIZONTAL) {
            byFacing.put(facing, Shapes.or(
                    turn(facing, 0, 0, 0, 16, 16, 16),
                    turn(facing, 2, 6, -1, 14, 16, 0)
            ));
        }
        return byFacing;
    }

    /**
     * Coordinates are in sixteenths and describe the north-facing layout; the other facings are
     * mirror or quarter-turn maps of them. For example, the front box (2,6,-1)-(14,16,0) becomes
     * (2,6,16)-(14,16,17) for SOUTH, (-1,6,2)-(0,16,14) for WEST and (16,6,2)-(17,16,14) for EAST.
     */
    private static VoxelShape turn(Direction facing, double x1, double y1, double z1,
                                   double x2, double y2, double z2) {
        return switch (facing) {
            case SOUTH -> box(16 - x2, y1, 16 - z2, 16 - x1, y2, 16 - z1);
            case WEST  -> box(z1, y1, 16 - x2, z2, y2, 16 - x1);
            case EAST  -> box(16 - z2, y1, x1, 16 - z1, y2, x2);
            // NORTH falls through here and keeps the coordinates unchanged.
            default    -> box(x1, y1, z1, x2, y2, z2);
        };
    }

    public EndRewardChestBlock(BlockBehaviour.Properties props) {
        super(ModBlockEntities.END_REWARD_CHEST::get, SoundEvents.CHEST_OPEN, SoundEvents.CHEST_CLOSE, props);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPES.get(state.getValue(FACING));
    }

    /** The anchor block entity for opening from either half's position. */
    private static @Nullable EndRewardChestBlockEntity primary(ServerLevel level, BlockPos pos, BlockState state) {
        // A RIGHT half hands off to its partner so that claims, instances and eligibility for a
        // double chest live on one block entity. If the partner is missing or of another type, it
        // falls back to this half's own block entity.
        if (state.getValue(TYPE) == ChestType.RIGHT) {
            BlockPos partner = pos.relative(ChestBlock.getConnectedDirection(state));
            if (level.getBlockEntity(partner) instanceof EndRewardChestBlockEntity other) return other;
        }
        return level.getBlockEntity(pos) instanceof EndRewardChestBlockEntity be ? be : null;
    }

    @Override
    public MapCodec<EndRewardChestBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EndRewardChestBlockEntity(pos, state);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        EnderRewardChestBlock.enderMotes(level, pos, random);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity by, ItemStack stack) {
        super.setPlacedBy(level, pos, state, by, stack);
        // Eligibility is only set on the server and only on the block entity at the placed
        // position. A block that exists without being placed by an entity starts ineligible.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof EndRewardChestBlockEntity be) {
            be.setEligible(true);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client reports success without doing anything; all state changes and menu opening
        // happen on the server.
        if (!(level instanceof ServerLevel serverLevel)) return InteractionResult.SUCCESS;
        EndRewardChestBlockEntity be = primary(serverLevel, pos, state);
        if (!(player instanceof ServerPlayer sp) || be == null) return InteractionResult.PASS;

        if (!be.isEligible()) {
            // The true flag shows the text above the hotbar rather than in chat.
            sp.sendSystemMessage(Component.literal("The Ender Dragon must be slain first."), true);
            return InteractionResult.CONSUME;
        }
        UUID uuid = sp.getUUID();
        // The reward is rolled once per player UUID. Later opens skip the roll and show whatever
        // the player left in their instance.
        if (!be.hasClaimed(uuid)) {
            // The primary block entity's position is used, so both halves of a double chest roll
            // with the same origin and tier input.
            rollReward(serverLevel, be, uuid, be.getBlockPos());
            be.markClaimed(uuid);
        }
        openInstance(sp, be, uuid);
        return InteractionResult.CONSUME;
    }

    /** Fills the player's instance: configured keys and extras, the reward loot table and
     *  gear extras, then stores it on the block entity. */
    private static void rollReward(ServerLevel level, EndRewardChestBlockEntity be, UUID uuid, BlockPos pos) {
        // This is the live list from the block entity, so inserts land in the stored instance
        // before setInstance copies it.
        NonNullList<ItemStack> inv = be.instanceFor(uuid);
        EndReward reward = EndReward.effective();
        // Items go in a fixed order: configured keys and extras first, then loot-table rolls, then
        // gear extras. Because each insert takes the first empty slot, the later groups are the
        // ones lost once all 27 slots fill.
        if (reward.endKeys() > 0) insert(inv, new ItemStack(ModItems.END_KEY.get(), reward.endKeys()));
        if (reward.netherKeys() > 0) insert(inv, new ItemStack(ModItems.NETHER_KEY.get(), reward.netherKeys()));
        if (reward.dragonEgg()) insert(inv, new ItemStack(Blocks.DRAGON_EGG));
        if (reward.deepDarkKeys() > 0) insert(inv, new ItemStack(ModItems.DEEP_DARK_KEY.get(), reward.deepDarkKeys()));
        if (reward.dragonHearts() > 0) insert(inv, new ItemStack(ModItems.DRAGON_HEART.get(), reward.dragonHearts()));

        // The CHEST context needs only an origin; the centre of the anchor block is used.
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .create(LootContextParamSets.CHEST);
        LootTable table = level.getServer().reloadableRegistries().getLootTable(REWARD_LOOT);
        for (ItemStack rolled : table.getRandomItems(params, level.getRandom())) {
            if (!rolled.isEmpty()) insert(inv, rolled);
        }
        GearTier tier = GearTier.forContainer(level, level.getRandom(), pos, REWARD_LOOT.identifier());
        // The callback routes each extra item through the same first-empty-slot insert.
        GearRoll.rollContainerExtras(level, level.getRandom(), tier, s -> insert(inv, s));
        be.setInstance(uuid, inv);
    }

    /**
     * This does a linear scan for the first empty slot and stores the stack object itself, with no
     * merging into matching stacks. With slots 0 to 2 filled, the next stack goes to slot 3.
     */
    private static void insert(NonNullList<ItemStack> inv, ItemStack stack) {
        for (int i = 0; i < inv.size(); i++) {
            if (inv.get(i).isEmpty()) {
                inv.set(i, stack);
                return;
            }
        }
        // Full chest: the stack is discarded.
    }

    private static void openInstance(ServerPlayer sp, EndRewardChestBlockEntity be, UUID uuid) {
        NonNullList<ItemStack> contents = be.instanceFor(uuid);
        // Each open gets a fresh container, so players never share a menu or see another player's
        // items.
        SimpleContainer container = new SimpleContainer(EndRewardChestBlockEntity.SIZE) {
            @Override
            public void setChanged() {
                super.setChanged();
                // Every change copies all slots into a new list. setInstance then replaces the
                // stored instance, which keeps the saved contents in step with what the player
                // moved.
                List<ItemStack> snapshot = new ArrayList<>(getContainerSize());
                for (int i = 0; i < getContainerSize(); i++) snapshot.add(getItem(i));
                be.setInstance(uuid, snapshot);
            }

            // Viewer tracking on the block entity drives the lid and its sounds.
            @Override
            public void startOpen(ContainerUser user) {
                super.startOpen(user);
                be.viewerOpened();
            }

            @Override
            public void stopOpen(ContainerUser user) {
                super.stopOpen(user);
                be.viewerClosed();
            }
        };
        // The copy stops at the shorter of SIZE and the stored list. A stored list longer or
        // shorter than 27 slots therefore neither overflows nor leaves stale items behind.
        for (int i = 0; i < EndRewardChestBlockEntity.SIZE && i < contents.size(); i++) {
            container.setItem(i, contents.get(i));
        }
        MenuProvider provider = new SimpleMenuProvider(
                (id, playerInv, p) -> ChestMenu.threeRows(id, playerInv, container),
                Component.translatable("container.exfilcraft.end_reward_chest"));
        sp.openMenu(provider);
    }
}
