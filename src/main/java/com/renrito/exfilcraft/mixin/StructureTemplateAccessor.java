/*
 * Mixin accessor interface; other code casts a StructureTemplate to it to reach the template's
 * private list of block palettes.
 */
package com.renrito.exfilcraft.mixin;

import java.util.List;

import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes a loaded {@link StructureTemplate}'s block palettes. */
@Mixin(StructureTemplate.class)
public interface StructureTemplateAccessor {

    /**
     * Mixin generates this getter for the private palettes field.
     */
    @Accessor("palettes")
    List<StructureTemplate.Palette> exfilcraft$getPalettes();
}
