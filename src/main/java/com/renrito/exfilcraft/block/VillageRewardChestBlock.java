/*
 * Places and serves a chest-shaped reward block whose contents are kept separately for each
 * player. placeDouble sets the block, paired with a clear side neighbour when one exists, and
 * write flags each half's block entity as eligible. Outside home dimensions, useWithoutItem uses
 * primary to find the entity that holds the pair's data. On a player's first open, rollReward
 * fills that player's slots and the claim is recorded. openInstance then shows the player's own
 * copy in a three-row chest menu that writes every change back. Outline shapes are computed once
 * per chest type and facing into SHAPES.
 */
package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.loot.GearRoll;
import com.renrito.exfilcraft.loot.GearTier;
import com.renrito.exfilcraft.registry.ModBlockEntities;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModDimensions;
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
import net.minecraft.world.level.block.Block;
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

public class VillageRewardChestBlock extends ChestBlock {

    public static final MapCodec<VillageRewardChestBlock> CODEC =
        simpleCodec(VillageRewardChestBlock::new);

    // Outline shape per chest type and facing: base, lid and latch. The halves of a
    // double chest extend their lid (and move their latch) up to the shared seam.
    private static final Map<ChestType, Map<Direction, VoxelShape>> SHAPES = buildShapes();

    /**
     * Builds an outline for every chest type and each of the four horizontal facings from three
     * north-facing boxes in pixel units: a full-width base up to y=11, a lid from 11 to 15, and a
     * latch at z -1..1, which sticks one pixel out of the front face.
     */
    private static Map<ChestType, Map<Direction, VoxelShape>> buildShapes() {
        Map<ChestType, Map<Direction, VoxelShape>> byType = new EnumMap<>(ChestType.class);
        for (ChestType type : ChestType.values()) {
            // Each half of a pair extends its lid to the seam. LEFT runs its lid to x=16 and puts
            // its latch at 13..16, and RIGHT starts its lid at x=0 with its latch at 0..3. SINGLE
            // keeps the lid inset at 1..15 with a centred 6..10 latch.
            boolean seamHigh = type == ChestType.LEFT;
            boolean seamLow = type == ChestType.RIGHT;
            double lidMinX = seamLow ? 0 : 1;
            double lidMaxX = seamHigh ? 16 : 15;
            double latchMinX = seamHigh ? 13 : (seamLow ? 0 : 6);
            double latchMaxX = seamHigh ? 16 : (seamLow ? 3 : 10);
            Map<Direction, VoxelShape> byFacing = new EnumMap<>(Direction.class);
            for (Direction facing : Direction.Plane.HORIZONTAL) {
                byFacing.put(facing, Shapes.or(
                    turn(facing, 0, 0, 0, 16, 11, 16),
                    turn(facing, lidMinX, 11, 0, lidMaxX, 15, 16),
                    turn(facing, latchMinX, 9, -1, latchMaxX, 12, 1)));
            }
            byType.put(type, byFacing);
        }
        return byType;
    }

    /** A north-facing volume rotated to the given facing. */
    private static VoxelShape turn(Direction facing, double x1, double y1, double z1,
                                   double x2, double y2, double z2) {
        // Rotates about the block centre: SOUTH mirrors both x and z, while WEST and EAST swap the
        // axes. For example, the single latch at x 6..10, z -1..1 turned EAST becomes x 15..17, z
        // 6..10, so it still sticks out of the facing side.
        return switch (facing) {
            case SOUTH -> Block.box(16 - x2, y1, 16 - z2, 16 - x1, y2, 16 - z1);
            case WEST -> Block.box(z1, y1, 16 - x2, z2, y2, 16 - x1);
            case EAST -> Block.box(16 - z2, y1, x1, 16 - z1, y2, x2);
            default -> Block.box(x1, y1, z1, x2, y2, z2);
        };
    }

    /**
     * Default table, replaced for a single chest when its block entity carries a non-empty
     * override.
     */
    private static final ResourceKey<LootTable> REWARD_LOOT = ResourceKey.create(
        Registries.LOOT_TABLE,
        Identifier.fromNamespaceAndPath("exfilcraft", "chests/village_reward")
    );

    public VillageRewardChestBlock(BlockBehaviour.Properties props) {
        // The block entity type is passed as a method reference, so it is only resolved when the
        // supplier is called.
        super(ModBlockEntities.VILLAGE_REWARD_CHEST::get, SoundEvents.CHEST_OPEN, SoundEvents.CHEST_CLOSE, props);
    }

    /**
     * Places the chest at {@code anchor}, pairing it with a clear side cell (preferring one
     * above solid ground) as a double chest; falls back to a single chest when no side is clear.
     */
    public static boolean placeDouble(ServerLevel level, BlockPos anchor, Direction facing) {
        // The clockwise side is tried before the counter-clockwise one. The first pass only
        // accepts an air or replaceable cell with a solid-rendering block beneath it, and the
        // second pass drops that ground check.
        Direction[] sides = { facing.getClockWise(), facing.getCounterClockWise() };
        BlockPos other = null;
        boolean clockwise = false;
        for (boolean grounded : new boolean[]{ true, false }) {
            for (Direction dir : sides) {
                BlockPos at = anchor.relative(dir);
                BlockState state = level.getBlockState(at);
                if ((state.isAir() || state.canBeReplaced())
                    && (!grounded || level.getBlockState(at.below()).isSolidRender())) {
                    other = at;
                    clockwise = dir == facing.getClockWise();
                    break;
                }
            }
            if (other != null) break;
        }
        // A clockwise partner makes the anchor LEFT and the partner RIGHT, and a counter-clockwise
        // partner gives the reverse, so the two halves get opposite types that connect toward each
        // other.
        ChestType anchorType =
            other == null ? ChestType.SINGLE : (clockwise ? ChestType.LEFT : ChestType.RIGHT);
        // The return value depends only on the anchor's placement; the partner is written
        // afterwards and its result does not change it.
        if (!write(level, anchor, facing, anchorType)) return false;
        if (other == null) {
            ExfilCraft.LOGGER.info("Village reward chest at {} had no clear neighbor — placed as a single chest", anchor);
        } else {
            write(level, other, facing, clockwise ? ChestType.RIGHT : ChestType.LEFT);
        }
        return true;
    }

    /**
     * Sets the block with a full update, then marks the entity created for it as eligible. Returns
     * false when setBlock refuses or the entity found at pos is not a
     * VillageRewardChestBlockEntity.
     */
    private static boolean write(ServerLevel level, BlockPos pos, Direction facing, ChestType type) {
        BlockState state = ModBlocks.VILLAGE_REWARD_CHEST.get().defaultBlockState()
            .setValue(FACING, facing)
            .setValue(TYPE, type);
        if (!level.setBlock(pos, state, Block.UPDATE_ALL)) return false;
        if (level.getBlockEntity(pos) instanceof VillageRewardChestBlockEntity be) {
            be.setEligible(true);
            return true;
        }
        ExfilCraft.LOGGER.warn("Village reward chest at {}: block entity missing right after placement", pos);
        return false;
    }

    @Override
    public MapCodec<VillageRewardChestBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new VillageRewardChestBlockEntity(pos, state);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        // The lookup always finds an entry, because SHAPES holds every ChestType and a chest's
        // FACING only takes horizontal values.
        return SHAPES.get(state.getValue(TYPE)).get(state.getValue(FACING));
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The block state draws no model of its own, but its outline still comes from getShape.
        return RenderShape.INVISIBLE;
    }

    // Each player opens their own instance of the contents, rolled on their first open.
    @Override
    protected InteractionResult useWithoutItem(
        BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit
    ) {
        // Everything below runs on the server; the client simply returns SUCCESS and leaves the
        // outcome to the server.
        if (level instanceof ServerLevel sl) {
            // Home dimensions keep the plain chest behaviour.
            if (com.renrito.exfilcraft.registry.ModDimensions.homeOwner(
                    level.dimension()) != null) {
                return super.useWithoutItem(state, level, pos, player, hit);
            }
            // Both halves resolve to one entity, the LEFT half when reached from RIGHT, so a
            // player's claim and contents are shared across the pair instead of being split.
            VillageRewardChestBlockEntity be = primary(sl, pos, state);
            if (!(player instanceof ServerPlayer sp) || be == null) return InteractionResult.PASS;
            // Entities never flagged by write, such as a chest placed any other way, only show an
            // action-bar message.
            if (!be.isEligible()) {
                sp.sendSystemMessage(net.minecraft.network.chat.Component.literal("The cache is sealed."), true);
                return InteractionResult.CONSUME;
            }
            UUID uuid = sp.getUUID();
            // The roll happens once per UUID, and later opens reuse the stored instance, including
            // whatever the player left in it.
            if (!be.hasClaimed(uuid)) {
                // Rolls at the primary entity's position, which serves as both the loot origin and
                // the position passed to GearTier.
                rollReward(sl, be, uuid, be.getBlockPos());
                be.markClaimed(uuid);
            }
            openInstance(sp, be, uuid);
            return InteractionResult.CONSUME;
        }
        return InteractionResult.SUCCESS;
    }

    /** The block entity behind a possibly-secondary half of the pair. */
    private static @Nullable VillageRewardChestBlockEntity primary(ServerLevel level, BlockPos pos, BlockState state) {
        // A RIGHT half looks one step toward its connected side for the partner. If that cell
        // holds no reward chest entity, the method falls back to this block's own entity, or to
        // null when there is none.
        if (state.getValue(TYPE) == ChestType.RIGHT) {
            BlockPos left = pos.relative(getConnectedDirection(state));
            if (level.getBlockEntity(left) instanceof VillageRewardChestBlockEntity be) return be;
        }
        return level.getBlockEntity(pos) instanceof VillageRewardChestBlockEntity be ? be : null;
    }

    private static void rollReward(ServerLevel level, VillageRewardChestBlockEntity be, UUID uuid, BlockPos pos) {
        // instanceFor creates the player's empty 27-slot list in the map. Items go straight into
        // that live list, and setInstance then stores a copy of it and marks the entity changed.
        NonNullList<ItemStack> inv = be.instanceFor(uuid);
        LootParams params = new LootParams.Builder(level)
            .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
            .create(LootContextParamSets.CHEST);
        // A non-empty override is parsed as a namespaced id and replaces the default table.
        ResourceKey<LootTable> tableKey = REWARD_LOOT;
        if (!be.lootTableOverride().isEmpty()) {
            tableKey = ResourceKey.create(Registries.LOOT_TABLE, Identifier.parse(be.lootTableOverride()));
        }
        LootTable table = level.getServer().reloadableRegistries().getLootTable(tableKey);
        // Empty stacks from the roll are skipped before insert.
        for (ItemStack rolled : table.getRandomItems(params, level.getRandom())) {
            if (!rolled.isEmpty()) insert(inv, rolled);
        }
        // Extras are added after the table roll, so they only get the slots the table left empty.
        // The tier is derived from the position and the table id actually used.
        GearTier tier = GearTier.forContainer(level, level.getRandom(), pos, tableKey.identifier());
        GearRoll.rollContainerExtras(level, level.getRandom(), tier, s -> insert(inv, s));
        be.setInstance(uuid, inv);
    }

    private static void insert(NonNullList<ItemStack> inv, ItemStack stack) {
        // Places each stack in the first empty slot without merging stacks. Once all 27 slots are
        // taken, further stacks are not stored; for example, 25 table items plus 3 extras keeps
        // only the first 2 extras.
        for (int slot = 0; slot < inv.size(); slot++) {
            if (inv.get(slot).isEmpty()) {
                inv.set(slot, stack);
                return;
            }
        }
    }

    private static void openInstance(ServerPlayer sp, VillageRewardChestBlockEntity be, UUID uuid) {
        NonNullList<ItemStack> contents = be.instanceFor(uuid);
        // A new container is built for each open and filled from the stored list. It is separate
        // from the entity's list, so edits reach storage only through setChanged below.
        SimpleContainer container = new SimpleContainer(VillageRewardChestBlockEntity.SIZE) {
            @Override
            public void setChanged() {
                super.setChanged();
                // Every change snapshots all 27 slots and replaces the stored instance, and
                // setInstance also marks the block entity changed so it gets saved.
                List<ItemStack> snapshot = new ArrayList<>(getContainerSize());
                for (int i = 0; i < getContainerSize(); i++) snapshot.add(getItem(i));
                be.setInstance(uuid, snapshot);
            }

            // Drive the chest's lid animation and sounds from the viewer count.
            @Override
            public void startOpen(net.minecraft.world.entity.ContainerUser user) {
                super.startOpen(user);
                be.viewerOpened();
            }

            @Override
            public void stopOpen(net.minecraft.world.entity.ContainerUser user) {
                super.stopOpen(user);
                be.viewerClosed();
            }
        };
        // Both bounds are checked; here both sizes are 27, since instanceFor and setInstance keep
        // lists at SIZE.
        for (int i = 0; i < VillageRewardChestBlockEntity.SIZE && i < contents.size(); i++) {
            container.setItem(i, contents.get(i));
        }
        // threeRows shows 3 × 9 = 27 slots, which matches SIZE.
        MenuProvider provider = new SimpleMenuProvider(
            (id, playerInv, p) -> ChestMenu.threeRows(id, playerInv, container),
            Component.translatable("container.exfilcraft.village_reward_chest")
        );
        sp.openMenu(provider);
    }

}
