// Stand-in for Minecraft's record SpawnData: what a spawner spawns, with its rules and equipment.
package net.minecraft.world.level;

import java.util.Optional;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EquipmentTable;

public record SpawnData(CompoundTag entityToSpawn, Optional<CustomSpawnRules> customSpawnRules, Optional<EquipmentTable> equipment) {
    public SpawnData() {
        this(new CompoundTag(), Optional.empty(), Optional.empty());
    }

    public record CustomSpawnRules(int maxBlockLight, int maxSkyLight) {
    }
}
