// Stand-in for Minecraft's class PoiTypes: the vanilla point-of-interest types, registered as minecraft:<id>.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class PoiTypes {
    public static final ResourceKey<PoiType> ARMORER = register("armorer");
    public static final ResourceKey<PoiType> BUTCHER = register("butcher");
    public static final ResourceKey<PoiType> CARTOGRAPHER = register("cartographer");
    public static final ResourceKey<PoiType> CLERIC = register("cleric");
    public static final ResourceKey<PoiType> FARMER = register("farmer");
    public static final ResourceKey<PoiType> FISHERMAN = register("fisherman");
    public static final ResourceKey<PoiType> FLETCHER = register("fletcher");
    public static final ResourceKey<PoiType> LEATHERWORKER = register("leatherworker");
    public static final ResourceKey<PoiType> LIBRARIAN = register("librarian");
    public static final ResourceKey<PoiType> MASON = register("mason");
    public static final ResourceKey<PoiType> SHEPHERD = register("shepherd");
    public static final ResourceKey<PoiType> TOOLSMITH = register("toolsmith");
    public static final ResourceKey<PoiType> WEAPONSMITH = register("weaponsmith");
    public static final ResourceKey<PoiType> HOME = register("home");
    public static final ResourceKey<PoiType> MEETING = register("meeting");
    public static final ResourceKey<PoiType> BEEHIVE = register("beehive");
    public static final ResourceKey<PoiType> BEE_NEST = register("bee_nest");
    public static final ResourceKey<PoiType> NETHER_PORTAL = register("nether_portal");
    public static final ResourceKey<PoiType> LODESTONE = register("lodestone");
    public static final ResourceKey<PoiType> LIGHTNING_ROD = register("lightning_rod");

    private PoiTypes() {
    }

    private static ResourceKey<PoiType> register(String id) {
        ResourceKey<PoiType> key = ResourceKey.create(Registries.POINT_OF_INTEREST_TYPE, Identifier.withDefaultNamespace(id));
        Registry.register(BuiltInRegistries.POINT_OF_INTEREST_TYPE, key, new PoiType(Set.of(), 1, 1));
        return key;
    }
}
