// Stand-in for Minecraft's record Weapon: what a hit with the item wears it.
package net.minecraft.world.item.component;

public record Weapon(int itemDamagePerAttack) {
}
