// Stand-in for Minecraft's class Projectile: an entity fired by an owner that flies by its motion until it hits.
package net.minecraft.world.entity.projectile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

public abstract class Projectile extends Entity {
    public Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    private Entity owner;

    public void setOwner(Entity owner) {
        this.owner = owner;
    }

    public Entity getOwner() {
        return owner;
    }

    public boolean ownedBy(Entity entity) {
        return entity != null && owner != null && owner.getUUID().equals(entity.getUUID());
    }

    public Entity getEffectSource() {
        return owner != null ? owner : this;
    }

    public ItemStack getWeaponItem() {
        return null;
    }

    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        setDeltaMovement(new Vec3(x, y, z).normalize().scale(velocity));
    }

    // Along the view the rotations give (no spread, and the shooter's own motion is not added).
    public void shootFromRotation(Entity shooter, float xRot, float yRot, float zOffset, float velocity, float inaccuracy) {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        shoot(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(Math.toRadians(xRot + zOffset)), Math.cos(yaw) * Math.cos(pitch),
                velocity, inaccuracy);
    }

    protected void onHit(HitResult result) {
        if (result instanceof EntityHitResult entityHit) onHitEntity(entityHit);
        else if (result instanceof BlockHitResult blockHit) onHitBlock(blockHit);
    }

    protected void onHitEntity(EntityHitResult result) {
    }

    protected void onHitBlock(BlockHitResult result) {
        BlockState state = level().getBlockState(result.getBlockPos());
        state.onProjectileHit(level(), state, result, this);
    }

    private boolean shotHeard;

    /** On the server, after the base tick, a step of flight; its first tick is heard as its owner's shot. */
    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide() && !shotHeard) {
            shotHeard = true;
            gameEvent(net.minecraft.world.level.gameevent.GameEvent.PROJECTILE_SHOOT, owner);
        }
        if (!level().isClientSide() && !isRemoved()) fly();
    }

    // Moves by the motion. The nearer of the first entity it may hit (one it is not already inside) and the first
    // block that stops movement is its hit: ProjectileImpactEvent (cancelled: it flies on), then onHit, where it
    // stops for this tick. Then its kind's gravity bends the motion.
    private void fly() {
        Vec3 from = position(), motion = getDeltaMovement(), to = from.add(motion);
        HitResult hit = noPhysics ? null : firstBlock(from, to);
        EntityHitResult struck = ProjectileUtil.getEntityHitResult(level(), this, from, hit != null ? hit.getLocation() : to,
                getBoundingBox().expandTowards(motion).inflate(1.0), e -> e.isPickable() && !e.isSpectator()
                        && canHitEntity(e) && !e.getBoundingBox().inflate(HIT_MARGIN + 1.0E-6).contains(from), HIT_MARGIN);
        if (struck != null) hit = new EntityHitResult(struck.getEntity(),
                struck.getEntity().getBoundingBox().inflate(HIT_MARGIN).clip(from, to).orElse(from));
        if (hit != null && !NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hit)).isCanceled()) {
            setPos(hit.getLocation());
            onHit(hit);
            return;
        }
        setPos(to);
        if (!isNoGravity()) setDeltaMovement(getDeltaMovement().add(0.0, -getDefaultGravity(), 0.0));
        if (getY() < level().getMinY() - 64) discard();
    }

    private static final float HIT_MARGIN = 0.3F;

    // The first block on the segment that stops movement (every such block a full cube), hit where the segment
    // enters it, on the face it enters by.
    private BlockHitResult firstBlock(Vec3 from, Vec3 to) {
        double length = from.distanceTo(to);
        BlockPos last = null;
        for (double d = 0; d <= length + 0.05; d += 0.05) {
            BlockPos pos = BlockPos.containing(length == 0 ? from : from.lerp(to, Math.min(1.0, d / length)));
            if (pos.equals(last)) continue;
            last = pos;
            if (!level().getBlockState(pos).blocksMotion()) continue;
            Vec3 at = new AABB(pos).clip(from, to).orElse(from);
            Vec3 c = Vec3.atCenterOf(pos);
            return new BlockHitResult(at, Direction.getNearest(at.x - c.x, at.y - c.y, at.z - c.z), pos, false);
        }
        return null;
    }

    protected boolean canHitEntity(Entity entity) {
        return entity != owner;
    }

    public boolean deflect(ProjectileDeflection deflection, Entity deflector, EntityReference<Entity> newOwner,
            boolean byAttack) {
        return true;
    }

    protected double getDefaultGravity() {
        return 0.0;
    }

    public static <T extends Projectile> T spawnProjectileUsingShoot(ProjectileFactory<T> factory, ServerLevel level,
            ItemStack stack, LivingEntity shooter, double x, double y, double z, float velocity, float inaccuracy) {
        T projectile = factory.create(level, shooter, stack);
        projectile.shoot(x, y, z, velocity, inaccuracy);
        level.addFreshEntity(projectile);
        return projectile;
    }

    public static <T extends Projectile> T spawnProjectileUsingShoot(T projectile, ServerLevel level, ItemStack stack,
            double x, double y, double z, float velocity, float inaccuracy) {
        projectile.shoot(x, y, z, velocity, inaccuracy);
        level.addFreshEntity(projectile);
        return projectile;
    }

    public static <T extends Projectile> T spawnProjectile(T projectile, ServerLevel level, ItemStack stack) {
        level.addFreshEntity(projectile);
        return projectile;
    }

    @FunctionalInterface
    public interface ProjectileFactory<T extends Projectile> {
        T create(ServerLevel level, LivingEntity shooter, ItemStack stack);
    }
}
