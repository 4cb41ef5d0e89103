package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.registry.ModDamageTypes;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A sculk trap: stepping into it makes the jaws bite and hold. A victim can struggle free by
 * jumping; otherwise the jaws let go once the mouth is empty or after holding for too long. The
 * trap rearms some time after it lets go.
 */
public class SculkJawsBlock extends Block implements EntityBlock {
    public static final MapCodec<SculkJawsBlock> CODEC = simpleCodec(SculkJawsBlock::new);
    /** Whether the jaws are currently shut. */
    public static final BooleanProperty SNAPPED = BooleanProperty.create("snapped");

    /** Damage dealt by the bite. */
    private static final float BITE_DAMAGE = 3.0F;
    /** Struggles needed to get free. */
    private static final int STRUGGLES_TO_ESCAPE = 6;
    /** Minimum ticks between counted struggles. */
    private static final int STRUGGLE_TICKS = 10;
    /** The jaws let go on their own if they stay shut this long. */
    private static final int MAX_HOLD_TICKS = 200;
    /** The jaws let go once the mouth has been empty for longer than this. */
    private static final int LET_GO_TICKS = 6;
    /** Ticks between checks while the jaws are shut. */
    private static final int CHECK_TICKS = 2;
    /** Ticks after letting go before the trap can snap again. */
    private static final int REARM_TICKS = 40;
    /** Movement multiplier applied to a held entity. */
    private static final Vec3 GRIP = new Vec3(0.02, 0.12, 0.02);
    /** Only the centre of the block is open jaw; the edges are safe to walk on. */
    private static final double MOUTH_INSET = 0.2;

    public SculkJawsBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any().setValue(SNAPPED, false));
    }

    @Override
    public MapCodec<SculkJawsBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(SNAPPED);
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SculkJawsBlockEntity(pos, state);
    }

    @Override
    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
        super.stepOn(level, pos, state, entity);
        // Items and other non-living entities, dead entities and immune ones pass over untouched.
        if (!(entity instanceof LivingEntity living) || !living.isAlive() || immune(living)) {
            return;
        }
        // The position is the entity's feet. The mouth is the square between 0.2 and 0.8 on x and
        // z, with the edges excluded.
        if (!inTheMouth(pos, entity)) {
            return;
        }
        if (state.getValue(SNAPPED)) {
            // The jaws are already shut: they hold whatever is in them.
            living.makeStuckInBlock(state, GRIP);
            // The grip applies on whichever side runs this. The block entity and struggles are
            // only touched on the server.
            if (level instanceof ServerLevel server) {
                SculkJawsBlockEntity be = blockEntity(server, pos);
                if (be != null) {
                    // Refreshing heldAt each step keeps tick from seeing an empty mouth.
                    be.hold(server.getGameTime());
                }
                struggle(server, pos, state, living);
            }
            return;
        }
        // Crouching walks over an open trap without setting it off, but shut jaws hold a crouching
        // victim all the same.
        if (level instanceof ServerLevel server && !living.isCrouching()) {
            snap(server, pos, state, living);
        }
    }

    @Override
    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        if (!state.getValue(SNAPPED)) {
            return;
        }
        SculkJawsBlockEntity be = blockEntity(level, pos);
        long now = level.getGameTime();
        // Without a block entity the jaws let go at the first check. For example, a victim held
        // from tick 1000 is let go at the check on tick 1200, when shutFor reaches 200.
        if (be != null && be.emptyFor(now) <= LET_GO_TICKS && be.shutFor(now) < MAX_HOLD_TICKS) {
            // Still holding something: keep checking.
            level.scheduleTick(pos, this, CHECK_TICKS);
        } else {
            release(level, pos, state);
        }
    }

    /** Wardens and creative or spectator players are never bitten. */
    private static boolean immune(LivingEntity living) {
        if (living instanceof Warden) {
            return true;
        }
        return living instanceof Player player && (player.isCreative() || player.isSpectator());
    }

    /** Only the centre of the block is jaw; the edges are safe to walk on. */
    private static boolean inTheMouth(BlockPos pos, Entity entity) {
        Vec3 at = entity.position();
        double dx = at.x - pos.getX();
        double dz = at.z - pos.getZ();
        return dx > MOUTH_INSET && dx < 1.0 - MOUTH_INSET
                && dz > MOUTH_INSET && dz < 1.0 - MOUTH_INSET;
    }

    private void snap(ServerLevel level, BlockPos pos, BlockState state, LivingEntity victim) {
        SculkJawsBlockEntity be = blockEntity(level, pos);
        // With no block entity there is no rearm delay to respect.
        if (be != null && !be.mayArm(level.getGameTime())) {
            // Still resetting from the last bite.
            return;
        }
        // UPDATE_CLIENTS only: the new state is sent to clients without neighbour updates.
        level.setBlock(pos, state.setValue(SNAPPED, true), Block.UPDATE_CLIENTS);
        if (be != null) {
            // This also sets lastStruggle to now, so the first struggle counts no earlier than
            // STRUGGLE_TICKS after the bite.
            be.onSnap(level.getGameTime(), STRUGGLES_TO_ESCAPE);
        }
        level.playSound(null, pos, SoundEvents.EVOKER_FANGS_ATTACK, SoundSource.BLOCKS, 1.0F, 0.7F);
        level.gameEvent(victim, GameEvent.BLOCK_ACTIVATE, pos);
        victim.hurt(level.damageSources().source(ModDamageTypes.SCULK_JAWS), BITE_DAMAGE);
        victim.makeStuckInBlock(state, GRIP);
        // This starts the check loop, and tick reschedules itself while the jaws keep holding.
        level.scheduleTick(pos, this, CHECK_TICKS);
    }

    private void struggle(ServerLevel level, BlockPos pos, BlockState state, LivingEntity victim) {
        if (!wantsOut(victim)) {
            return;
        }
        SculkJawsBlockEntity be = blockEntity(level, pos);
        // Struggles count at most every 10 ticks, so six of them free a victim 60 ticks after the
        // bite at the earliest.
        if (be == null || !be.struggle(level.getGameTime(), STRUGGLE_TICKS)) {
            return;
        }
        level.playSound(null, pos, SoundEvents.SCULK_BLOCK_HIT, SoundSource.BLOCKS, 0.6F, 1.3F);
        // This is the struggle that took the count to zero.
        if (be.spent()) {
            release(level, pos, state);
        }
    }

    /** A struggle is a jump. */
    private static boolean wantsOut(LivingEntity victim) {
        if (victim instanceof ServerPlayer player) {
            // Players are judged by their last jump input, other entities by isJumping.
            return player.getLastClientInput().jump();
        }
        return victim.isJumping();
    }

    private void release(ServerLevel level, BlockPos pos, BlockState state) {
        // A check still scheduled from holding will find SNAPPED false and return.
        level.setBlock(pos, state.setValue(SNAPPED, false), Block.UPDATE_CLIENTS);
        SculkJawsBlockEntity be = blockEntity(level, pos);
        if (be != null) {
            // For example, a release at tick 500 lets the trap snap again from tick 540.
            be.onRelease(level.getGameTime() + REARM_TICKS);
        }
        level.playSound(null, pos, SoundEvents.SCULK_BLOCK_CHARGE, SoundSource.BLOCKS, 0.8F, 1.4F);
        level.gameEvent(null, GameEvent.BLOCK_DEACTIVATE, pos);
    }

    private static @Nullable SculkJawsBlockEntity blockEntity(ServerLevel level, BlockPos pos) {
        return level.getBlockEntity(pos) instanceof SculkJawsBlockEntity be ? be : null;
    }
}
