// Stand-in for Minecraft's class PotionItem: a potion drunk with the use key.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.Level;

public class PotionItem extends Item {
    public PotionItem(Item.Properties properties) {
        super(properties);
    }

    // Drunk to the end, its effects go to the drinker (an instant one acts at once) and the empty bottle is left.
    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity entity) {
        if (level instanceof ServerLevel server) {
            for (MobEffectInstance effect : stack.getOrDefault(DataComponents.POTION_CONTENTS, PotionContents.EMPTY).getAllEffects()) {
                MobEffect kind = effect.getEffect().value();
                if (kind.isInstantaneous()) kind.applyInstantaneousEffect(server, entity, entity, entity, effect.getAmplifier(), 1.0);
                else entity.addEffect(new MobEffectInstance(effect));
            }
        }
        ItemStack rest = super.finishUsingItem(stack, level, entity);
        ItemStack bottle = new ItemStack(Items.GLASS_BOTTLE); // the bottle's field comes after the potion's in Items
        if (rest.isEmpty()) return bottle;
        if (entity instanceof Player player && !player.getInventory().add(bottle)) player.drop(bottle, false);
        return rest;
    }
}
