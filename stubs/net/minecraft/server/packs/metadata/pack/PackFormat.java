// Stand-in for Minecraft's record PackFormat: a pack format version (major.minor).
package net.minecraft.server.packs.metadata.pack;

public record PackFormat(int major, int minor) implements Comparable<PackFormat> {
    public static PackFormat of(int major) {
        return new PackFormat(major, 0);
    }

    @Override
    public int compareTo(PackFormat o) {
        return major != o.major ? Integer.compare(major, o.major) : Integer.compare(minor, o.minor);
    }

    @Override
    public String toString() {
        return major + "." + minor;
    }
}
