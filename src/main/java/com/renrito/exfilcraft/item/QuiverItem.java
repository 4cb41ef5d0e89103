package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.registry.ModItemTags;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.BundleItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.item.component.BundleContents;

/**
 * The ammo quiver: a bundle that only accepts stacks in the quiver ammo tag.
 */
public class QuiverItem extends BundleItem {

    public QuiverItem(Item.Properties properties) {
        super(properties);
    }

    /** Whether a stack belongs loose inside a quiver — the ammo tag, and that is all. */
    public static boolean accepts(ItemStack stack) {
        // Membership in the ammo tag is the only test; count and components are not looked at.
        return stack.is(ModItemTags.QUIVER_AMMO);
    }

    // A PRIMARY click that would move a non-ammo stack into the quiver is refused;
    // every other click falls through to the bundle behaviour.
    public boolean overrideStackedOnOther(ItemStack stack, Slot slot, ClickAction action, Player player) {
        // Only a primary click on a slot that holds a non-ammo stack is refused. Clicks on an
        // empty slot and secondary clicks still reach the bundle code.
        if (action == ClickAction.PRIMARY
                && !slot.getItem().isEmpty() && !accepts(slot.getItem())) return false;
        return super.overrideStackedOnOther(stack, slot, action, player);
    }

    public boolean overrideOtherStackedOnMe(ItemStack stack, ItemStack other, Slot slot, ClickAction action, Player player, SlotAccess carriedItem) {
        // Same rule with the roles swapped: here the carried stack is dropped onto the quiver
        // sitting in the slot.
        if (action == ClickAction.PRIMARY
                && !other.isEmpty() && !accepts(other)) return false;
        return super.overrideOtherStackedOnMe(stack, other, slot, action, player, carriedItem);
    }

    /** The first stored stack {@code knocks} accepts, else empty. */
    public static ItemStack firstMatching(ItemStack quiver, Predicate<ItemStack> knocks) {
        BundleContents contents = quiver.get(DataComponents.BUNDLE_CONTENTS);
        if (contents == null) return ItemStack.EMPTY;
        for (ItemStackTemplate template : contents.items()) {
            // The stack is built from the stored template, so ammo is only removed from the quiver
            // through take.
            ItemStack stack = template.create();
            if (knocks.test(stack)) return stack;
        }
        return ItemStack.EMPTY;
    }

    /** Removes {@code count} from the first stored stack matching {@code like}. */
    public static void take(ItemStack quiver, ItemStack like, int count) {
        BundleContents contents = quiver.get(DataComponents.BUNDLE_CONTENTS);
        // A missing bundle component or a non-positive count leaves the quiver untouched.
        if (contents == null || count <= 0) return;
        // The list is copied, and a new component is set below rather than the stored one being
        // edited.
        List<ItemStackTemplate> items = new ArrayList<>(contents.items());
        for (int i = 0; i < items.size(); i++) {
            ItemStackTemplate template = items.get(i);
            // Matching needs the same item and the same components, so arrows with different
            // components are separate entries.
            if (!ItemStack.isSameItemSameComponents(template.create(), like)) continue;
            int left = template.count() - count;
            // If count is larger than the entry, the whole entry is removed and the rest is not
            // taken from later entries. For example, taking 8 from an entry of 5 removes those 5
            // only.
            if (left > 0) items.set(i, new ItemStackTemplate(template.item(), left, template.components()));
            else items.remove(i);
            quiver.set(DataComponents.BUNDLE_CONTENTS, new BundleContents(items));
            // Only the first matching entry is ever changed.
            return;
        }
    }
}
