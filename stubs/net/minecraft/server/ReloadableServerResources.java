// Stand-in for Minecraft's class ReloadableServerResources: the server's reloadable data (registries view).
package net.minecraft.server;

import net.minecraft.core.HolderLookup;

public class ReloadableServerResources {
    private final HolderLookup.Provider registryLookup;

    public ReloadableServerResources(HolderLookup.Provider registryLookup) {
        this.registryLookup = registryLookup;
    }

    public HolderLookup.Provider getRegistryLookup() {
        return registryLookup;
    }
}
