// Stand-in for Minecraft's record DamageResistant: damage types an item entity is immune to.
package net.minecraft.world.item.component;

import net.minecraft.core.HolderSet;
import net.minecraft.world.damagesource.DamageType;

public record DamageResistant(HolderSet<DamageType> types) {
}
