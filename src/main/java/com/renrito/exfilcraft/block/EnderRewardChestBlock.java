package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.loot.GearRoll;
import com.renrito.exfilcraft.loot.GearTier;
import com.renrito.exfilcraft.registry.ModBlockEntities;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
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
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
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
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The Ender Cache — a stronghold reward chest with <b>per-player</b> contents.
 *
 * <p>Each player's loot is rolled once, on their first open, and kept in the block entity so
 * re-opening shows whatever they left behind. The menu is opened by hand
 * ({@link #useWithoutItem}) over that player's own copy, and the lid is driven by the block
 * entity's viewer count. The block's own model is invisible; the chest is drawn by its block
 * entity renderer.
 *
 * <p>A double cache is two halves linked {@code LEFT}/{@code RIGHT}; the {@code RIGHT} half defers
 * to its partner for the shared state (see {@link #primary}).
 *
 * <p>In a player's home dimension it behaves as a plain vanilla chest.
 */
public class EnderRewardChestBlock extends ChestBlock {

    public static final MapCodec<EnderRewardChestBlock> CODEC = simpleCodec(EnderRewardChestBlock::new);

    /**
     * The reward-chest loot table. Its id is also handed to
     * {@link com.renrito.exfilcraft.loot.GearTier#forContainer} in {@link #rollReward}.
     */
    private static final ResourceKey<LootTable> REWARD_LOOT = ResourceKey.create(Registries.LOOT_TABLE,
            Identifier.fromNamespaceAndPath("exfilcraft", "chests/stronghold_reward"));

    public EnderRewardChestBlock(BlockBehaviour.Properties props) {
        super(ModBlockEntities.ENDER_REWARD_CHEST::get, SoundEvents.CHEST_OPEN, SoundEvents.CHEST_CLOSE, props);
    }

    @Override
    public MapCodec<EnderRewardChestBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EnderRewardChestBlockEntity(pos, state);
    }

    // --- Idle ambience -------------------------------------------------------------------------

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        enderMotes(level, pos, random);
    }

    /** Spawn one portal particle from a random corner side of the chest. */
    static void enderMotes(Level level, BlockPos pos, RandomSource random) {
        // nextInt(2) is 0 or 1, so the flip is -1 or +1. The particle starts 0.25 from the centre
        // toward that corner and drifts outward along the same signs.
        int flipX = random.nextInt(2) * 2 - 1;
        int flipZ = random.nextInt(2) * 2 - 1;
        double x = pos.getX() + 0.5 + 0.25 * flipX;
        // The height is anywhere from the bottom of the block up to just under the top.
        double y = pos.getY() + random.nextFloat();
        double z = pos.getZ() + 0.5 + 0.25 * flipZ;
        level.addParticle(ParticleTypes.PORTAL, x, y, z,
                random.nextFloat() * flipX, (random.nextFloat() - 0.5) * 0.125, random.nextFloat() * flipZ);
    }

    // --- Model ---------------------------------------------------------------------------------

    /** The block's hit/outline/collision box — full width, 13 pixels tall. */
    private static final VoxelShape SHAPE = box(0.0, 0.0, 0.0, 16.0, 13.0, 16.0);

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    /** Hide the block's own model — the block-entity renderer draws the chest. */
    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    // --- Double-cache placement ----------------------------------------------------------------

    /**
     * Place a cache at {@code anchor} facing {@code facing}, paired with a second half on the
     * first free side cell (clockwise, then counter-clockwise). With no free side cell it is
     * placed as a single chest. Both placed halves are marked eligible.
     *
     * @return {@code true} if the anchor half was placed
     */
    public static boolean placeDouble(ServerLevel level, BlockPos anchor, Direction facing) {
        // Chunk coordinates are block coordinates shifted right by 4, and the shift floors
        // negatives: x = 17 gives chunk 1 and x = -1 gives chunk -1. Loading the chunk first means
        // the neighbour checks below read real blocks.
        level.getChunk(anchor.getX() >> 4, anchor.getZ() >> 4); // make sure the anchor's chunk is loaded

        BlockPos other = null;
        ChestType anchorType = ChestType.SINGLE, otherType = ChestType.SINGLE;
        // The clockwise side is tried first, then the counter-clockwise side. The first air or
        // replaceable cell wins.
        for (Direction d : new Direction[]{ facing.getClockWise(), facing.getCounterClockWise() }) {
            BlockPos p = anchor.relative(d);
            BlockState s = level.getBlockState(p);
            if (s.isAir() || s.canBeReplaced()) {
                other = p;
                // a LEFT half connects toward its facing's clockwise side, a RIGHT half the other way
                boolean cw = d == facing.getClockWise();
                anchorType = cw ? ChestType.LEFT : ChestType.RIGHT;
                otherType = cw ? ChestType.RIGHT : ChestType.LEFT;
                break;
            }
        }

        // If the anchor cannot be placed, the partner half is not placed either.
        if (!write(level, anchor, facing, anchorType)) return false;
        if (other == null) {
            ExfilCraft.LOGGER.info("Ender Cache at {} had no clear neighbor — placed as a single chest", anchor);
        } else {
            // The return value reflects only the anchor, so this half's result is not checked.
            write(level, other, facing, otherType);
        }
        return true;
    }

    private static boolean write(ServerLevel level, BlockPos pos, Direction facing, ChestType type) {
        BlockState state = ModBlocks.ENDER_REWARD_CHEST.get().defaultBlockState()
                .setValue(FACING, facing).setValue(TYPE, type);
        // Flag 3 updates neighbours and sends the change to clients. setBlock reports false when
        // nothing changed, for example when the identical state is already there.
        if (!level.setBlock(pos, state, 3)) return false;
        // Eligibility can only be stored once the block entity exists, which is why it is set
        // after placement.
        if (level.getBlockEntity(pos) instanceof EnderRewardChestBlockEntity be) {
            be.setEligible(true);
            return true;
        }
        ExfilCraft.LOGGER.warn("Ender Cache at {}: block entity missing right after placement", pos);
        return false;
    }

    // --- Interaction ---------------------------------------------------------------------------

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hit) {
        // On the client, return SUCCESS only so the arm swings. Claims and loot are handled on the
        // server alone.
        if (!(level instanceof ServerLevel serverLevel)) return InteractionResult.SUCCESS; // client: swing

        // Inside a player's home dimension it is just a plain vanilla chest.
        if (ModDimensions.homeOwner(level.dimension()) != null) {
            return super.useWithoutItem(state, level, pos, player, hit);
        }

        // Both halves resolve to the same block entity, so eligibility, claims and contents are
        // shared whichever half is clicked.
        EnderRewardChestBlockEntity be = primary(serverLevel, pos, state);
        if (!(player instanceof ServerPlayer sp) || be == null) return InteractionResult.PASS;

        if (!be.isEligible()) {
            sp.sendSystemMessage(Component.literal("The cache is sealed."), true);
            // CONSUME ends the click here for a sealed cache.
            return InteractionResult.CONSUME;
        }

        UUID uuid = sp.getUUID();
        // The loot is rolled only once per UUID. The claim is marked after the roll, so a roll
        // that throws leaves the player unclaimed and it is retried on their next open.
        if (!be.hasClaimed(uuid)) {
            // The loot origin and tier use the shared half's position, not necessarily the clicked
            // one.
            rollReward(serverLevel, be, uuid, be.getBlockPos());
            be.markClaimed(uuid);
        }
        openInstance(sp, be, uuid);
        return InteractionResult.CONSUME;
    }

    /**
     * The half of a cache that holds the shared state (claims and per-player contents). A
     * {@code RIGHT} half defers to its partner when the partner is present; any other half
     * answers for itself.
     */
    private static @Nullable EnderRewardChestBlockEntity primary(ServerLevel level, BlockPos pos, BlockState state) {
        // The RIGHT half falls back to itself when its partner is gone. LEFT and SINGLE halves
        // always answer for themselves.
        if (state.getValue(TYPE) == ChestType.RIGHT) {
            BlockPos partner = pos.relative(getConnectedDirection(state));
            if (level.getBlockEntity(partner) instanceof EnderRewardChestBlockEntity other) return other;
        }
        return level.getBlockEntity(pos) instanceof EnderRewardChestBlockEntity be ? be : null;
    }

    // --- Loot ----------------------------------------------------------------------------------

    /** Fill the player's instance with End Keys, the reward loot table and extra gear. */
    private static void rollReward(ServerLevel level, EnderRewardChestBlockEntity be, UUID uuid, BlockPos pos) {
        NonNullList<ItemStack> inv = be.instanceFor(uuid);

        int keys = ExfilCraftConfig.STRONGHOLD_END_KEY_COUNT.get();
        // A configured count of zero or less adds no keys.
        if (keys > 0) insert(inv, new ItemStack(ModItems.END_KEY.get(), keys));

        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .create(LootContextParamSets.CHEST);
        LootTable table = level.getServer().reloadableRegistries().getLootTable(REWARD_LOOT);
        for (ItemStack rolled : table.getRandomItems(params, level.getRandom())) {
            // Empty stacks from the table are skipped so they don't take a slot.
            if (!rolled.isEmpty()) insert(inv, rolled);
        }

        // Extra gear, tiered for this container.
        GearRoll.rollContainerExtras(level, level.getRandom(),
                GearTier.forContainer(level, level.getRandom(), pos, REWARD_LOOT.identifier()),
                s -> insert(inv, s));

        // Writing the list back through setInstance marks the block entity changed. Filling the
        // list returned by instanceFor alone does not.
        be.setInstance(uuid, inv);
    }

    /** Put {@code stack} into the first empty slot; dropped if the inventory is full. */
    private static void insert(NonNullList<ItemStack> inv, ItemStack stack) {
        // Stacks are never merged with existing ones; each one takes a whole empty slot. With all
        // 27 slots taken, the stack is discarded, not spawned in the world.
        for (int i = 0; i < inv.size(); i++) {
            if (inv.get(i).isEmpty()) {
                inv.set(i, stack);
                return;
            }
        }
    }

    /**
     * Open {@code player}'s persistent instance. Every change is written straight back to the block
     * entity via the {@code setChanged} override below, not on menu close.
     */
    private static void openInstance(ServerPlayer sp, EnderRewardChestBlockEntity be, UUID uuid) {
        NonNullList<ItemStack> contents = be.instanceFor(uuid);

        SimpleContainer container = new SimpleContainer(EnderRewardChestBlockEntity.SIZE) {
            @Override
            public void setChanged() {
                super.setChanged();
                // A full copy of all slots replaces the stored instance on every change, so the
                // block entity holds the latest contents even if the menu never closes normally.
                List<ItemStack> snapshot = new ArrayList<>(getContainerSize());
                for (int i = 0; i < getContainerSize(); i++) snapshot.add(getItem(i));
                be.setInstance(uuid, snapshot);
            }

            @Override
            public void startOpen(ContainerUser user) {
                super.startOpen(user);
                // Each open and close is paired through the block entity, which drives the lid
                // animation.
                be.viewerOpened();
            }

            @Override
            public void stopOpen(ContainerUser user) {
                super.stopOpen(user);
                be.viewerClosed();
            }
        };
        // The copy is bounded by both sizes, so a short stored list leaves the remaining slots
        // empty.
        for (int i = 0; i < EnderRewardChestBlockEntity.SIZE && i < contents.size(); i++) {
            container.setItem(i, contents.get(i));
        }

        MenuProvider provider = new SimpleMenuProvider(
                (id, playerInv, p) -> ChestMenu.threeRows(id, playerInv, container),
                Component.translatable("container.exfilcraft.ender_reward_chest"));
        sp.openMenu(provider);
    }
}
