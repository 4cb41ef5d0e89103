// Stand-in for Minecraft's class NbtAccounter: a byte quota for reading NBT (not enforced here).
package net.minecraft.nbt;

public class NbtAccounter {
    private final long quota;
    private final int maxDepth;

    public NbtAccounter(long quota, int maxDepth) {
        this.quota = quota;
        this.maxDepth = maxDepth;
    }

    public static NbtAccounter create(long quota) {
        return new NbtAccounter(quota, Tag.MAX_DEPTH);
    }

    public static NbtAccounter unlimitedHeap() {
        return new NbtAccounter(Long.MAX_VALUE, Tag.MAX_DEPTH);
    }

    public long getQuota() {
        return quota;
    }

    public int getMaxDepth() {
        return maxDepth;
    }
}
