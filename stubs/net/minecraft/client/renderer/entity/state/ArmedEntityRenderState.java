// Stand-in for Minecraft's class ArmedEntityRenderState: a living entity holding items in its hands and wearing equipment.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

public class ArmedEntityRenderState extends LivingEntityRenderState {
    public HumanoidArm mainArm = HumanoidArm.RIGHT;
    public final ItemStackRenderState rightHandItemState = new ItemStackRenderState();
    public final ItemStackRenderState leftHandItemState = new ItemStackRenderState();
    public ItemStack rightHandItemStack = ItemStack.EMPTY;
    public ItemStack leftHandItemStack = ItemStack.EMPTY;
    public ItemStack headEquipment = ItemStack.EMPTY;
    public ItemStack chestEquipment = ItemStack.EMPTY;
    public ItemStack legsEquipment = ItemStack.EMPTY;
    public ItemStack feetEquipment = ItemStack.EMPTY;

    public ItemStackRenderState getMainHandItemState() {
        return mainArm == HumanoidArm.RIGHT ? rightHandItemState : leftHandItemState;
    }

    public ItemStack getMainHandItemStack() {
        return mainArm == HumanoidArm.RIGHT ? rightHandItemStack : leftHandItemStack;
    }
}
