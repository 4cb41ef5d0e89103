package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.loot.GearRoll;
import com.renrito.exfilcraft.loot.GearTier;
import com.renrito.exfilcraft.raid.PhoenixRules;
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
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A {@link ChestBlock} subclass that stores a loot table id and gives every
 * player their own copy of the contents.
 * Each {@link RewardChestBlockEntity} holds a separate inventory per player,
 * so no player ever sees the contents of another's chest.
 *
 * <p><b>Open-per-player contract:</b>
 * <ul>
 *   <li>Right-click resolves the primary half for double chests, rolls the
 *       player's inventory from the loot table the first time they open it,
 *       and shows that inventory.</li>
 *   <li>Items the player moves stay in their instance only — other players
 *       see their own populated inventories.</li>
 *   <li>A chest that is not eligible refuses every open outside a home
 *       dimension.</li>
 * </ul>
 *
 * <p>For double chests, the non-RIGHT half owns the per-player instances map;
 * the RIGHT half delegates to its partner.
 */
public class RewardChestBlock extends ChestBlock {
    public static final MapCodec<RewardChestBlock> CODEC = simpleCodec(RewardChestBlock::new);

    /** Loot table id for the catacombs reward cache. */
    public static final String CATACOMBS_CACHE_LOOT = "exfilcraft:chests/tomb_reward";

    public RewardChestBlock(BlockBehaviour.Properties props) {
        super(ModBlockEntities.REWARD_CHEST::get, SoundEvents.CHEST_OPEN, SoundEvents.CHEST_CLOSE, props);
    }

    @Override
    public MapCodec<RewardChestBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RewardChestBlockEntity(pos, state);
    }

    /**
     * Places a reward chest at {@code anchor} — and, where a free block sits
     * to the clockwise or counter-clockwise side of {@code facing}, a partner
     * that makes the two a double chest. The pair is joined by setting
     * {@code TYPE} (LEFT/RIGHT) directly.
     *
     * <p>Each half gets its own {@link RewardChestBlockEntity} carrying the
     * shared {@code lootTable} and {@code eligible} flag. With no clear
     * neighbour the anchor stays a single chest and that is logged.
     *
     * <p>The anchor's chunk is loaded before placement. Returns false when
     * the anchor half could not be written.
     */
    public static boolean place(ServerLevel level, BlockPos anchor, String lootTable, Direction facing, boolean eligible) {
        // Block coordinates become chunk coordinates by a shift of 4 (divide by 16, rounding
        // down), e.g. x=35 → chunk 2 and x=-1 → chunk -1. This loads the anchor's chunk so the
        // neighbour reads and setBlock calls below see real terrain.
        level.getChunk(anchor.getX() >> 4, anchor.getZ() >> 4);

        BlockPos partner = null;
        boolean anchorIsLeft = false;
        // Clockwise is tried first, so when both sides are free the anchor always becomes the LEFT
        // half.
        for (Direction side : new Direction[] {facing.getClockWise(), facing.getCounterClockWise()}) {
            BlockPos candidate = anchor.relative(side);
            BlockState at = level.getBlockState(candidate);
            // Replaceable blocks count as free and are overwritten by the partner half.
            if (at.isAir() || at.canBeReplaced()) {
                partner = candidate;
                // The anchor is the left half when its partner sits to the
                // clockwise side of the forward axis.
                anchorIsLeft = side == facing.getClockWise();
                break;
            }
        }

        ChestType anchorType = partner == null ? ChestType.SINGLE
                : anchorIsLeft ? ChestType.LEFT : ChestType.RIGHT;
        // The anchor is written first; if that fails, no partner is placed. The partner's own
        // write result is not checked, so true means only that the anchor half exists.
        if (!write(level, anchor, lootTable, facing, anchorType, eligible)) return false;
        if (partner == null) {
            ExfilCraft.LOGGER.info("Reward chest at {} had no clear neighbor — placed as a single chest", anchor);
        } else {
            write(level, partner, lootTable, facing,
                    anchorIsLeft ? ChestType.RIGHT : ChestType.LEFT, eligible);
        }
        return true;
    }

    /**
     * Writes one chest half and seeds its block entity with the shared loot
     * table and eligibility flag.
     */
    private static boolean write(ServerLevel level, BlockPos pos, String lootTable, Direction facing, ChestType type, boolean eligible) {
        BlockState state = ModBlocks.REWARD_CHEST.get().defaultBlockState()
                .setValue(FACING, facing)
                .setValue(TYPE, type);
        // Flag 3 both notifies neighbours and sends the change to clients. If setBlock is
        // rejected, no block entity is looked up.
        if (!level.setBlock(pos, state, 3)) return false;
        // The block entity is created by setBlock through newBlockEntity, so a mismatch here means
        // the write did not take.
        if (level.getBlockEntity(pos) instanceof RewardChestBlockEntity be) {
            be.setLootTable(lootTable);
            be.setEligible(eligible);
        } else {
            ExfilCraft.LOGGER.warn("Reward chest at {}: block entity missing right after placement", pos);
            return false;
        }
        return true;
    }

    /**
     * The chest body, lid and latch footprint per (TYPE, facing). The body
     * is 12/16 high, the lid reaches 15/16, and the latch sticks out 2/16
     * in front. The latch spans x=[5,11] for SINGLE, x=[13,16] for LEFT and
     * x=[0,3] for RIGHT; {@link #turn} rotates each box to the facing.
     */
    private static final Map<ChestType, Map<Direction, VoxelShape>> SHAPES = buildShapes();

    /**
     * This builds 3 chest types × 4 horizontal facings = 12 shapes once, so getShape is only a
     * lookup.
     */
    private static Map<ChestType, Map<Direction, VoxelShape>> buildShapes() {
        EnumMap<ChestType, Map<Direction, VoxelShape>> byType = new EnumMap<>(ChestType.class);
        for (ChestType type : ChestType.values()) {
            // LEFT and RIGHT each carry a 3-wide latch at one edge; together they match the 6-wide
            // latch of SINGLE (5 to 11).
            double lockMinX = type == ChestType.LEFT ? 13.0 : type == ChestType.RIGHT ? 0.0 : 5.0;
            double lockMaxX = type == ChestType.LEFT ? 16.0 : type == ChestType.RIGHT ? 3.0 : 11.0;
            EnumMap<Direction, VoxelShape> byFacing = new EnumMap<>(Direction.class);
            for (Direction facing : Direction.Plane.HORIZONTAL) {
                byFacing.put(facing, Shapes.or(
                        turn(facing, 0, 0, 0, 16, 12, 16), // bottom body
                        turn(facing, 0, 12, 0, 16, 15, 16), // lid
                        turn(facing, lockMinX, 8, -2, lockMaxX, 14, 0))); // latch
            }
            byType.put(type, byFacing);
        }
        return byType;
    }

    /** Rotates a north-facing box (pixel coordinates) to {@code facing}. */
    private static VoxelShape turn(Direction facing, double x1, double y1, double z1, double x2, double y2, double z2) {
        return switch (facing) {
            case SOUTH -> box(16 - x2, y1, 16 - z2, 16 - x1, y2, 16 - z1);
            case WEST -> box(z1, y1, 16 - x2, z2, y2, 16 - x1);
            case EAST -> box(16 - z2, y1, x1, 16 - z1, y2, x2);
            default -> box(x1, y1, z1, x2, y2, z2);
        };
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES.get(state.getValue(TYPE)).get(state.getValue(FACING));
    }

    /**
     * This runs client-side only. The x and z offsets span 0.3 to 0.7 of the block, and the upward
     * speed is 0.03 to 0.05.
     */
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Rate-limit to ~1/3 ticks so the chest emits a subtle ambient puff
        // rather than a dense column.
        if (random.nextInt(3) != 0) return;
        // Spawn a soul particle just above the block with a small horizontal
        // jitter and a slow upward drift so it reads as a wisp.
        level.addParticle(ParticleTypes.SOUL,
                pos.getX() + 0.3 + random.nextDouble() * 0.4,
                pos.getY() + 1.05,
                pos.getZ() + 0.3 + random.nextDouble() * 0.4,
                (random.nextDouble() - 0.5) * 0.02,
                0.03 + random.nextDouble() * 0.02,
                (random.nextDouble() - 0.5) * 0.02);
    }

    /**
     * Nothing is drawn from a block model, but getShape still supplies the outline and collision.
     */
    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // No block model is rendered for this block.
        return RenderShape.INVISIBLE;
    }

    /**
     * Per-instance open on the server. A chest that is not eligible tells
     * the player it is sealed; otherwise the player's copy is rolled on
     * their first open and then shown. The client just reports success.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // All state changes happen on the server; the client only acknowledges the click.
        if (!(level instanceof ServerLevel serverLevel)) return InteractionResult.SUCCESS;
        // In a home dimension the chest behaves like a vanilla chest.
        if (ModDimensions.homeOwner(level.dimension()) != null) return super.useWithoutItem(state, level, pos, player, hit);
        // The owning half is resolved first, so its eligibility and claim set apply to both halves
        // of a double chest.
        RewardChestBlockEntity be = primary(serverLevel, pos, state);
        if (!(player instanceof ServerPlayer sp) || be == null) return InteractionResult.PASS;
        if (!be.isEligible()) {
            sp.sendSystemMessage(Component.literal("The cache is sealed."), true);
            return InteractionResult.CONSUME;
        }
        // Roll the loot table the first time THIS player opens this chest.
        // Other players' contents are entirely independent — they each get
        // their own roll the first time they click on the same block.
        UUID uuid = sp.getUUID();
        // The player is marked claimed after rolling, and the mark persists even if they empty the
        // chest. A later open shows the stored inventory and never rolls again.
        if (!be.hasClaimed(uuid)) {
            // The loot origin is the owning half's position, not necessarily the half that was
            // clicked.
            rollReward(serverLevel, be, uuid, be.getBlockPos());
            be.markClaimed(uuid);
        }
        openInstance(sp, be);
        return InteractionResult.CONSUME;
    }

    /**
     * Resolves which {@code RewardChestBlockEntity} owns the per-player
     * instances map: a RIGHT half delegates to its partner when that is a
     * reward chest, otherwise the block's own entity is used. Returns
     * {@code null} when the entity at {@code pos} is not a
     * {@link RewardChestBlockEntity}.
     */
    private static @Nullable RewardChestBlockEntity primary(ServerLevel level, BlockPos pos, BlockState state) {
        // If a RIGHT half's partner is missing or not a reward chest, the RIGHT half falls back to
        // its own entity and keeps separate per-player inventories.
        if (state.getValue(TYPE) == ChestType.RIGHT) {
            BlockPos partnerPos = pos.relative(getConnectedDirection(state));
            if (level.getBlockEntity(partnerPos) instanceof RewardChestBlockEntity other) return other;
        }
        return level.getBlockEntity(pos) instanceof RewardChestBlockEntity be ? be : null;
    }

    /**
     * Rolls the chest's loot table, using the {@code CHEST} param-set, into
     * the player's instance inventory, then adds the extra gear rolls.
     * Items that don't fit in a free slot are discarded. An unparsable loot
     * table id leaves the instance empty.
     */
    private static void rollReward(ServerLevel level, RewardChestBlockEntity be, UUID uuid, BlockPos pos) {
        // This is the live stored list; it is filled in place and then re-stored through
        // setInstance so the entity is marked changed.
        NonNullList<ItemStack> inv = be.instanceFor(uuid);
        Identifier id = Identifier.tryParse(be.lootTable());
        if (id == null) {
            ExfilCraft.LOGGER.warn("Reward chest at {} has no usable loot table ('{}') — opening empty", pos, be.lootTable());
            // Even an empty result is stored, so the player still gets a 27-slot inventory.
            be.setInstance(uuid, inv);
            return;
        }
        ResourceKey<LootTable> key = ResourceKey.create(Registries.LOOT_TABLE, id);
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .create(LootContextParamSets.CHEST);
        for (ItemStack rolled : level.getServer().reloadableRegistries().getLootTable(key).getRandomItems(params, level.getRandom())) {
            // Loot-table items are placed first, so when slots run out the gear extras are what
            // get discarded.
            if (!rolled.isEmpty()) insert(inv, rolled);
        }
        // Extra container gear on top of the loot table, at a tier picked
        // for this container; Phoenix rules set how many times it rolls.
        GearTier tier = GearTier.forContainer(level, level.getRandom(), pos, id);
        int rolls = PhoenixRules.multiplier(level);
        // A multiplier of 2 runs the extras twice; zero or a negative value adds no extras.
        for (int i = 0; i < rolls; i++) {
            GearRoll.rollContainerExtras(level, level.getRandom(), tier, s -> insert(inv, s));
        }
        be.setInstance(uuid, inv);
    }

    /**
     * Each stack takes the first empty slot whole. Stacks are never merged, so at most 27 stacks
     * fit.
     */
    private static void insert(NonNullList<ItemStack> inv, ItemStack stack) {
        for (int i = 0; i < inv.size(); i++) {
            if (inv.get(i).isEmpty()) {
                inv.set(i, stack);
                return;
            }
        }
        // No empty slot — the stack is discarded.
    }

    /**
     * Opens a fresh {@link SimpleContainer} backed by the per-player instance
     * inventory. The container's {@code setChanged} writes back to the
     * instance map so moves persist; opening and closing update the chest's
     * viewer count. The menu title is the translatable reward chest name.
     */
    private static void openInstance(ServerPlayer sp, RewardChestBlockEntity be) {
        UUID uuid = sp.getUUID();
        NonNullList<ItemStack> contents = be.instanceFor(uuid);
        // A new container is built for every open, so each player's view is backed only by their
        // own instance.
        SimpleContainer container = new SimpleContainer(RewardChestBlockEntity.SIZE) {
            @Override
            public void setChanged() {
                super.setChanged();
                List<ItemStack> snapshot = new ArrayList<>(getContainerSize());
                for (int i = 0; i < getContainerSize(); i++) snapshot.add(getItem(i));
                be.setInstance(uuid, snapshot);
            }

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
        // Both bounds are checked, so a shorter stored list leaves the remaining slots empty.
        for (int i = 0; i < RewardChestBlockEntity.SIZE && i < contents.size(); i++) {
            container.setItem(i, contents.get(i));
        }
        MenuProvider provider = new SimpleMenuProvider(
                (id, playerInv, p) -> ChestMenu.threeRows(id, playerInv, container),
                Component.translatable("container.exfilcraft.reward_chest"));
        sp.openMenu(provider);
    }
}
