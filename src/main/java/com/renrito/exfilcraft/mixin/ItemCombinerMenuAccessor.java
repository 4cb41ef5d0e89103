/*
 * Mixin accessors that give code outside ItemCombinerMenu subclasses read access to its input
 * container, result container and player, by casting a menu to this interface.
 */
package com.renrito.exfilcraft.mixin;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ItemCombinerMenu;
import net.minecraft.world.inventory.ResultContainer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes ItemCombinerMenu's protected input/result containers and player. */
@Mixin(ItemCombinerMenu.class)
public interface ItemCombinerMenuAccessor {
    /**
     * Holds the combining inputs.
     */
    @Accessor("inputSlots")
    Container exfilcraft$inputSlots();

    @Accessor("player")
    Player exfilcraft$player();

    /**
     * Holds the computed output.
     */
    @Accessor("resultSlots")
    ResultContainer exfilcraft$resultSlots();
}
