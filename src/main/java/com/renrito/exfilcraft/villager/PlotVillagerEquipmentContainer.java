package com.renrito.exfilcraft.villager;

import com.renrito.exfilcraft.dimension.PlotResidents;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;

import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * A plot villager's gear as an 8-slot container, read and written straight through to the
 * villager: 0 head, 1 chest, 2 legs, 3 feet, 4 weapon (main hand), 5 offhand, 6 job tool
 * ({@link PlotJobs#SLOT}) and 7 the food she carries into the field.
 */
public class PlotVillagerEquipmentContainer implements Container {

    private static final int SIZE = 8;
    private static final int JOB = 6;
    private static final int FOOD = 7;

    // Container index to equipment slot; the food box has no equipment slot.
    private static final EquipmentSlot[] SLOTS = {
            EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET,
            EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND, PlotJobs.SLOT
    };

    private final PlotVillagerEntity villager;

    public PlotVillagerEquipmentContainer(PlotVillagerEntity villager) {
        this.villager = villager;
    }

    @Override
    public int getContainerSize() {
        return SIZE;
    }

    @Override
    public boolean isEmpty() {
        for (int i = 0; i < SIZE; i++) if (!getItem(i).isEmpty()) return false;
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot < 0 || slot >= SIZE) return ItemStack.EMPTY;
        return slot == FOOD ? villager.getFieldFood() : villager.getItemBySlot(SLOTS[slot]);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack held = getItem(slot);
        if (held.isEmpty() || amount <= 0) return ItemStack.EMPTY;
        ItemStack taken = held.split(amount);
        // Written back so the villager sees the change (and an emptied box becomes EMPTY).
        setItem(slot, held);
        return taken;
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack held = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return held;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < 0 || slot >= SIZE) return;
        ItemStack value = stack == null || stack.isEmpty() ? ItemStack.EMPTY : stack;
        if (slot == FOOD) {
            villager.setFieldFood(value);
            return;
        }
        villager.setItemSlot(SLOTS[slot], value);
        // The job tool decides a resident's job, so a changed tool changes it at once; a
        // non-resident keeps none, as healTraderAi has it.
        if (slot == JOB) PlotJobs.applyJob(villager, PlotResidents.isResident(villager)
                ? PlotJobs.professionFor(villager) : VillagerProfession.NONE);
    }

    @Override
    public void setChanged() {
        // Every write already went to the villager; nothing is buffered here.
    }

    @Override
    public boolean stillValid(Player player) {
        // 64 is 8 blocks squared, as the equipment menu checks.
        return villager.isAlive() && villager.level() == player.level() && villager.distanceToSqr(player) <= 64.0;
    }

    @Override
    public void clearContent() {
        for (int i = 0; i < SIZE; i++) setItem(i, ItemStack.EMPTY);
    }
}
