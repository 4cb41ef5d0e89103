// Stand-in for Minecraft's class SplashPotionItem: a potion thrown with the use key.
package net.minecraft.world.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion;
import net.minecraft.world.level.Level;

public class SplashPotionItem extends Item {
    public SplashPotionItem(Item.Properties properties) {
        super(properties);
    }

    /** Throws the bottle along the player's view, a little upward, and uses it up. */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level instanceof ServerLevel server) {
            ThrownSplashPotion potion = new ThrownSplashPotion(server, player, stack);
            potion.shootFromRotation(player, player.getXRot(), player.getYRot(), -20.0F, 0.5F, 1.0F);
            server.addFreshEntity(potion);
        }
        stack.consume(1, player);
        return InteractionResult.SUCCESS;
    }
}
