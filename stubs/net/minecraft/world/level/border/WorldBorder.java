// Stand-in for Minecraft's class WorldBorder: the border's centre, size and settings, stored as set.
package net.minecraft.world.level.border;

import com.renrito.exfilcraft.raid.PassableBorder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class WorldBorder
        // the mod's mixin interface, applied by hand: the stand-in host applies no mixins
        implements PassableBorder {
    public static final double MAX_SIZE = 5.9999968E7;

    private double centerX;
    private double centerZ;
    private double size = MAX_SIZE;
    private double damagePerBlock = 0.2;
    private double safeZone = 5.0;
    private int warningTime = 15;
    private int warningBlocks = 5;
    private int absoluteMaxSize = 29_999_984;

    public double getCenterX() {
        return centerX;
    }

    public double getCenterZ() {
        return centerZ;
    }

    public void setCenter(double x, double z) {
        this.centerX = x;
        this.centerZ = z;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public void lerpSizeBetween(double from, double to, long millis) {
        this.size = to;
    }

    public void lerpSizeBetween(double from, double to, long ticks, long gameTime) {
        this.size = to;
    }

    public double getLerpTarget() {
        return size;
    }

    public double getMinX() {
        return Math.max(centerX - size / 2.0, -absoluteMaxSize);
    }

    public double getMaxX() {
        return Math.min(centerX + size / 2.0, absoluteMaxSize);
    }

    public double getMinZ() {
        return Math.max(centerZ - size / 2.0, -absoluteMaxSize);
    }

    public double getMaxZ() {
        return Math.min(centerZ + size / 2.0, absoluteMaxSize);
    }

    public double getDamagePerBlock() {
        return damagePerBlock;
    }

    public void setDamagePerBlock(double damage) {
        this.damagePerBlock = damage;
    }

    public double getSafeZone() {
        return safeZone;
    }

    public void setSafeZone(double safeZone) {
        this.safeZone = safeZone;
    }

    public int getWarningTime() {
        return warningTime;
    }

    public void setWarningTime(int ticks) {
        this.warningTime = ticks;
    }

    public int getWarningBlocks() {
        return warningBlocks;
    }

    public void setWarningBlocks(int blocks) {
        this.warningBlocks = blocks;
    }

    public int getAbsoluteMaxSize() {
        return absoluteMaxSize;
    }

    public void setAbsoluteMaxSize(int size) {
        this.absoluteMaxSize = size;
    }

    public boolean isWithinBounds(double x, double z) {
        return x >= getMinX() && x < getMaxX() && z >= getMinZ() && z < getMaxZ();
    }

    public boolean isWithinBounds(BlockPos pos) {
        return isWithinBounds(pos.getX(), pos.getZ());
    }

    public boolean isWithinBounds(AABB box) {
        return box.maxX > getMinX() && box.minX < getMaxX() && box.maxZ > getMinZ() && box.minZ < getMaxZ();
    }

    public double getDistanceToBorder(double x, double z) {
        double dx = Math.min(x - getMinX(), getMaxX() - x);
        double dz = Math.min(z - getMinZ(), getMaxZ() - z);
        return Math.min(dx, dz);
    }

    public double getDistanceToBorder(Entity entity) {
        return getDistanceToBorder(entity.getX(), entity.getZ());
    }

    public BlockPos clampToBounds(BlockPos pos) {
        return BlockPos.containing(clamp(pos.getX(), getMinX(), getMaxX() - 1.0), pos.getY(), clamp(pos.getZ(), getMinZ(), getMaxZ() - 1.0));
    }

    private static double clamp(double v, double lo, double hi) {
        return v < lo ? lo : Math.min(v, hi);
    }

    public VoxelShape getCollisionShape() {
        return Shapes.empty();
    }

    public boolean isInsideCloseToBorder(Entity source, AABB boundingBox) {
        return false;
    }

    private boolean passable;

    @Override
    public void exfilcraft$setPassable(boolean passable) {
        this.passable = passable;
    }

    @Override
    public boolean exfilcraft$isPassable() {
        return passable;
    }
}
