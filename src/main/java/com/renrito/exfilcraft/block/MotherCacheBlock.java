package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.loot.GearRoll;
import com.renrito.exfilcraft.loot.GearTier;
import com.renrito.exfilcraft.raid.PhoenixRules;
import com.renrito.exfilcraft.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ColorParticleOption;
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
import net.minecraft.world.entity.LivingEntity;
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

/** Reward chest that keeps a separately rolled loot instance per player. It can only be opened
 *  while its block entity is eligible; otherwise the player is told it is sealed. */
public class MotherCacheBlock extends ChestBlock {
    public static final MapCodec<MotherCacheBlock> CODEC = simpleCodec(MotherCacheBlock::new);
    /** ARGB tint of the ambient particles. */
    private static final int POISON_COLOUR = -7888029;
    private static final ResourceKey<LootTable> REWARD_LOOT = ResourceKey.create(Registries.LOOT_TABLE,
            Identifier.fromNamespaceAndPath("exfilcraft", "chests/mother_cache"));

    /** Outline per chest half and facing: a base, a waist (open towards the partner half) and a lid.
     *  The block itself renders no model, so this shape gives it its hover outline and collision. */
    private static final Map<ChestType, Map<Direction, VoxelShape>> SHAPES = buildShapes();

    private static Map<ChestType, Map<Direction, VoxelShape>> buildShapes() {
        Map<ChestType, Map<Direction, VoxelShape>> out = new EnumMap<>(ChestType.class);
        for (ChestType type : ChestType.values()) {
            // A single chest's waist spans x 1 to 15. LEFT widens it to 16 and RIGHT to 0, so the
            // two halves' waists meet with no gap.
            boolean positiveHalf = type == ChestType.LEFT;
            boolean negativeHalf = type == ChestType.RIGHT;
            double minX = negativeHalf ? 0 : 1;
            double maxX = positiveHalf ? 16 : 15;
            Map<Direction, VoxelShape> byFacing = new EnumMap<>(Direction.class);
            for (Direction facing : Direction.Plane.HORIZONTAL) {
                // Base (y 0 to 4) and lid (y 10 to 16) always fill the full 16 by 16 footprint.
                // Only the waist is inset, and its z ends at 15, one pixel short of the south
                // face.
                VoxelShape shape = Shapes.or(
                        turn(facing, 0, 0, 0, 16, 4, 16),
                        turn(facing, minX, 4, 0, maxX, 10, 15),
                        turn(facing, 0, 10, 0, 16, 16, 16));
                byFacing.put(facing, shape);
            }
            out.put(type, byFacing);
        }
        return out;
    }

    // Rotates a box authored for north facing to the given facing.
    private static VoxelShape turn(Direction d, double x1, double y1, double z1,
                                   double x2, double y2, double z2) {
        // Rotates about the vertical axis only, so y1 and y2 pass through unchanged for every
        // facing.
        return switch (d) {
            // Example: the waist's north z span 0..15 becomes x 16-15=1 to 16-0=16 when facing
            // east.
            case EAST -> box(16 - z2, y1, x1, 16 - z1, y2, x2);
            case SOUTH -> box(16 - x2, y1, 16 - z2, 16 - x1, y2, 16 - z1);
            case WEST -> box(z1, y1, 16 - x2, z2, y2, 16 - x1);
            // NORTH is the authored orientation; the vertical directions never reach here because
            // only horizontal facings are built.
            default -> box(x1, y1, z1, x2, y2, z2);
        };
    }

    public MotherCacheBlock(BlockBehaviour.Properties props) {
        super(ModBlockEntities.MOTHER_CACHE::get, SoundEvents.CHEST_OPEN, SoundEvents.CHEST_CLOSE, props);
    }

    /** Chest-shaped volume for the current half and facing. */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPES.get(state.getValue(TYPE)).get(state.getValue(FACING));
    }

    /** A right half defers to the block entity of its partner, so both halves of a double cache share
     *  one eligibility flag, claim list and set of instances. */
    private static @Nullable MotherCacheBlockEntity primary(ServerLevel level, BlockPos pos, BlockState state) {
        // A missing or foreign block entity yields null, and callers then treat the cache as
        // absent.
        MotherCacheBlockEntity self = level.getBlockEntity(pos) instanceof MotherCacheBlockEntity be ? be : null;
        if (state.getValue(TYPE) == ChestType.RIGHT) {
            BlockPos left = pos.relative(ChestBlock.getConnectedDirection(state));
            // If the partner half is gone or of another type, a right half falls back to its own
            // entity.
            if (level.getBlockEntity(left) instanceof MotherCacheBlockEntity leftEntity) return leftEntity;
        }
        return self;
    }

    @Override
    public MapCodec<MotherCacheBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MotherCacheBlockEntity(pos, state);
    }

    /** Tinted particles drifting slowly down around the cache. */
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Skips about half of the ticks to thin out the particles.
        if (random.nextInt(2) != 0) return;
        level.addParticle(ColorParticleOption.create(ParticleTypes.ENTITY_EFFECT, POISON_COLOUR),
                pos.getX() + 0.2 + random.nextDouble() * 0.6,
                pos.getY() + 0.4 + random.nextDouble() * 0.7,
                pos.getZ() + 0.2 + random.nextDouble() * 0.6,
                (random.nextDouble() - 0.5) * 0.02, -0.005 - random.nextDouble() * 0.01,
                (random.nextDouble() - 0.5) * 0.02);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // A placed cache starts out eligible.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof MotherCacheBlockEntity be) {
            be.setEligible(true);
        }
    }

    /** No block model is rendered for the cache. */
    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The client only reports success; all claiming, rolling and menu work happens on the
        // server.
        if (!(level instanceof ServerLevel serverLevel)) return InteractionResult.SUCCESS;
        MotherCacheBlockEntity be = primary(serverLevel, pos, state);
        if (!(player instanceof ServerPlayer sp) || be == null) return InteractionResult.PASS;

        // A sealed cache still consumes the click, so no other interaction runs. The message goes
        // to the action bar.
        if (!be.isEligible()) {
            sp.sendSystemMessage(Component.literal("The cache is sealed."), /*overlay=*/true);
            return InteractionResult.CONSUME;
        }

        UUID id = sp.getUUID();
        // The claim check runs before rolling, so each player is rolled at most once per cache.
        // Later opens show whatever is left of the stored instance, even if it is empty.
        if (!be.hasClaimed(id)) {
            // The loot origin is the primary half's position, not the clicked half's, so both
            // halves roll the same way.
            rollReward(serverLevel, be, id, be.getBlockPos());
            be.markClaimed(id);
        }
        openInstance(sp, be, id);
        return InteractionResult.CONSUME;
    }

    /** Rolls one player's instance from the loot table (or the block entity's override), then adds
     *  container extras for the rolled gear tier, once per Phoenix multiplier. */
    private static void rollReward(ServerLevel level, MotherCacheBlockEntity be, UUID id, BlockPos pos) {
        // This is the live list held in the block entity. It starts empty for an unclaimed player,
        // and setInstance stores a copy once rolling ends.
        NonNullList<ItemStack> inv = be.instanceFor(id);
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .create(LootContextParamSets.CHEST);
        ResourceKey<LootTable> tableKey = REWARD_LOOT;
        if (!be.lootTableOverride().isEmpty()) {
            tableKey = ResourceKey.create(Registries.LOOT_TABLE, Identifier.parse(be.lootTableOverride()));
        }
        LootTable table = level.getServer().reloadableRegistries().getLootTable(tableKey);
        for (ItemStack rolled : table.getRandomItems(params, level.getRandom())) {
            if (!rolled.isEmpty()) insert(inv, rolled);
        }
        // The tier is derived from the table actually rolled, so an override also changes which
        // extras are given.
        GearTier tier = GearTier.forContainer(level, level.getRandom(), pos, tableKey.identifier());
        // One batch of extras per multiplier step. A multiplier of zero or less adds no extras.
        int rolls = PhoenixRules.multiplier(level);
        for (int i = 0; i < rolls; i++) {
            GearRoll.rollContainerExtras(level, level.getRandom(), tier, e -> insert(inv, e));
        }
        be.setInstance(id, inv);
    }

    /** Puts the stack into the first empty slot; it is dropped if no slot is free. */
    private static void insert(NonNullList<ItemStack> inv, ItemStack stack) {
        for (int i = 0; i < inv.size(); i++) {
            // The stack itself is stored, not a copy.
            if (inv.get(i).isEmpty()) { inv.set(i, stack); return; }
        }
    }

    /** Opens this player's private instance in a chest menu; every change is written back to the
     *  block entity, so the contents live there rather than in the menu. */
    private static void openInstance(ServerPlayer sp, MotherCacheBlockEntity be, UUID id) {
        NonNullList<ItemStack> contents = be.instanceFor(id);
        // A fresh container is built on every open. The block entity's instance is the only
        // lasting copy.
        SimpleContainer container = new SimpleContainer(MotherCacheBlockEntity.SIZE) {
            @Override
            public void setChanged() {
                super.setChanged();
                // The whole container is snapshotted on each change, so any slot edit persists
                // even if the menu is never closed normally.
                List<ItemStack> snapshot = new ArrayList<>(getContainerSize());
                for (int i = 0; i < getContainerSize(); i++) snapshot.add(getItem(i));
                be.setInstance(id, snapshot);
            }

            /** Keeps the shared viewer count on the block entity for the lid animation and sounds. */
            @Override public void startOpen(ContainerUser user) {
                super.startOpen(user);
                be.viewerOpened();
            }

            @Override public void stopOpen(ContainerUser user) {
                super.stopOpen(user);
                be.viewerClosed();
            }
        };
        // Each setItem fires setChanged, which swaps in a partial snapshot as the stored instance.
        // contents must therefore be the list fetched before this loop, not re-read inside it.
        for (int i = 0; i < MotherCacheBlockEntity.SIZE && i < contents.size(); i++) container.setItem(i, contents.get(i));
        // threeRows shows 27 slots, which matches SIZE.
        MenuProvider provider = new SimpleMenuProvider(
                (idMenu, inv, p) -> ChestMenu.threeRows(idMenu, inv, container),
                Component.translatable("container.exfilcraft.mother_cache"));
        sp.openMenu(provider);
    }
}
