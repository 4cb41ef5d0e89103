// Stand-in for Minecraft's class Sheep: the vanilla sheep.
package net.minecraft.world.entity.animal.sheep;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public class Sheep extends Animal {
    public Sheep(EntityType<? extends Sheep> type, Level level) {
        super(type, level);
    }

    private boolean sheared;

    public boolean isSheared() {
        return sheared;
    }

    public void setSheared(boolean sheared) {
        this.sheared = sheared;
    }

    public boolean readyForShearing() {
        return isAlive() && !isSheared() && !isBaby();
    }

    // Shears on a sheep ready for it shear it on the server, and wear by one.
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (!held.is(Items.SHEARS)) return super.mobInteract(player, hand);
        if (!(level() instanceof ServerLevel server) || !readyForShearing()) return InteractionResult.CONSUME;
        shear(server, SoundSource.PLAYERS, held);
        held.hurtAndBreak(1, player, hand);
        return InteractionResult.SUCCESS_SERVER;
    }

    // Marks the sheep sheared; no wool drops and no sound in the stand-in.
    public void shear(ServerLevel level, SoundSource source, ItemStack shears) {
        setSheared(true);
    }
}
