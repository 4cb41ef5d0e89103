// Stand-in for Minecraft's class ZombieVillager: the vanilla zombie villager, which a golden apple cures.
package net.minecraft.world.entity.monster.zombie;

import com.renrito.exfilcraft.mixin.ZombieVillagerConversionAccessor;
import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ConversionParams;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingConversionEvent;

public class ZombieVillager extends Zombie
        // the mod's accessor mixin, applied by hand: the stand-in host applies no mixins
        implements ZombieVillagerConversionAccessor {
    public ZombieVillager(EntityType<? extends ZombieVillager> type, Level level) {
        super(type, level);
    }

    // Who started the cure, and the ticks left until it converts (0: not curing).
    private UUID conversionStarter;
    private int villagerConversionTime;

    public boolean isConverting() {
        return villagerConversionTime > 0;
    }

    // A golden apple given while it is weakened starts the cure (one apple used up).
    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (!held.is(Items.GOLDEN_APPLE) || !hasEffect(MobEffects.WEAKNESS) || isConverting()) {
            return super.mobInteract(player, hand);
        }
        if (!level().isClientSide()) {
            held.consume(1, player);
            startConverting(player.getUUID(), 3600 + getRandom().nextInt(2401));
        }
        return InteractionResult.SUCCESS_SERVER;
    }

    public void startConverting(@org.jetbrains.annotations.Nullable UUID starter, int villagerConversionTime) {
        this.conversionStarter = starter;
        this.villagerConversionTime = villagerConversionTime;
        removeEffect(MobEffects.WEAKNESS);
    }

    // The cure counts down on the server; at its end it converts.
    @Override
    public void tick() {
        super.tick();
        if (level() instanceof ServerLevel && isAlive() && isConverting() && --villagerConversionTime == 0) {
            finishConversion();
        }
    }

    // LivingConversionEvent.Pre may keep it a zombie villager; else it becomes a villager, then Post.
    private void finishConversion() {
        if (NeoForge.EVENT_BUS.post(new LivingConversionEvent.Pre(this, EntityTypes.VILLAGER)).isCanceled()) return;
        Villager villager = convertTo(EntityTypes.VILLAGER, ConversionParams.single(this, false, false), v -> { });
        if (villager != null) NeoForge.EVENT_BUS.post(new LivingConversionEvent.Post(this, villager));
    }

    @Override
    public UUID exfilcraft$getConversionStarter() {
        return conversionStarter;
    }
}
