// Stand-in for Minecraft's record VillagerData: a villager's type, profession and level.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public record VillagerData(Holder<VillagerType> type, Holder<VillagerProfession> profession, int level) {
    // A plains villager with no profession, level 1.
    public static VillagerData createDefault() {
        return new VillagerData(BuiltInRegistries.VILLAGER_TYPE.getOrThrow(VillagerType.PLAINS),
                BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(VillagerProfession.NONE), 1);
    }

    public VillagerData withType(Holder<VillagerType> type) {
        return new VillagerData(type, profession, level);
    }

    /**
     * The registries argument is ignored and the key is looked up in the built-in registry, not in
     * the registries passed as Minecraft does.
     */
    public VillagerData withType(RegistryAccess registries, ResourceKey<VillagerType> type) {
        return withType(BuiltInRegistries.VILLAGER_TYPE.getOrThrow(type));
    }

    public VillagerData withProfession(Holder<VillagerProfession> profession) {
        return new VillagerData(type, profession, level);
    }

    public VillagerData withProfession(RegistryAccess registries, ResourceKey<VillagerProfession> profession) {
        return withProfession(BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(profession));
    }

    public VillagerData withLevel(int level) {
        return new VillagerData(type, profession, level);
    }
}
