// Stand-in for Minecraft's class VillagerProfession: a villager profession, registered as minecraft:<id>.
package net.minecraft.world.entity.npc.villager;

import java.util.function.Predicate;

import com.google.common.collect.ImmutableSet;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public record VillagerProfession(Component name, Predicate<Holder<PoiType>> heldJobSite,
        Predicate<Holder<PoiType>> acquirableJobSite, ImmutableSet<Item> requestedItems, ImmutableSet<Block> secondaryPoi,
        SoundEvent workSound, Int2ObjectMap<ResourceKey<?>> tradeSetsByLevel) {
    public static final ResourceKey<VillagerProfession> NONE = register("none");
    public static final ResourceKey<VillagerProfession> ARMORER = register("armorer");
    public static final ResourceKey<VillagerProfession> BUTCHER = register("butcher");
    public static final ResourceKey<VillagerProfession> CARTOGRAPHER = register("cartographer");
    public static final ResourceKey<VillagerProfession> CLERIC = register("cleric");
    public static final ResourceKey<VillagerProfession> FARMER = register("farmer");
    public static final ResourceKey<VillagerProfession> FISHERMAN = register("fisherman");
    public static final ResourceKey<VillagerProfession> FLETCHER = register("fletcher");
    public static final ResourceKey<VillagerProfession> LEATHERWORKER = register("leatherworker");
    public static final ResourceKey<VillagerProfession> LIBRARIAN = register("librarian");
    public static final ResourceKey<VillagerProfession> MASON = register("mason");
    public static final ResourceKey<VillagerProfession> NITWIT = register("nitwit");
    public static final ResourceKey<VillagerProfession> SHEPHERD = register("shepherd");
    public static final ResourceKey<VillagerProfession> TOOLSMITH = register("toolsmith");
    public static final ResourceKey<VillagerProfession> WEAPONSMITH = register("weaponsmith");

    public VillagerProfession(Component name) {
        this(name, h -> false, h -> false, ImmutableSet.of(), ImmutableSet.of(), null, new Int2ObjectOpenHashMap<>());
    }

    // A profession's job site is the point of interest of its own name (none for the jobless and the nitwit).
    private static ResourceKey<VillagerProfession> register(String id) {
        ResourceKey<VillagerProfession> key = ResourceKey.create(Registries.VILLAGER_PROFESSION, Identifier.withDefaultNamespace(id));
        ResourceKey<PoiType> site = ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, Identifier.withDefaultNamespace(id));
        Predicate<Holder<PoiType>> jobSite = h -> h.is(site);
        Registry.register(BuiltInRegistries.VILLAGER_PROFESSION, key,
                new VillagerProfession(Component.translatable("entity.minecraft.villager." + id), jobSite, jobSite,
                        ImmutableSet.of(), ImmutableSet.of(), null, new Int2ObjectOpenHashMap<>()));
        return key;
    }
}
