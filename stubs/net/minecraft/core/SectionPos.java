// Stand-in for Minecraft's class SectionPos: a 16x16x16 section position and block/section conversions.
package net.minecraft.core;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;

/**
 * Minecraft's SectionPos overrides offset to return a SectionPos; this one inherits Vec3i's
 * offset, so shifting a section position gives a plain Vec3i.
 */
public class SectionPos extends Vec3i {
    public SectionPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static SectionPos of(int x, int y, int z) {
        return new SectionPos(x, y, z);
    }

    public static SectionPos of(BlockPos pos) {
        return new SectionPos(blockToSectionCoord(pos.getX()), blockToSectionCoord(pos.getY()), blockToSectionCoord(pos.getZ()));
    }

    public static SectionPos of(Position p) {
        return of(BlockPos.containing(p));
    }

    public static SectionPos of(ChunkPos pos, int y) {
        return new SectionPos(pos.x(), y, pos.z());
    }

    public static SectionPos of(long packed) {
        return new SectionPos(x(packed), y(packed), z(packed));
    }

    public static SectionPos bottomOf(ChunkAccess chunk) {
        ChunkPos pos = chunk.getPos();
        return new SectionPos(pos.x(), blockToSectionCoord(chunk.getMinY()), pos.z());
    }

    public static int blockToSectionCoord(int c) {
        return c >> 4;
    }

    public static int blockToSectionCoord(double c) {
        return (int) Math.floor(c) >> 4;
    }

    public static int sectionRelative(int c) {
        return c & 15;
    }

    public static int sectionToBlockCoord(int s) {
        return s << 4;
    }

    public static int sectionToBlockCoord(int s, int offset) {
        return (s << 4) + offset;
    }

    public static long asLong(int x, int y, int z) {
        return ((x & 0x3FFFFFL) << 42) | ((z & 0x3FFFFFL) << 20) | (y & 0xFFFFFL);
    }

    public static int x(long packed) {
        return (int) (packed >> 42);
    }

    public static int y(long packed) {
        return (int) (packed << 44 >> 44);
    }

    public static int z(long packed) {
        return (int) (packed << 22 >> 42);
    }

    public long asLong() {
        return asLong(getX(), getY(), getZ());
    }

    public int x() {
        return getX();
    }

    public int y() {
        return getY();
    }

    public int z() {
        return getZ();
    }

    public int minBlockX() {
        return getX() << 4;
    }

    public int minBlockY() {
        return getY() << 4;
    }

    public int minBlockZ() {
        return getZ() << 4;
    }

    public int maxBlockX() {
        return (getX() << 4) + 15;
    }

    public int maxBlockY() {
        return (getY() << 4) + 15;
    }

    public int maxBlockZ() {
        return (getZ() << 4) + 15;
    }

    public BlockPos origin() {
        return new BlockPos(minBlockX(), minBlockY(), minBlockZ());
    }

    public BlockPos center() {
        return origin().offset(8, 8, 8);
    }

    public ChunkPos chunk() {
        return new ChunkPos(getX(), getZ());
    }
}
