// Stand-in for Minecraft's class EndCrystalItem: the end crystal item.
package net.minecraft.world.item;

public class EndCrystalItem extends Item {
    public EndCrystalItem(Item.Properties properties) {
        super(properties);
    }
}
