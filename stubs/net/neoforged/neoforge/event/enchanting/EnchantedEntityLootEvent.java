// Stand-in for NeoForge's class EnchantedEntityLootEvent: the level of an enchantment used for a killed entity's loot (changeable).
package net.neoforged.neoforge.event.enchanting;

import net.minecraft.core.Holder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.enchantment.Enchantment;
import net.neoforged.bus.api.Event;

public class EnchantedEntityLootEvent extends Event {
    private final Entity entity;
    private final DamageSource damageSource;
    private final Holder<Enchantment> enchantment;
    private int enchantmentLevel;

    public EnchantedEntityLootEvent(Entity entity, DamageSource damageSource, Holder<Enchantment> enchantment, int enchantmentLevel) {
        this.entity = entity;
        this.damageSource = damageSource;
        this.enchantment = enchantment;
        this.enchantmentLevel = enchantmentLevel;
    }

    public Entity getEntity() {
        return entity;
    }

    public DamageSource getDamageSource() {
        return damageSource;
    }

    public Holder<Enchantment> getEnchantment() {
        return enchantment;
    }

    public int getEnchantmentLevel() {
        return enchantmentLevel;
    }

    public void setEnchantmentLevel(int enchantmentLevel) {
        this.enchantmentLevel = enchantmentLevel;
    }
}
