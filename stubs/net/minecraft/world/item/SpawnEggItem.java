// Stand-in for Minecraft's class SpawnEggItem: an egg that spawns an entity type.
package net.minecraft.world.item;

public class SpawnEggItem extends Item {
    public SpawnEggItem(Item.Properties properties) {
        super(properties);
    }
}
