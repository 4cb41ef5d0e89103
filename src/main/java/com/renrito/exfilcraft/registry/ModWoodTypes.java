/*
 * Creates one BlockSetType and one WoodType for each wood family when the class initializes, both
 * named "exfilcraft:<family>". Each WoodType is built on its family's set type. The two lookup
 * methods return these instances by bare family name and fail loudly on an unknown name.
 */
package com.renrito.exfilcraft.registry;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.WoodType;

/**
 * BlockSetType and WoodType per wood family, registered under the exfilcraft namespace,
 * so the family's signs, doors and other wood blocks get their own set and wood type.
 */
public final class ModWoodTypes {
    private ModWoodTypes() {
    }

    /**
     * These bare names are the lookup keys for setType and woodType. Each one is also prefixed
     * with the namespace to form the registered type name.
     */
    private static final String[] FAMILIES = {
            "dragon_tree", "helix_tree", "lacugrove", "pythadendron", "lucernia", "tenanea",
            "umbrella_tree", "mossy_glowshroom", "jellyshroom", "end_lotus", "blackwood",
            "brimwood", "cobalt", "joshua", "magnolia", "maple", "palm",
            "pine", "redwood", "willow", "wisteria", "larch", "dead",
            "eucalyptus", "ashen", "silver_birch", "small_oak", "baobab", "cypress", "kapok", "socotra", "rotten"
    };

    /**
     * LinkedHashMap keeps registration order equal to the array order. Keys are stored without the
     * namespace prefix.
     */
    private static final Map<String, BlockSetType> SET_TYPES = new LinkedHashMap<>();
    private static final Map<String, WoodType> WOOD_TYPES = new LinkedHashMap<>();

    static {
        // Runs once, on first use of the class. The set type is registered before the wood type
        // because the wood type is constructed with that set.
        for (String family : FAMILIES) {
            String key = "exfilcraft:" + family;
            BlockSetType set = BlockSetType.register(new BlockSetType(key));
            SET_TYPES.put(family, set);
            WOOD_TYPES.put(family, WoodType.register(new WoodType(key, set)));
        }
    }

    /**
     * An unknown family, such as "oak" or a namespaced "exfilcraft:maple", throws an
     * IllegalArgumentException rather than returning null.
     */
    public static BlockSetType setType(String family) {
        BlockSetType type = SET_TYPES.get(family);
        if (type == null) {
            throw new IllegalArgumentException("No BlockSetType for End wood family: " + family);
        }
        return type;
    }

    /**
     * Behaves like setType, and the WoodType it returns shares that same family's BlockSetType.
     */
    public static WoodType woodType(String family) {
        WoodType type = WOOD_TYPES.get(family);
        if (type == null) {
            throw new IllegalArgumentException("No WoodType for End wood family: " + family);
        }
        return type;
    }
}
