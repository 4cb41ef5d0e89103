// Stand-in for Minecraft's class PoiTypes: the vanilla point-of-interest types, registered as minecraft:<id>.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Arrays;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;

public class PoiTypes {
    public static final ResourceKey<PoiType> ARMORER = register("armorer");
    public static final ResourceKey<PoiType> BUTCHER = register("butcher", Blocks.SMOKER);
    public static final ResourceKey<PoiType> CARTOGRAPHER = register("cartographer", Blocks.CARTOGRAPHY_TABLE);
    public static final ResourceKey<PoiType> CLERIC = register("cleric");
    public static final ResourceKey<PoiType> FARMER = register("farmer", Blocks.COMPOSTER);
    public static final ResourceKey<PoiType> FISHERMAN = register("fisherman");
    public static final ResourceKey<PoiType> FLETCHER = register("fletcher");
    public static final ResourceKey<PoiType> LEATHERWORKER = register("leatherworker");
    public static final ResourceKey<PoiType> LIBRARIAN = register("librarian");
    public static final ResourceKey<PoiType> MASON = register("mason", Blocks.STONECUTTER);
    public static final ResourceKey<PoiType> SHEPHERD = register("shepherd", Blocks.LOOM);
    public static final ResourceKey<PoiType> TOOLSMITH = register("toolsmith", Blocks.SMITHING_TABLE);
    public static final ResourceKey<PoiType> WEAPONSMITH = register("weaponsmith");
    public static final ResourceKey<PoiType> HOME = register("home", bedHeads());
    public static final ResourceKey<PoiType> MEETING = register("meeting", Blocks.BELL);
    public static final ResourceKey<PoiType> BEEHIVE = register("beehive");
    public static final ResourceKey<PoiType> BEE_NEST = register("bee_nest");
    public static final ResourceKey<PoiType> NETHER_PORTAL = register("nether_portal");
    public static final ResourceKey<PoiType> LODESTONE = register("lodestone");
    public static final ResourceKey<PoiType> LIGHTNING_ROD = register("lightning_rod");

    private PoiTypes() {
    }

    // A job site is every state of its workstation block (only those the mod's jobs look for are filled in).
    private static ResourceKey<PoiType> register(String id, Block... blocks) {
        return register(id, Arrays.stream(blocks).flatMap(b -> b.getStateDefinition().getPossibleStates().stream())
                .collect(Collectors.toSet()));
    }

    private static ResourceKey<PoiType> register(String id, Set<BlockState> states) {
        ResourceKey<PoiType> key = ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, Identifier.withDefaultNamespace(id));
        // A bell's meeting point takes 32 villagers; every other point one.
        Registry.register(BuiltInRegistries.POINT_OF_INTEREST_TYPE, key, new PoiType(Set.copyOf(states),
                id.equals("meeting") ? 32 : 1, 1));
        return key;
    }

    // A home is the head half of any vanilla bed (Blocks, loaded by the job sites above, has registered them).
    private static Set<BlockState> bedHeads() {
        return BuiltInRegistries.BLOCK.stream()
                .filter(b -> b instanceof BedBlock && BuiltInRegistries.BLOCK.getKey(b).getNamespace().equals("minecraft"))
                .flatMap(b -> b.getStateDefinition().getPossibleStates().stream())
                .filter(s -> s.getValue(BedBlock.PART) == BedPart.HEAD)
                .collect(Collectors.toSet());
    }

    /** The point-of-interest type whose block states include this one, if any (the mod's own types included). */
    public static Optional<Holder<PoiType>> forState(BlockState state) {
        return BuiltInRegistries.POINT_OF_INTEREST_TYPE.listElements().filter(h -> h.value().is(state)).findFirst()
                .map(h -> h);
    }
}
