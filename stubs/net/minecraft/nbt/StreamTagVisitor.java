// Stand-in for Minecraft's interface StreamTagVisitor: visits NBT as it is read, and may stop early.
package net.minecraft.nbt;

public interface StreamTagVisitor {
    ValueResult visitEnd();

    ValueResult visit(String value);

    ValueResult visit(byte value);

    ValueResult visit(short value);

    ValueResult visit(int value);

    ValueResult visit(long value);

    ValueResult visit(float value);

    ValueResult visit(double value);

    ValueResult visit(byte[] value);

    ValueResult visit(int[] value);

    ValueResult visit(long[] value);

    ValueResult visitList(TagType<?> elementType, int size);

    EntryResult visitEntry(TagType<?> type);

    EntryResult visitEntry(TagType<?> type, String id);

    EntryResult visitElement(TagType<?> type, int index);

    ValueResult visitContainerEnd();

    ValueResult visitRootEntry(TagType<?> type);

    enum ValueResult {
        CONTINUE,
        BREAK,
        HALT
    }

    enum EntryResult {
        ENTER,
        SKIP,
        BREAK,
        HALT
    }
}
