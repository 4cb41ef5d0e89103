// Stand-in for Minecraft's class ItemEntity: a dropped item stack in the level, picked up by the players who touch it.
package net.minecraft.world.entity.item;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.util.TriState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

public class ItemEntity extends Entity {
    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay;
    private UUID target;
    public int lifespan = 6000;

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityTypes.ITEM, level);
        setPos(x, y, z);
        this.item = stack;
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(level, x, y, z, stack);
        setDeltaMovement(dx, dy, dz);
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack stack) {
        this.item = stack;
    }

    public void setDefaultPickUpDelay() {
        this.pickupDelay = 10;
    }

    public void setNoPickUpDelay() {
        this.pickupDelay = 0;
    }

    public void setNeverPickUp() {
        this.pickupDelay = Short.MAX_VALUE;
    }

    public void setPickUpDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    public boolean hasPickUpDelay() {
        return pickupDelay > 0;
    }

    public UUID getTarget() {
        return target;
    }

    public void setTarget(UUID target) {
        this.target = target;
    }

    public void setUnlimitedLifetime() {
        this.lifespan = Integer.MAX_VALUE;
    }

    public void setExtendedLifetime() {
    }

    // The stack, its pickup delay and its lifespan are kept with the item (an empty stack is not written).
    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        output.putShort("PickupDelay", (short) pickupDelay);
        output.putInt("Lifespan", lifespan);
        if (!item.isEmpty()) output.store("Item", ItemStack.CODEC, item);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
        pickupDelay = input.getShortOr("PickupDelay", (short) 0);
        lifespan = input.getIntOr("Lifespan", lifespan);
        item = input.read("Item", ItemStack.CODEC).orElse(ItemStack.EMPTY);
    }

    // The pickup delay runs down each tick (one set to never stays). On the server the item moves by its motion:
    // gravity (0.04 a tick) pulls it down onto the floor below it, the air slows it (0.98) and the ground more
    // (0.6 of that across); walls stop it (Entity.move).
    @Override
    public void tick() {
        super.tick();
        if (pickupDelay > 0 && pickupDelay != Short.MAX_VALUE) pickupDelay--;
        if (!(level() instanceof ServerLevel) || isRemoved()) return;
        Vec3 v = getDeltaMovement();
        if (v.lengthSqr() < 1.0E-7 && (onGround() || isNoGravity())) return; // at rest
        double floor = floorBelow();
        if (!isNoGravity() && !(getY() <= floor)) v = v.add(0.0, -0.04, 0.0);
        boolean landed = v.y < 0.0 && getY() + v.y <= floor;
        move(MoverType.SELF, new Vec3(v.x, landed ? Math.min(0.0, floor - getY()) : v.y, v.z));
        double slow = landed || onGround() ? 0.588 : 0.98;
        double vy = landed ? 0.0 : v.y * 0.98;
        setDeltaMovement(Math.abs(v.x * slow) < 0.003 ? 0.0 : v.x * slow, Math.abs(vy) < 0.003 ? 0.0 : vy,
                Math.abs(v.z * slow) < 0.003 ? 0.0 : v.z * slow);
    }

    /**
     * A player touching the item on the server: ItemEntityPickupEvent.Pre decides (by default: no pickup delay left
     * and not kept for another player), then what fits goes into the inventory, Post follows, and an item taken
     * whole is gone.
     */
    public void playerTouch(Player player) {
        if (level().isClientSide() || isRemoved() || item.isEmpty()) return;
        TriState pickup = NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Pre(player, this)).canPickup();
        if (pickup.isFalse() || isRemoved() || item.isEmpty()) return;
        if (pickup.isDefault() && (hasPickUpDelay() || target != null && !target.equals(player.getUUID()))) return;
        ItemStack before = item.copy();
        int count = item.getCount();
        player.getInventory().add(item);
        int taken = count - item.getCount();
        if (taken <= 0) return;
        NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Post(player, this, before));
        player.take(this, taken);
        if (item.isEmpty()) discard();
        player.awardStat(Stats.ITEM_PICKED_UP.get(before.getItem()), taken);
        if (player instanceof ServerPlayer sp) sp.onItemPickup(this);
    }
}
