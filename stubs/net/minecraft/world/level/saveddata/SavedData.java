// Stand-in for Minecraft's class SavedData: data a level's storage keeps, with a dirty flag.
package net.minecraft.world.level.saveddata;

public abstract class SavedData {
    private boolean dirty;

    public void setDirty() {
        setDirty(true);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    /** What a saved data type is built with when it is made or loaded. */
    public record Context(net.minecraft.server.level.ServerLevel level, long worldSeed) {
    }
}
