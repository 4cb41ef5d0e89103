/*
 * Mixin accessor that exposes a JigsawStructure's generation settings for reading. Code casts a
 * JigsawStructure to this interface and calls these getters, which are generated from the named
 * private fields.
 */
package com.renrito.exfilcraft.mixin;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.heightproviders.HeightProvider;
import net.minecraft.world.level.levelgen.structure.pools.DimensionPadding;
import net.minecraft.world.level.levelgen.structure.pools.StructureTemplatePool;
import net.minecraft.world.level.levelgen.structure.pools.alias.PoolAliasBinding;
import net.minecraft.world.level.levelgen.structure.structures.JigsawStructure;
import net.minecraft.world.level.levelgen.structure.templatesystem.LiquidSettings;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Read access to the private fields of a {@link JigsawStructure}. */
@Mixin(JigsawStructure.class)
public interface JigsawStructureAccessor {
    /**
     * The template pool the structure's generation starts from.
     */
    @Accessor("startPool") Holder<StructureTemplatePool> exfilcraft$startPool();
    /**
     * Optional, so callers must handle the case where no start jigsaw name is set.
     */
    @Accessor("startJigsawName") Optional<Identifier> exfilcraft$startJigsawName();
    /**
     * The provider of the structure's start height.
     */
    @Accessor("startHeight") HeightProvider exfilcraft$startHeight();
    @Accessor("useExpansionHack") boolean exfilcraft$useExpansionHack();
    /**
     * Optional, so callers must handle the case where no heightmap type is set.
     */
    @Accessor("projectStartToHeightmap") Optional<Heightmap.Types> exfilcraft$projectStartToHeightmap();
    /**
     * The structure's pool alias bindings, returned as the field's own list.
     */
    @Accessor("poolAliases") List<PoolAliasBinding> exfilcraft$poolAliases();
    @Accessor("dimensionPadding") DimensionPadding exfilcraft$dimensionPadding();
    /**
     * The structure's liquid settings, returned as the field holds them.
     */
    @Accessor("liquidSettings") LiquidSettings exfilcraft$liquidSettings();
}
