// Stand-in for Minecraft's class Wolf: the vanilla wolf, tamed with bones.
package net.minecraft.world.entity.animal.wolf;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.AnimalTameEvent;

public class Wolf extends TamableAnimal {
    public Wolf(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
    }

    // A bone fed to a wild wolf is eaten (but in creative) and tames it one time in three, unless AnimalTameEvent
    // is cancelled; tamed, it is the player's and sits. Its owner's empty hand tells a tame wolf to sit or stand.
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (!isTame() && held.is(Items.BONE)) {
            if (!(level() instanceof ServerLevel)) return InteractionResult.CONSUME;
            if (!player.hasInfiniteMaterials()) held.shrink(1);
            if (random.nextInt(3) == 0 && !NeoForge.EVENT_BUS.post(new AnimalTameEvent(this, player)).isCanceled()) {
                tame(player);
                getNavigation().stop();
                setTarget(null);
                setOrderedToSit(true);
            }
            return InteractionResult.SUCCESS_SERVER;
        }
        if (isTame() && isOwnedBy(player) && held.isEmpty()) {
            if (level() instanceof ServerLevel) setOrderedToSit(!isOrderedToSit());
            return InteractionResult.SUCCESS_SERVER;
        }
        return super.mobInteract(player, hand);
    }
}
