// Stand-in for Minecraft's class ReloadableServerRegistries: loot tables and other reloadable registries.
package net.minecraft.server;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public final class ReloadableServerRegistries {
    private ReloadableServerRegistries() {
    }

    public static class Holder {
        private final RegistryAccess registries;

        public Holder(RegistryAccess registries) {
            this.registries = registries;
        }

        public HolderLookup.Provider lookup() {
            return registries;
        }

        // The registered table, or the empty table for unknown keys.
        public LootTable getLootTable(ResourceKey<LootTable> key) {
            Registry<LootTable> tables = registries.lookupOrThrow(Registries.LOOT_TABLE);
            LootTable table = tables.getValue(key);
            return table != null ? table : LootTable.EMPTY;
        }
    }
}
