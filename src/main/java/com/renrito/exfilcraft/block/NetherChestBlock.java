package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.registry.ModBlockEntities;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.mojang.serialization.MapCodec;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

public class NetherChestBlock extends ChestBlock {

    public static final MapCodec<NetherChestBlock> CODEC = simpleCodec(NetherChestBlock::new);

    // One shape for every chest state (part x facing), built once.
    private static final Map<ChestType, Map<Direction, VoxelShape>> SHAPES = buildShapes();

    /**
     * Every ChestType gets a map, and every horizontal facing gets a shape, so getShape never
     * misses for a horizontal chest. SINGLE lids span x 1 to 15, LEFT lids span 1 to 16, and RIGHT
     * lids span 0 to 15.
     */
    private static Map<ChestType, Map<Direction, VoxelShape>> buildShapes() {
        Map<ChestType, Map<Direction, VoxelShape>> byType = new EnumMap<>(ChestType.class);
        for (ChestType type : ChestType.values()) {
            // LEFT extends the lid to the high-x edge, RIGHT to the low-x edge,
            // so the lids of a double chest's two halves meet without a gap.
            boolean seamHigh = type == ChestType.LEFT;
            boolean seamLow = type == ChestType.RIGHT;
            double lidMinX = seamLow ? 0 : 1;
            double lidMaxX = seamHigh ? 16 : 15;
            Map<Direction, VoxelShape> byFacing = new EnumMap<>(Direction.class);
            for (Direction facing : Direction.Plane.HORIZONTAL) {
                // Base plus lid on top of it.
                byFacing.put(facing, Shapes.or(
                        turn(facing, 0, 0, 0, 16, 11, 16),
                        turn(facing, lidMinX, 11, 0, lidMaxX, 15, 15)));
            }
            byType.put(type, byFacing);
        }
        return byType;
    }

    /** A box given for a north-facing chest, turned into the given facing. */
    private static VoxelShape turn(Direction facing, double x1, double y1, double z1, double x2, double y2, double z2) {
        return switch (facing) {
            case SOUTH -> box(16 - x2, y1, 16 - z2, 16 - x1, y2, 16 - z1);
            case WEST -> box(z1, y1, 16 - x2, z2, y2, 16 - x1);
            case EAST -> box(16 - z2, y1, x1, 16 - z1, y2, x2);
            default -> box(x1, y1, z1, x2, y2, z2); // NORTH: already canonical
        };
    }

    public NetherChestBlock(BlockBehaviour.Properties props) {
        super(ModBlockEntities.NETHER_CHEST::get,
              SoundEvents.CHEST_OPEN,
              SoundEvents.CHEST_CLOSE,
              props);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPES.get(state.getValue(TYPE)).get(state.getValue(FACING));
    }

    /**
     * Places a nether chest at the anchor and, if the first clear neighbor to
     * the clockwise or counter-clockwise side of the facing allows it, its
     * second half to form a double chest. Returns false if the anchor half
     * could not be placed.
     */
    public static boolean placeDouble(ServerLevel level, BlockPos anchor, Direction facing) {
        // Make sure the anchor's chunk is loaded.
        level.getChunk(anchor.getX() >> 4, anchor.getZ() >> 4);

        // Find usable space for the second half of the chest.
        BlockPos other = null;
        ChestType anchorType = ChestType.SINGLE;
        ChestType otherType = ChestType.SINGLE;
        // The clockwise side is tried first, so it wins when both sides are clear. Only the first
        // clear side is used.
        for (Direction side : new Direction[]{ facing.getClockWise(), facing.getCounterClockWise() }) {
            BlockPos p = anchor.relative(side);
            BlockState s = level.getBlockState(p);
            if ((s.isAir() || s.canBeReplaced())) {
                other = p;
                // LEFT/RIGHT with the same horizontal facing is the type pair
                // a double chest expects.
                boolean cw = side == facing.getClockWise();
                anchorType = cw ? ChestType.LEFT : ChestType.RIGHT;
                otherType = cw ? ChestType.RIGHT : ChestType.LEFT;
                break;
            }
        }

        // The anchor is written before its partner, so a failed anchor leaves no lone partner half
        // behind.
        if (!write(level, anchor, facing, anchorType)) {
            return false;
        }
        if (other == null) {
            ExfilCraft.LOGGER.info("Nether Cache at {} had no clear neighbor — placed as a single chest", anchor);
        } else {
            write(level, other, facing, otherType);
        }
        return true;
    }

    private static boolean write(ServerLevel level, BlockPos pos, Direction facing, ChestType type) {
        BlockState state = ModBlocks.NETHER_CHEST.get().defaultBlockState()
                .setValue(FACING, facing)
                .setValue(TYPE, type);
        // Flag 3 updates neighbours and sends the change to clients. A false result means the
        // block was not changed.
        if (!level.setBlock(pos, state, 3)) {
            return false;
        }

        // Mark the freshly placed half as eligible.
        if (level.getBlockEntity(pos) instanceof NetherChestBlockEntity be) {
            be.setEligible(true);
            return true;
        }

        ExfilCraft.LOGGER.warn("Nether Cache at {}: block entity missing right after placement", pos);
        return false;
    }

    /** Double-chest primary lookup: RIGHT halves defer to their partner. */
    private static @Nullable NetherChestBlockEntity primary(ServerLevel level, BlockPos pos, BlockState state) {
        // A RIGHT half uses its partner's entity only when that partner holds a
        // NetherChestBlockEntity. Otherwise it falls back to its own, or to null.
        if (state.getValue(TYPE) == ChestType.RIGHT) {
            BlockPos partner = pos.relative(getConnectedDirection(state));
            if (level.getBlockEntity(partner) instanceof NetherChestBlockEntity other) {
                return other;
            }
        }
        return level.getBlockEntity(pos) instanceof NetherChestBlockEntity be ? be : null;
    }

    @Override
    public MapCodec<NetherChestBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new NetherChestBlockEntity(pos, state);
    }

    @Override
    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // Particles spawn on about half of the ticks.
        if (random.nextInt(2) != 0) return;
        // Flames start within the middle 0.4 of the top face, just above it. They drift sideways
        // by at most 0.005 and rise at 0.015 to 0.025.
        level.addParticle(
            ParticleTypes.FLAME,
            pos.getX() + 0.3 + random.nextDouble() * 0.4,
            pos.getY() + 1.05,
            pos.getZ() + 0.3 + random.nextDouble() * 0.4,
            (random.nextDouble() - 0.5) * 0.01,
            0.015 + random.nextDouble() * 0.01,
            (random.nextDouble() - 0.5) * 0.01
        );
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // The block's own model is never drawn, so getShape only sets outline and collision.
        return RenderShape.INVISIBLE;
    }
}
