// Stand-in for NeoForge's class ModFile: a loaded mod's file; its contents are read from the classpath.
package net.neoforged.fml.loading.moddiscovery;

import net.neoforged.fml.jarcontents.JarContents;

public class ModFile {
    private final String modId;
    private final JarContents contents = JarContents.ofClasspath(ModFile.class.getClassLoader());

    public ModFile(String modId) {
        this.modId = modId;
    }

    public String getModId() {
        return modId;
    }

    public JarContents getContents() {
        return contents;
    }
}
