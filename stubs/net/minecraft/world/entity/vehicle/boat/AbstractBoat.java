// Stand-in for Minecraft's class AbstractBoat: the shared base of boats, ridden and steered plainly.
package net.minecraft.world.entity.vehicle.boat;

import java.util.function.Supplier;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.VehicleEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.fluids.FluidType;

public abstract class AbstractBoat extends VehicleEntity {
    private final Supplier<Item> dropItem;
    // The rider's walking keys, as the client's boat takes them.
    private boolean inputLeft;
    private boolean inputRight;
    private boolean inputUp;
    private boolean inputDown;
    private float deltaRotation;

    protected AbstractBoat(EntityType<? extends AbstractBoat> type, Level level, Supplier<Item> dropItem) {
        super(type, level);
        this.dropItem = dropItem;
    }

    public Item getDropItem() {
        return dropItem == null ? null : dropItem.get();
    }

    // The game's boats float on water; NeoForge asks these for every fluid the boat is in.
    public boolean canBoatInFluid(FluidState fluidState) {
        return fluidState.is(FluidTags.WATER);
    }

    public boolean canBoatInFluid(FluidType fluidType) {
        return fluidType == NeoForgeMod.WATER_TYPE.value();
    }

    // Aimed at by the crosshair, so a player can get in.
    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    // The use key gets the player in (not while sneaking).
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        if (player.isSecondaryUseActive()) return InteractionResult.PASS;
        if (level().isClientSide()) return InteractionResult.SUCCESS;
        return player.startRiding(this) ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }

    @Override
    public LivingEntity getControllingPassenger() {
        return getFirstPassenger() instanceof LivingEntity rider ? rider : null;
    }

    public void setInput(boolean left, boolean right, boolean up, boolean down) {
        this.inputLeft = left;
        this.inputRight = right;
        this.inputUp = up;
        this.inputDown = down;
    }

    /**
     * On the server, each tick: afloat on a fluid it may boat in, it rests on the fluid's surface and the fluid slows
     * it; elsewhere it falls to the floor below, the ground or the air slowing it. The rider's keys turn it (left,
     * right) and push it along its facing (forward; back a little), then it moves and carries its riders along.
     */
    @Override
    public void tick() {
        super.tick();
        if (!(level() instanceof ServerLevel)) return;
        // A player rider who sneaks gets off, as the player's ride tick does.
        if (getControllingPassenger() instanceof Player rider && rider.isShiftKeyDown()) {
            rider.stopRiding();
            rider.setShiftKeyDown(false);
        }
        Vec3 v = getDeltaMovement();
        double surface = fluidSurface();
        double vy;
        double slow;
        if (!Double.isNaN(surface)) {
            vy = getY() > surface ? Math.max(v.y - GRAVITY, surface - getY()) : surface - getY();
            slow = 0.9;
        } else if (onGround() && v.y == 0.0) { // at rest there; a falling one lands on the floor below
            vy = 0.0;
            slow = 0.5;
        } else {
            double floor = floorBelow();
            vy = Double.isNaN(floor) ? v.y - GRAVITY : Math.max(v.y - GRAVITY, Math.min(0.0, floor - getY()));
            slow = 0.91;
        }
        deltaRotation *= (float) slow;
        double forward = 0.0;
        if (getControllingPassenger() != null) {
            if (inputLeft) deltaRotation--;
            if (inputRight) deltaRotation++;
            if (inputRight != inputLeft && !inputUp && !inputDown) forward += 0.005;
            if (inputUp) forward += 0.04;
            if (inputDown) forward -= 0.005;
            setYRot(getYRot() + deltaRotation);
        }
        double yaw = Math.toRadians(getYRot());
        Vec3 motion = new Vec3(v.x * slow - Math.sin(yaw) * forward, vy, v.z * slow + Math.cos(yaw) * forward);
        move(MoverType.SELF, motion);
        setDeltaMovement(motion.x, !Double.isNaN(surface) && getY() <= surface ? 0.0 : vy, motion.z);
        for (Entity passenger : getPassengers()) {
            positionRider(passenger);
            passenger.setYRot(passenger.getYRot() + deltaRotation);
        }
    }

    private static final double GRAVITY = 0.04;

    // The top of the boatable fluid the boat's bottom is in or just above (its block or the one below); NaN for none.
    private double fluidSurface() {
        BlockPos at = BlockPos.containing(getX(), getY(), getZ());
        for (BlockPos pos : new BlockPos[] {at, at.below()}) {
            FluidState fluid = level().getFluidState(pos);
            if (fluid.isEmpty() || !canBoatInFluid(fluid) || level().getFluidState(pos.above()).getType().isSame(fluid.getType())) {
                continue;
            }
            double top = pos.getY() + fluid.getHeight(level(), pos);
            if (top >= getY() - 1.0) return top;
        }
        return Double.NaN;
    }
}
