package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.block.AirDropCrateBlock;
import com.renrito.exfilcraft.block.AirDropCrateBlockEntity;
import com.renrito.exfilcraft.config.ExfilCraftConfig;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

/**
 * Air-Drop Crates can't be broken open. A locked crate can't be mined at all
 * (the break event is cancelled); once unlocked with a key it can be broken —
 * and gives a bit of XP scaled by the crate's tier.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class CrateLockHandler {

    private CrateLockHandler() {}

    @SubscribeEvent
    public static void onBreak(BreakBlockEvent event) {
        // Client levels and other level types are left alone, so the lock only acts on the server.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getState().getBlock() instanceof AirDropCrateBlock)) return;
        // A crate block without its block entity breaks normally with no lock and no XP.
        if (!(level.getBlockEntity(event.getPos()) instanceof AirDropCrateBlockEntity crate)) return;

        Player player = event.getPlayer();

        // Creative players break crates regardless of the lock.
        if (player != null && player.getAbilities().instabuild) return;

        if (!crate.isUnlocked()) {
            // Cancelling leaves the block and its contents in place.
            event.setCanceled(true);
            level.playSound(null, event.getPos(), SoundEvents.CHEST_LOCKED, SoundSource.BLOCKS, 0.7f, 1.0f);
            if (player instanceof ServerPlayer sp) {
                sp.sendSystemMessage(Component.literal(
                        "This crate is locked. Unlock it with a Tier " + crate.keyTier() + " Key first."), true);
            }
            return;
        }

        // Unlocked + about to break → drop a bit of XP, higher tier more.
        int perTier = ExfilCraftConfig.AIR_DROP_CRATE_BREAK_XP.get();
        int tier = crate.keyTier();
        // A config value of zero turns the XP off, and tier 0 gives none. For example, 5 per tier
        // on a tier 3 crate gives 15 XP.
        if (perTier > 0 && tier > 0) {
            ExperienceOrb.award(level, Vec3.atCenterOf(event.getPos()), perTier * tier);
        }
    }
}
