package com.renrito.exfilcraft.registry;

import com.renrito.exfilcraft.dimension.FixedCellPlacement;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacementType;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Structure placement types. A structure set holding one of these placements can only be encoded
 * once its type is registered.
 */
public final class ModStructurePlacements {
    private ModStructurePlacements() {}

    public static final DeferredRegister<StructurePlacementType<?>> STRUCTURE_PLACEMENTS =
            DeferredRegister.create(Registries.STRUCTURE_PLACEMENT, "exfilcraft");

    /** The deep dark's cell-grid placement. */
    public static final Supplier<StructurePlacementType<FixedCellPlacement>> FIXED_CELL =
            STRUCTURE_PLACEMENTS.register("fixed_cell", () -> FixedCellPlacement.TYPE);
}
