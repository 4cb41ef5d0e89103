/*
 * Runs a chest block that gives each player a private 27-slot reward container, filled once per
 * player from a loot table plus extra gear rolls. A right click on the server resolves the
 * double-chest half that holds the shared record, refuses if the chest is not eligible, rolls and
 * marks the player's reward on first use, then opens a menu over a container built from the stored
 * items. Edits made in that menu are written back into the block entity through the container's
 * setChanged. Opening and closing the menu drive the block entity's viewer count, and the client
 * adds particles above the lid.
 */
package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.loot.GearRoll;
import com.renrito.exfilcraft.loot.GearTier;
import com.renrito.exfilcraft.registry.ModBlockEntities;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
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
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The Sculk-themed reward chest: 16 wide × 16 deep × 15 tall.
 *
 * <p>First-click per player rolls a loot table + container extras, persists into the
 * block entity's instance map under that player's UUID, then opens their private 3-row container.
 */
public class DeepDarkRewardChestBlock extends ChestBlock {

    /**
     * Built by simpleCodec, so only the block properties are encoded, matching the single-argument
     * constructor.
     */
    public static final MapCodec<DeepDarkRewardChestBlock> CODEC = simpleCodec(DeepDarkRewardChestBlock::new);

    /** Loot table rolled on first open per player, unless the block entity has an override. */
    private static final ResourceKey<LootTable> REWARD_LOOT = ResourceKey.create(
            Registries.LOOT_TABLE, Identifier.fromNamespaceAndPath("exfilcraft", "chests/deep_dark_reward")
    );

    /** Full 16-px footprint, 15 px tall. */
    private static final VoxelShape SHAPE = box(0, 0, 0, 16, 15, 16);

    /**
     * Passes the block entity type as a supplier along with the vanilla chest open and close
     * sounds.
     */
    public DeepDarkRewardChestBlock(BlockBehaviour.Properties props) {
        super(ModBlockEntities.DEEP_DARK_REWARD_CHEST::get, SoundEvents.CHEST_OPEN, SoundEvents.CHEST_CLOSE, props);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    public MapCodec<DeepDarkRewardChestBlock> codec() {
        return CODEC;
    }

    /**
     * Every placed block gets its own entity; two paired halves still each get one, and primary
     * picks which one holds the data.
     */
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DeepDarkRewardChestBlockEntity(pos, state);
    }

    /** Sparse Sculk soul wisps drifting up out of the lid gap. */
    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (random.nextInt(2) != 0) return;                    // ~half chance each client tick
        // x and z fall between 0.3 and 0.7 of the block, so wisps start near the middle rather
        // than at the edges.
        double x = pos.getX() + 0.3 + random.nextDouble() * 0.4;
        double y = pos.getY() + 1.05;                          // a touch above the lid
        double z = pos.getZ() + 0.3 + random.nextDouble() * 0.4;
        // Sideways speed stays within ±0.01 and upward speed within 0.03 to 0.05, so particles
        // rise slowly with a slight drift.
        level.addParticle(ParticleTypes.SCULK_SOUL,
                x, y, z,
                (random.nextDouble() - 0.5) * 0.02, 0.03 + random.nextDouble() * 0.02, (random.nextDouble() - 0.5) * 0.02);
    }

    /**
     * Only a chest placed by an entity is made eligible; its block entity starts with eligible
     * false and stays sealed until setEligible(true) is called.
     */
    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, LivingEntity by, ItemStack stack) {
        super.setPlacedBy(level, pos, state, by, stack);
        // Runs on the server only, and only when the block entity at pos is of this type.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof DeepDarkRewardChestBlockEntity be) {
            be.setEligible(true);
        }
    }

    /** Drawn by a block entity renderer, so no baked model is rendered. */
    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.INVISIBLE;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The server does all the work; the client just returns SUCCESS. A non-ServerPlayer or a
        // missing block entity gives PASS.
        if (level instanceof ServerLevel serverLevel) {
            DeepDarkRewardChestBlockEntity be = primary(serverLevel, pos, state);
            if (player instanceof ServerPlayer sp && be != null) {
                if (!be.isEligible()) {
                    // The true flag shows the message above the hotbar instead of in chat.
                    sp.sendSystemMessage(Component.literal("The cache is sealed."), true);
                    return InteractionResult.CONSUME;
                }
                UUID uuid = sp.getUUID();
                // The roll runs before markClaimed, and only for a UUID not yet claimed, so
                // reopening shows the saved items without rolling again.
                if (!be.hasClaimed(uuid)) {
                    // The record's own position is passed, so for a right half the loot origin and
                    // tier use the partner's position.
                    rollReward(serverLevel, be, uuid, be.getBlockPos());
                    be.markClaimed(uuid);
                }
                openInstance(sp, be, uuid);
                return InteractionResult.CONSUME;
            }
            return InteractionResult.PASS;
        }
        return InteractionResult.SUCCESS;
    }

    /** Vanilla chest pairing keeps two halves on the LEFT/RIGHT state pair; resolve the
     *  RIGHT half to its partner's BE so both halves share one record. */
    private static @Nullable DeepDarkRewardChestBlockEntity primary(ServerLevel level, BlockPos pos, BlockState state) {
        // A half without a partner block entity of this type falls through and uses its own
        // entity.
        if (state.getValue(ChestBlock.TYPE) == ChestType.RIGHT) {
            BlockPos partner = pos.relative(ChestBlock.getConnectedDirection(state));
            if (level.getBlockEntity(partner) instanceof DeepDarkRewardChestBlockEntity other) {
                return other;
            }
        }
        return level.getBlockEntity(pos) instanceof DeepDarkRewardChestBlockEntity be ? be : null;
    }

    private static void rollReward(ServerLevel level, DeepDarkRewardChestBlockEntity be, UUID uuid, BlockPos pos) {
        // instanceFor gives back the live stored list, creating an empty 27-slot one if needed, so
        // inserts write straight into it.
        NonNullList<ItemStack> inv = be.instanceFor(uuid);
        LootParams params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .create(LootContextParamSets.CHEST);
        // Prefer the BE's per-chest override. Falls back to the default REWARD_LOOT.
        ResourceKey<LootTable> tableKey = REWARD_LOOT;
        // An empty override string keeps the default table; any other string is parsed as a
        // namespaced id.
        if (!be.lootTableOverride().isEmpty()) {
            tableKey = ResourceKey.create(Registries.LOOT_TABLE, Identifier.parse(be.lootTableOverride()));
        }
        // Looked up in the server's reloadable registries, so the current datapack version of the
        // table is used.
        LootTable table = level.getServer().reloadableRegistries().getLootTable(tableKey);
        for (ItemStack rolled : table.getRandomItems(params, level.getRandom())) {
            // Empty stacks from the roll are skipped so they do not take up slots.
            if (!rolled.isEmpty()) insert(inv, rolled);
        }
        // Extra gear rolled for the container's tier.
        GearRoll.rollContainerExtras(level, level.getRandom(),
                GearTier.forContainer(level, level.getRandom(), pos, tableKey.identifier()),
                s -> insert(inv, s));
        // Copies the filled list back through setInstance, which normalizes it to 27 slots and
        // marks the entity changed.
        be.setInstance(uuid, inv);
    }

    /**
     * Puts the stack in the first empty slot. If all 27 are full the stack is not stored and is
     * lost, so loot beyond the free slots disappears.
     */
    private static void insert(NonNullList<ItemStack> inv, ItemStack stack) {
        for (int i = 0; i < inv.size(); i++) {
            if (inv.get(i).isEmpty()) { inv.set(i, stack); return; }
        }
    }

    private static void openInstance(final ServerPlayer sp, final DeepDarkRewardChestBlockEntity be, final UUID uuid) {
        // Taken before the container exists; each setItem below calls setChanged, which replaces
        // the map entry, but this reference still points to the original list.
        NonNullList<ItemStack> contents = be.instanceFor(uuid);
        // A throwaway container for this one viewing; the block entity's map is the lasting copy.
        SimpleContainer container = new SimpleContainer(DeepDarkRewardChestBlockEntity.SIZE) {
            @Override
            public void setChanged() {
                super.setChanged();
                // Every change rewrites this player's whole entry with the container's 27 stacks.
                // While the copy loop below runs, the entry is briefly partial, and it is complete
                // after the last slot is set.
                List<ItemStack> snapshot = new ArrayList<>(getContainerSize());
                for (int i = 0; i < getContainerSize(); i++) snapshot.add(getItem(i));
                be.setInstance(uuid, snapshot);  // BE flushes this entry on disk save
            }
            @Override
            public void startOpen(ContainerUser user) {
                super.startOpen(user);
                // Counts this viewer so the lid animates and the sound plays.
                be.viewerOpened();
            }
            @Override
            public void stopOpen(ContainerUser user) {
                super.stopOpen(user);
                be.viewerClosed();
            }
        };
        // Copy persisted contents in (or freshly rolled-on-first-open contents) so what the
        // player sees matches what got saved.
        for (int i = 0; i < DeepDarkRewardChestBlockEntity.SIZE && i < contents.size(); i++) {
            // Bounded by both sizes, so a stored list shorter than 27 leaves the rest empty.
            container.setItem(i, contents.get(i));
        }
        MenuProvider provider = new SimpleMenuProvider(
                (id, playerInv, p) -> ChestMenu.threeRows(id, playerInv, container),
                Component.translatable("container.exfilcraft.deep_dark_reward_chest")
        );
        // The three-row chest menu matches the 27-slot container, 3 rows of 9.
        sp.openMenu(provider);
    }
}
