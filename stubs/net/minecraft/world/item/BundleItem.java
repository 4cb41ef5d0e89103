// Stand-in for Minecraft's class BundleItem: an item that stores other stacks (BUNDLE_CONTENTS).
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.component.BundleContents;

public class BundleItem extends Item {
    public BundleItem(Item.Properties properties) {
        super(properties);
    }

    // The carried bundle clicked onto a slot: a left click takes in what fits of the slot's stack, a right click on
    // an empty slot puts the bundle's last stack there.
    @Override
    public boolean overrideStackedOnOther(ItemStack bundle, Slot slot, ClickAction action, Player player) {
        BundleContents contents = bundle.get(DataComponents.BUNDLE_CONTENTS);
        ItemStack here = slot.getItem();
        if (contents == null) return false;
        BundleContents.Mutable inside = new BundleContents.Mutable(contents);
        if (action == ClickAction.PRIMARY && !here.isEmpty()) {
            inside.tryTransfer(slot, player);
        } else if (action == ClickAction.SECONDARY && here.isEmpty()) {
            ItemStack out = inside.removeOne();
            if (out != null) inside.tryInsert(slot.safeInsert(out));
        } else {
            return false;
        }
        bundle.set(DataComponents.BUNDLE_CONTENTS, inside.toImmutable());
        return true;
    }

    // A stack carried onto the bundle in a slot: a left click puts in what fits of it, a right click with nothing
    // carried takes the bundle's last stack out onto the cursor.
    @Override
    public boolean overrideOtherStackedOnMe(ItemStack bundle, ItemStack other, Slot slot, ClickAction action,
            Player player, SlotAccess carriedItem) {
        BundleContents contents = bundle.get(DataComponents.BUNDLE_CONTENTS);
        if (contents == null || !slot.allowModification(player)) return false;
        BundleContents.Mutable inside = new BundleContents.Mutable(contents);
        if (action == ClickAction.PRIMARY && !other.isEmpty()) {
            inside.tryInsert(other);
        } else if (action == ClickAction.SECONDARY && other.isEmpty()) {
            ItemStack out = inside.removeOne();
            if (out != null) carriedItem.set(out);
        } else {
            return false;
        }
        bundle.set(DataComponents.BUNDLE_CONTENTS, inside.toImmutable());
        slot.setChanged();
        return true;
    }
}
