// Stand-in for Minecraft's class BundleItem: an item that stores other stacks (BUNDLE_CONTENTS).
package net.minecraft.world.item;

public class BundleItem extends Item {
    public BundleItem(Item.Properties properties) {
        super(properties);
    }
}
