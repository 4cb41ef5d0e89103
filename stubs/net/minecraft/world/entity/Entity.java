// Stand-in for Minecraft's class Entity: a thing in a level with a type, UUID, position, tags, data and riders.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.SectionPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.attachment.IAttachmentHolder;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityEvent;

public class Entity implements SyncedDataHolder, IAttachmentHolder, ItemOwner {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement;
    private final Set<String> tags = new LinkedHashSet<>();
    private CompoundTag persistentData;
    private Component customName;
    private boolean customNameVisible;
    private boolean invulnerable;
    private boolean silent;
    private boolean noGravity;
    private boolean onGround;
    private boolean glowingTag;
    private boolean shiftKeyDown;
    private boolean sprinting;
    private int remainingFireTicks;
    private int ticksFrozen;
    private RemovalReason removalReason;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private final Map<AttachmentType<?>, Object> attachments = new HashMap<>();
    private float bbWidth = 0.6F;
    private float bbHeight = 1.8F;
    private Collection<ItemEntity> capturedDrops;

    protected SynchedEntityData entityData;
    protected RandomSource random = RandomSource.create();
    public int tickCount;
    public double xo;
    public double yo;
    public double zo;
    public double xOld;
    public double yOld;
    public double zOld;
    public float yRotO;
    public float xRotO;
    public double fallDistance;
    public boolean hurtMarked;
    public boolean horizontalCollision;
    public boolean verticalCollision;
    public boolean noPhysics;
    public boolean blocksBuilding;
    public boolean needsSync;
    public int invulnerableTime;
    protected Vec3 stuckSpeedMultiplier = Vec3.ZERO;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        // An entity takes its type's size when it is made, however it is made.
        if (type != null) {
            this.bbWidth = type.getWidth();
            this.bbHeight = type.getHeight();
        }
        SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
        defineSynchedData(builder);
        this.entityData = builder.build();
    }

    // ---- synced data and saving ----
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }

    public SynchedEntityData getEntityData() {
        return entityData;
    }

    protected void addAdditionalSaveData(ValueOutput output) {
    }

    protected void readAdditionalSaveData(ValueInput input) {
    }

    // Writes the type id and the entity's data; false when there is nothing to save.
    public boolean saveAsPassenger(ValueOutput output) {
        if (isRemoved() && removalReason != null && removalReason.shouldDestroy()) return false;
        net.minecraft.resources.Identifier key = type == null ? null : EntityType.getKey(type);
        if (key == null) return false;
        output.putString("id", key.toString());
        saveWithoutId(output);
        return true;
    }

    // The stand-in's own save layout: position, rotation, UUID, tags, flags, persistent data, then the subclass data.
    public void saveWithoutId(ValueOutput output) {
        output.putDouble("x", x);
        output.putDouble("y", y);
        output.putDouble("z", z);
        output.putFloat("yRot", yRot);
        output.putFloat("xRot", xRot);
        output.putString("UUID", uuid.toString());
        output.store("Tags", com.mojang.serialization.Codec.STRING.listOf(), List.copyOf(tags));
        output.putBoolean("Invulnerable", invulnerable);
        output.putBoolean("Silent", silent);
        output.putBoolean("NoGravity", noGravity);
        output.putBoolean("CustomNameVisible", customNameVisible);
        if (customName != null) output.putString("CustomName", customName.getString());
        if (persistentData != null) output.store("NeoForgeData", CompoundTag.CODEC, persistentData);
        addAdditionalSaveData(output);
    }

    public void load(ValueInput input) {
        setPos(input.getDoubleOr("x", x), input.getDoubleOr("y", y), input.getDoubleOr("z", z));
        setYRot(input.getFloatOr("yRot", yRot));
        setXRot(input.getFloatOr("xRot", xRot));
        input.getString("UUID").ifPresent(s -> {
            try {
                uuid = UUID.fromString(s);
            } catch (IllegalArgumentException ignored) {
                // a malformed UUID keeps the fresh one
            }
        });
        input.read("Tags", com.mojang.serialization.Codec.STRING.listOf()).ifPresent(list -> {
            tags.clear();
            tags.addAll(list);
        });
        invulnerable = input.getBooleanOr("Invulnerable", invulnerable);
        silent = input.getBooleanOr("Silent", silent);
        noGravity = input.getBooleanOr("NoGravity", noGravity);
        customNameVisible = input.getBooleanOr("CustomNameVisible", customNameVisible);
        input.getString("CustomName").ifPresent(s -> customName = Component.literal(s));
        input.read("NeoForgeData", CompoundTag.CODEC).ifPresent(tag -> persistentData = tag);
        setOldPosAndRot();
        readAdditionalSaveData(input);
    }

    public boolean shouldBeSaved() {
        return !isRemoved();
    }

    @Override
    public Map<AttachmentType<?>, Object> getAttachmentMap() {
        return attachments;
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    // ---- identity ----
    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public String getStringUUID() {
        return uuid.toString();
    }

    public RandomSource getRandom() {
        return random;
    }

    public boolean is(Entity other) {
        return this == other;
    }

    public boolean is(net.minecraft.tags.TagKey<EntityType<?>> tag) {
        return type != null && type.is(tag);
    }

    public RegistryAccess registryAccess() {
        return level == null ? null : level.registryAccess();
    }

    public MinecraftServer getServer() {
        return level == null ? null : level.getServer();
    }

    public DamageSources damageSources() {
        return level == null ? null : level.damageSources();
    }

    // ---- position and rotation ----
    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public double getX(double scale) {
        return x + bbWidth * scale;
    }

    public double getY(double scale) {
        return y + bbHeight * scale;
    }

    public double getZ(double scale) {
        return z + bbWidth * scale;
    }

    public double getRandomX(double scale) {
        return getX((2.0 * random.nextDouble() - 1.0) * scale);
    }

    public double getRandomY() {
        return getY(random.nextDouble());
    }

    public double getRandomZ(double scale) {
        return getZ((2.0 * random.nextDouble() - 1.0) * scale);
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    public Vec3 position() {
        return new Vec3(x, y, z);
    }

    public BlockPos blockPosition() {
        return new BlockPos(getBlockX(), getBlockY(), getBlockZ());
    }

    public BlockPos getOnPos() {
        return new BlockPos(getBlockX(), (int) Math.floor(y - 0.2), getBlockZ());
    }

    public BlockPos getBlockPosBelowThatAffectsMyMovement() {
        return new BlockPos(getBlockX(), (int) Math.floor(y - 0.5), getBlockZ());
    }

    public ChunkPos chunkPosition() {
        return new ChunkPos(getBlockX() >> 4, getBlockZ() >> 4);
    }

    // The type's eye height, scaled as the entity's box is to the type's (a scale attribute, a slime's size).
    public float getEyeHeight() {
        if (type == null || type.getHeight() <= 0.0F) return getBbHeight() * 0.85F;
        return type.getEyeHeight() * getBbHeight() / type.getHeight();
    }

    public double getEyeY() {
        return y + getEyeHeight();
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, getEyeY(), z);
    }

    public Vec3 getEyePosition(float partialTicks) {
        return getEyePosition();
    }

    public Vec3 getPosition(float partialTicks) {
        return position();
    }

    public void setPos(double x, double y, double z) {
        int fromX = getBlockX() >> 4, fromY = getBlockY() >> 4, fromZ = getBlockZ() >> 4;
        boundingBox = null;
        this.x = x;
        this.y = y;
        this.z = z;
        int toX = getBlockX() >> 4, toY = getBlockY() >> 4, toZ = getBlockZ() >> 4;
        // An entity its level holds tells when it crosses into another chunk section, as the game's sections do.
        if ((fromX != toX || fromY != toY || fromZ != toZ) && level != null && level.getEntity(id) == this) {
            NeoForge.EVENT_BUS.post(new EntityEvent.EnteringSection(this, SectionPos.of(fromX, fromY, fromZ),
                    SectionPos.of(toX, toY, toZ)));
        }
    }

    public void setPos(Vec3 pos) {
        setPos(pos.x, pos.y, pos.z);
    }

    public void setPosRaw(double x, double y, double z) {
        setPos(x, y, z);
    }

    public void setOldPosAndRot() {
        xo = xOld = x;
        yo = yOld = y;
        zo = zOld = z;
        yRotO = yRot;
        xRotO = xRot;
    }

    public void snapTo(double x, double y, double z, float yRot, float xRot) {
        setPos(x, y, z);
        setYRot(yRot);
        setXRot(xRot);
        setOldPosAndRot();
    }

    public void snapTo(double x, double y, double z) {
        snapTo(x, y, z, yRot, xRot);
    }

    public void snapTo(BlockPos pos, float yRot, float xRot) {
        snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, xRot);
    }

    public void snapTo(Vec3 pos) {
        snapTo(pos.x, pos.y, pos.z);
    }

    public void snapTo(Vec3 pos, float yRot, float xRot) {
        snapTo(pos.x, pos.y, pos.z, yRot, xRot);
    }

    public void teleportTo(double x, double y, double z) {
        setPos(x, y, z);
    }

    public boolean teleportTo(ServerLevel level, double x, double y, double z, Set<Relative> relatives, float yRot,
            float xRot, boolean setCamera) {
        if (level != this.level) {
            if (this.level != null) this.level.removeEntity(this);
            this.level = level;
            snapTo(x, y, z, yRot, xRot); // placed before it joins the new level
            level.addFreshEntity(this);
            return true;
        }
        snapTo(x, y, z, yRot, xRot);
        return true;
    }

    // Looks down from the spot for ground that holds the entity up and stands it there; where none lies below, or
    // the entity would stand inside blocks, it fails and the entity stays where it was.
    public boolean randomTeleport(double x, double y, double z, boolean particles) {
        double fromX = this.x, fromY = this.y, fromZ = this.z;
        teleportTo(x, y, z);
        double ground = floorBelow();
        if (!Double.isNaN(ground)) {
            teleportTo(x, ground, z);
            if (level.noCollision(this)) return true;
        }
        teleportTo(fromX, fromY, fromZ);
        return false;
    }

    public float getYRot() {
        return yRot;
    }

    public float getYRot(float partialTicks) {
        return yRot;
    }

    public void setYRot(float yRot) {
        this.yRot = yRot;
    }

    public float getXRot() {
        return xRot;
    }

    public float getXRot(float partialTicks) {
        return xRot;
    }

    public void setXRot(float xRot) {
        this.xRot = xRot;
    }

    public float getYHeadRot() {
        return yRot;
    }

    public void setYHeadRot(float yHeadRot) {
    }

    public void setYBodyRot(float yBodyRot) {
    }

    public float getVisualRotationYInDegrees() {
        return yRot;
    }

    public Direction getDirection() {
        return Direction.fromYRot(yRot);
    }

    public Vec3 getLookAngle() {
        return getViewVector(1.0F);
    }

    public Vec3 getViewVector(float partialTicks) {
        double yr = Math.toRadians(-yRot);
        double xr = Math.toRadians(-xRot);
        double cx = Math.cos(xr);
        return new Vec3(Math.sin(yr) * cx, Math.sin(xr), Math.cos(yr) * cx);
    }

    public Vec3 getDeltaMovement() {
        return deltaMovement == null ? Vec3.ZERO : deltaMovement;
    }

    public void setDeltaMovement(Vec3 movement) {
        this.deltaMovement = movement;
    }

    public void setDeltaMovement(double x, double y, double z) {
        this.deltaMovement = new Vec3(x, y, z);
    }

    public void addDeltaMovement(Vec3 add) {
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x + add.x, v.y + add.y, v.z + add.z);
    }

    public void push(double dx, double dy, double dz) {
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x + dx, v.y + dy, v.z + dz);
    }

    public void push(Vec3 add) {
        push(add.x, add.y, add.z);
    }

    public void push(Entity other) {
    }

    public void move(MoverType type, Vec3 movement) {
        // A block holding the entity (makeStuckInBlock) cuts this move to its share and stops the motion, once.
        if (stuckSpeedMultiplier.lengthSqr() > 1.0E-7) {
            movement = movement.multiply(stuckSpeedMultiplier);
            stuckSpeedMultiplier = Vec3.ZERO;
            setDeltaMovement(Vec3.ZERO);
        }
        // Walls stop the move along each axis; the motion along an axis a wall stopped ends.
        Vec3 moved = noPhysics || level == null ? movement : collide(movement);
        horizontalCollision = !Mth.equal(moved.x, movement.x) || !Mth.equal(moved.z, movement.z);
        verticalCollision = !Mth.equal(moved.y, movement.y);
        if (horizontalCollision) {
            Vec3 v = getDeltaMovement();
            setDeltaMovement(Mth.equal(moved.x, movement.x) ? v.x : 0.0, v.y, Mth.equal(moved.z, movement.z) ? v.z : 0.0);
        }
        setPos(x + moved.x, y + moved.y, z + moved.z);
        movement = moved;
        // The block under the feet of an entity on the ground is stepped on (the mod's sculk jaws bite).
        if (onGround() && level != null) {
            BlockPos on = getOnPos();
            BlockState under = level.getBlockState(on);
            under.getBlock().stepOn(level, on, under, this);
        }
        // Walking on the ground sounds a step for each block covered (heard by the level's vibration listeners).
        MovementEmission emits = getMovementEmission();
        if (!onGround() || emits != MovementEmission.EVENTS && emits != MovementEmission.ALL) return;
        walked += Math.sqrt(movement.x * movement.x + movement.z * movement.z);
        if (walked >= 1.0) {
            walked %= 1.0;
            gameEvent(GameEvent.STEP);
        }
    }

    private double walked;

    // The move cut by the collision shapes of the blocks in its way, along y, then x, then z; a move a wall stopped
    // on the ground steps up onto it when that carries the entity farther, at most maxUpStep high.
    private Vec3 collide(Vec3 movement) {
        AABB box = getBoundingBox();
        double step = maxUpStep();
        List<AABB> walls = blockBoxes(box.expandTowards(movement).expandTowards(0.0, step, 0.0));
        Vec3 moved = collideAlongAxes(box, movement, walls);
        boolean stopped = !Mth.equal(moved.x, movement.x) || !Mth.equal(moved.z, movement.z);
        boolean landing = movement.y < 0.0 && !Mth.equal(moved.y, movement.y);
        if (step <= 0.0 || !stopped || !(onGround() || landing)) return moved;
        Vec3 up = collideAlongAxes(box, new Vec3(movement.x, step, movement.z), walls);
        Vec3 down = collideAlongAxes(box.move(up), new Vec3(0.0, moved.y - up.y, 0.0), walls);
        Vec3 stepped = up.add(down);
        return stepped.horizontalDistanceSqr() > moved.horizontalDistanceSqr() + 1.0E-7 ? stepped : moved;
    }

    private static Vec3 collideAlongAxes(AABB box, Vec3 movement, List<AABB> walls) {
        double dy = clip(Direction.Axis.Y, box, movement.y, walls);
        box = box.move(0.0, dy, 0.0);
        double dx = clip(Direction.Axis.X, box, movement.x, walls);
        box = box.move(dx, 0.0, 0.0);
        return new Vec3(dx, dy, clip(Direction.Axis.Z, box, movement.z, walls));
    }

    // How far the box goes along the axis before a wall ahead of it stops it (one it already overlaps does not).
    private static double clip(Direction.Axis axis, AABB box, double d, List<AABB> walls) {
        for (AABB wall : walls) {
            if (d == 0.0) return 0.0;
            boolean across = true;
            for (Direction.Axis other : Direction.Axis.VALUES) {
                if (other != axis && (wall.max(other) <= box.min(other) + 1.0E-7 || wall.min(other) >= box.max(other) - 1.0E-7)) {
                    across = false;
                }
            }
            if (!across) continue;
            if (d > 0.0 && wall.min(axis) >= box.max(axis) - 1.0E-7) d = Math.min(d, wall.min(axis) - box.max(axis));
            else if (d < 0.0 && wall.max(axis) <= box.min(axis) + 1.0E-7) d = Math.max(d, wall.max(axis) - box.min(axis));
        }
        return d;
    }

    // The collision boxes of the blocks about the region, as the level gathers them.
    private List<AABB> blockBoxes(AABB region) {
        List<AABB> boxes = new ArrayList<>();
        for (VoxelShape shape : level.getBlockCollisions(this, region)) boxes.addAll(shape.toAabbs());
        return boxes;
    }

    // How high a move stopped by a wall may step up onto it.
    public float maxUpStep() {
        return 0.0F;
    }

    // The top of the highest block shape that stops motion under the entity, no higher than its feet (a block it
    // stands inside is no floor); NaN when none lies down to the bottom.
    protected double floorBelow() {
        BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos(getBlockX(), getBlockY(), getBlockZ());
        for (; at.getY() >= level().getMinY(); at.move(0, -1, 0)) {
            double top = topUnder(at, y + 1.0E-7);
            if (!Double.isNaN(top)) return top;
        }
        return Double.NaN;
    }

    // Whether the block at holds the entity up: it stops motion, and its shape lies under the entity's middle (an
    // open trapdoor stands at its side and lets what is over the rest fall through).
    private boolean holdsUp(BlockPos at) {
        return !Double.isNaN(topUnder(at, Double.POSITIVE_INFINITY));
    }

    // The top of the highest box of the block's shape under the entity's middle, up to atMost; NaN when none.
    private double topUnder(BlockPos at, double atMost) {
        BlockState state = level.getBlockState(at);
        double top = Double.NaN;
        if (!state.blocksMotion()) return top;
        double dx = x - at.getX(), dz = z - at.getZ();
        for (AABB box : state.getCollisionShape(level, at).toAabbs()) {
            double t = at.getY() + box.maxY;
            if (dx >= box.minX && dx <= box.maxX && dz >= box.minZ && dz <= box.maxZ && t <= atMost && !(t <= top)) top = t;
        }
        return top;
    }

    public AABB getBoundingBox() {
        if (boundingBox != null) return boundingBox;
        // The size as it stands now (a living entity's grows with its scale).
        double hw = getBbWidth() / 2.0;
        return new AABB(x - hw, y, z - hw, x + hw, y + getBbHeight(), z + hw);
    }

    // A box set by the entity itself (a panel's), kept until it moves again.
    private AABB boundingBox;

    public void setBoundingBox(AABB box) {
        this.boundingBox = box;
    }

    protected void recalculateBoundingBox() {
    }

    public float getBbWidth() {
        return bbWidth;
    }

    public float getBbHeight() {
        return bbHeight;
    }

    // An entity sized otherwise than its type (a dragon's part) sets its own size.
    protected void setSize(float width, float height) {
        this.bbWidth = width;
        this.bbHeight = height;
    }

    public double distanceToSqr(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double distanceToSqr(Entity other) {
        return distanceToSqr(other.getX(), other.getY(), other.getZ());
    }

    public double distanceToSqr(Vec3 pos) {
        return distanceToSqr(pos.x, pos.y, pos.z);
    }

    public float distanceTo(Entity other) {
        return (float) Math.sqrt(distanceToSqr(other));
    }

    public boolean closerThan(Entity other, double distance) {
        return distanceToSqr(other) < distance * distance;
    }

    // ---- state flags ----
    // Also on a solid block under the feet: the stand-in runs no physics that would set the flag.
    public boolean onGround() {
        return onGround || level != null && holdsUp(BlockPos.containing(x, y - 0.05, z));
    }

    public void setOnGround(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean isInvulnerable() {
        return invulnerable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean isSilent() {
        return silent;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public boolean isNoGravity() {
        return noGravity;
    }

    public void setNoGravity(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean isCurrentlyGlowing() {
        return glowingTag;
    }

    public boolean hasGlowingTag() {
        return glowingTag;
    }

    public void setGlowingTag(boolean glowing) {
        this.glowingTag = glowing;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
    }

    public boolean isCrouching() {
        return shiftKeyDown;
    }

    public boolean isSteppingCarefully() {
        return shiftKeyDown;
    }

    public boolean isDiscrete() {
        return shiftKeyDown;
    }

    public boolean isSuppressingBounce() {
        return shiftKeyDown;
    }

    public boolean isSprinting() {
        return sprinting;
    }

    public void setSprinting(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean isSwimming() {
        return false;
    }

    public boolean isSpectator() {
        return false;
    }

    // Water at the feet or the eyes.
    public boolean isInWater() {
        return level != null && level.getFluidState(BlockPos.containing(x, y, z)).is(net.minecraft.tags.FluidTags.WATER)
                || isUnderWater();
    }

    public boolean isInLava() {
        return false;
    }

    // Water at the eyes.
    public boolean isUnderWater() {
        return isEyeInFluid(net.minecraft.tags.FluidTags.WATER);
    }

    public boolean isInLiquid() {
        return isInWater() || isInLava();
    }

    public boolean isInWaterOrRain() {
        return isInWater();
    }

    public boolean isInWall() {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    public boolean isPushable() {
        return false;
    }

    public boolean isAttackable() {
        return true;
    }

    public boolean canBeCollidedWith(Entity other) {
        return false;
    }

    public boolean isIgnoringBlockTriggers() {
        return false;
    }

    public boolean dampensVibrations() {
        return false;
    }

    public boolean fireImmune() {
        return type.fireImmune();
    }

    public boolean isAlliedTo(Entity other) {
        return false;
    }

    protected MovementEmission getMovementEmission() {
        return MovementEmission.ALL;
    }

    public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource source) {
        return false;
    }

    public void resetFallDistance() {
        this.fallDistance = 0;
    }

    // An invulnerable entity takes only what bypasses invulnerability (the void, /kill).
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        return invulnerable && (source == null || !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY));
    }

    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        return false;
    }

    public boolean hurt(DamageSource source, float amount) {
        return hurtOrSimulate(source, amount);
    }

    public boolean isEyeInFluid(net.minecraft.tags.TagKey<net.minecraft.world.level.material.Fluid> fluid) {
        return level != null && level.getFluidState(BlockPos.containing(x, getEyeY(), z)).is(fluid);
    }

    public boolean hurtOrSimulate(DamageSource source, float amount) {
        return level instanceof ServerLevel server && hurtServer(server, source, amount);
    }

    public void handleEntityEvent(byte event) {
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        return interact(player, hand);
    }

    // ---- fire and freezing ----
    public int getRemainingFireTicks() {
        return remainingFireTicks;
    }

    public void setRemainingFireTicks(int ticks) {
        this.remainingFireTicks = ticks;
    }

    public void thunderHit(net.minecraft.server.level.ServerLevel level, LightningBolt bolt) {
        igniteForSeconds(8.0F);
    }

    public void igniteForSeconds(float seconds) {
        igniteForTicks((int) (seconds * 20.0F));
    }

    public void igniteForTicks(int ticks) {
        if (remainingFireTicks < ticks) remainingFireTicks = ticks;
    }

    public void clearFire() {
        remainingFireTicks = 0;
    }

    public boolean isOnFire() {
        return remainingFireTicks > 0;
    }

    public int getTicksFrozen() {
        return ticksFrozen;
    }

    public void setTicksFrozen(int ticks) {
        this.ticksFrozen = ticks;
    }

    public int getTicksRequiredToFreeze() {
        return 140;
    }

    public boolean isFullyFrozen() {
        return ticksFrozen >= getTicksRequiredToFreeze();
    }

    public void clearFreeze() {
        ticksFrozen = 0;
    }

    // ---- tags ----
    public Set<String> getTags() {
        return tags;
    }

    public Set<String> entityTags() {
        return tags;
    }

    public boolean addTag(String tag) {
        return tags.add(tag);
    }

    public boolean removeTag(String tag) {
        return tags.remove(tag);
    }

    // ---- names ----
    public Component getCustomName() {
        return customName;
    }

    public void setCustomName(Component name) {
        this.customName = name;
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void setCustomNameVisible(boolean visible) {
        this.customNameVisible = visible;
    }

    public Component getName() {
        return customName != null ? customName : getTypeName();
    }

    public Component getTypeName() {
        return type == null ? Component.literal("entity") : type.getDescription();
    }

    public Component getDisplayName() {
        return getName();
    }

    public String getScoreboardName() {
        return getStringUUID();
    }

    // ---- removal ----
    public void remove(RemovalReason reason) {
        setRemoved(reason);
    }

    public void setRemoved(RemovalReason reason) {
        boolean first = removalReason == null;
        if (first) removalReason = reason;
        if (first && level != null) level.removeEntity(this);
        if (reason != null && reason.shouldDestroy()) ejectPassengers();
        if (vehicle != null) stopRiding();
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void kill(ServerLevel level) {
        remove(RemovalReason.KILLED);
    }

    public boolean isRemoved() {
        return removalReason != null;
    }

    public RemovalReason getRemovalReason() {
        return removalReason;
    }

    public boolean isAlive() {
        return !isRemoved();
    }

    // ---- riding ----
    public List<Entity> getPassengers() {
        return Collections.unmodifiableList(passengers);
    }

    public Entity getFirstPassenger() {
        return passengers.isEmpty() ? null : passengers.get(0);
    }

    public LivingEntity getControllingPassenger() {
        return null;
    }

    public boolean hasPassenger(Entity entity) {
        return passengers.contains(entity);
    }

    public boolean isVehicle() {
        return !passengers.isEmpty();
    }

    public Entity getVehicle() {
        return vehicle;
    }

    public boolean isPassenger() {
        return vehicle != null;
    }

    public Entity getRootVehicle() {
        Entity e = this;
        while (e.vehicle != null) e = e.vehicle;
        return e;
    }

    public Stream<Entity> getSelfAndPassengers() {
        return Stream.concat(Stream.of(this), passengers.stream().flatMap(Entity::getSelfAndPassengers));
    }

    public Stream<Entity> getPassengersAndSelf() {
        return getSelfAndPassengers();
    }

    public Iterable<Entity> getIndirectPassengers() {
        return getSelfAndPassengers().filter(e -> e != this).toList();
    }

    public boolean startRiding(Entity vehicle) {
        return startRiding(vehicle, false, true);
    }

    public boolean startRiding(Entity vehicle, boolean force) {
        return startRiding(vehicle, force, true);
    }

    // Mounting posts EntityMountEvent (cancelled: not mounted).
    public boolean startRiding(Entity vehicle, boolean force, boolean sendEvent) {
        if (vehicle == null || vehicle == this) return false;
        if (!force && !vehicle.canAddPassenger(this)) return false;
        if (sendEvent && mountRefused(vehicle, true)) return false;
        if (this.vehicle != null) stopRiding();
        if (this.vehicle != null) return false; // the old vehicle's dismount was refused
        this.vehicle = vehicle;
        vehicle.addPassenger(this);
        return true;
    }

    public void stopRiding() {
        removeVehicle();
    }

    // Dismounting posts EntityMountEvent too; a cancelled one keeps the rider on while both are still in the world.
    public void removeVehicle() {
        if (vehicle != null) {
            Entity old = vehicle;
            if (mountRefused(old, false) && !isRemoved() && !old.isRemoved()) return;
            vehicle = null;
            old.removePassenger(this);
        }
    }

    private boolean mountRefused(Entity vehicle, boolean mounting) {
        return NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.entity.EntityMountEvent(this, vehicle, level,
                mounting)).isCanceled();
    }

    public void ejectPassengers() {
        for (Entity p : new ArrayList<>(passengers)) p.stopRiding();
    }

    protected void addPassenger(Entity passenger) {
        if (!passengers.contains(passenger)) passengers.add(passenger);
    }

    protected void removePassenger(Entity passenger) {
        passengers.remove(passenger);
    }

    protected boolean canAddPassenger(Entity passenger) {
        return passengers.isEmpty();
    }

    protected void positionRider(Entity passenger, MoveFunction callback) {
        callback.accept(passenger, x, y + bbHeight, z);
    }

    public void positionRider(Entity passenger) {
        positionRider(passenger, Entity::setPos);
    }

    // ---- ticking, sounds, events ----
    public void tick() {
        baseTick();
    }

    public void baseTick() {
        tickCount++;
        if (level instanceof ServerLevel) checkInsideBlocks();
        if (level instanceof ServerLevel server) tickFire(server);
    }

    // On fire, an entity loses a fire tick each tick and takes a point of fire damage each second; a fire-immune one
    // takes none and its fire fades four times as fast. Water puts the fire out.
    private void tickFire(ServerLevel server) {
        if (remainingFireTicks <= 0) return;
        if (isInWater()) {
            clearFire();
        } else if (fireImmune()) {
            remainingFireTicks = Math.max(0, remainingFireTicks - 4);
        } else {
            if (remainingFireTicks % 20 == 0) hurtServer(server, damageSources().onFire(), 1.0F);
            remainingFireTicks--;
        }
    }

    // Every block the entity's box is in (a hair inside its faces, so not the floor stood on) acts on it.
    private void checkInsideBlocks() {
        AABB box = getBoundingBox().deflate(1.0E-5);
        for (BlockPos pos : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX, box.maxY, box.maxZ))) {
            if (!isAlive()) return;
            BlockState state = level.getBlockState(pos);
            if (!state.isAir()) state.entityInside(level, pos, this, InsideBlockEffectApplier.NOOP, true);
        }
    }

    public void playSound(SoundEvent sound, float volume, float pitch) {
    }

    public void playSound(SoundEvent sound) {
    }

    public SoundSource getSoundSource() {
        return null;
    }

    // Sent from where the entity stands, to the level's listeners.
    public void gameEvent(Holder<GameEvent> event, Entity source) {
        if (level != null) level.gameEvent(source, event, position());
    }

    public void gameEvent(Holder<GameEvent> event) {
        gameEvent(event, this);
    }

    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        return spawnAtLocation(level, stack, 0.0F);
    }

    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack, float yOffset) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level, x, y + yOffset, z, stack);
        if (capturedDrops != null) capturedDrops.add(item);
        else level.addFreshEntity(item);
        return item;
    }

    /** The drops being gathered for a death's LivingDropsEvent instead of being added to the level (null: none). */
    public Collection<ItemEntity> captureDrops() {
        return capturedDrops;
    }

    /** Starts (a list) or ends (null) gathering drops; returns the list gathered so far. */
    public Collection<ItemEntity> captureDrops(Collection<ItemEntity> value) {
        Collection<ItemEntity> old = capturedDrops;
        capturedDrops = value;
        return old;
    }

    public ItemEntity spawnAtLocation(ServerLevel level, ItemLike item) {
        return spawnAtLocation(level, new ItemStack(item));
    }

    public Optional<BlockPos> getSleepingPos() {
        return Optional.empty();
    }

    public boolean isFree(double dx, double dy, double dz) {
        return true;
    }

    public Entity teleport(net.minecraft.world.level.portal.TeleportTransition transition) {
        Vec3 pos = transition.position();
        teleportTo(transition.newLevel(), pos.x, pos.y, pos.z, Set.of(), transition.yRot(), transition.xRot(), false);
        return this;
    }

    public void refreshDimensions() {
    }

    public void reapplyPosition() {
    }

    protected void setRot(float yRot, float xRot) {
        setYRot(yRot);
        setXRot(xRot);
    }

    public EntityAttachments getAttachments() {
        return EntityAttachments.EMPTY;
    }

    public BlockState getInBlockState() {
        return null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getName().getString() + ", " + x + ", " + y + ", " + z + "]";
    }

    @FunctionalInterface
    public interface MoveFunction {
        void accept(Entity entity, double x, double y, double z);
    }

    public enum MovementEmission {
        NONE,
        SOUNDS,
        EVENTS,
        ALL;
    }

    public enum RemovalReason {
        KILLED(true, false),
        DISCARDED(true, false),
        UNLOADED_TO_CHUNK(false, true),
        UNLOADED_WITH_PLAYER(false, false),
        CHANGED_DIMENSION(false, false);

        private final boolean destroy;
        private final boolean save;

        RemovalReason(boolean destroy, boolean save) {
            this.destroy = destroy;
            this.save = save;
        }

        public boolean shouldDestroy() {
            return destroy;
        }

        public boolean shouldSave() {
            return save;
        }
    }
}
