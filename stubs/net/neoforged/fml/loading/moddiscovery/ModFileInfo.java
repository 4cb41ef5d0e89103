// Stand-in for NeoForge's class ModFileInfo: the file description of a loaded mod.
package net.neoforged.fml.loading.moddiscovery;

public class ModFileInfo {
    private final ModFile file;

    public ModFileInfo(String modId) {
        this.file = new ModFile(modId);
    }

    public ModFile getFile() {
        return file;
    }
}
