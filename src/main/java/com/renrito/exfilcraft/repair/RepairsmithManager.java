/*
 * Tags a villager in his persistent data as the Repairsmith and dresses him as a level-2
 * weaponsmith with a hidden custom name, and isRepairsmith reads that same tag back. When a player
 * talks to him, he turns toward the player and stops walking, and a yes sound plays. The
 * first-talk reward is then granted, and the rescue discount is handed to a newly built
 * RepairsmithMenu before the lobby talk starts.
 */
package com.renrito.exfilcraft.repair;

import com.renrito.exfilcraft.dimension.TraderController;
import com.renrito.exfilcraft.lobby.LobbyTalk;
import com.renrito.exfilcraft.lobby.MissingMerchant;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.entity.npc.villager.VillagerProfession;

/**
 * The Repairsmith villager: marks and dresses him, and opens his repair menu when a
 * player talks to him.
 */
public final class RepairsmithManager {

    /**
     * Persistent-data key: dressAsRepairsmith writes it and isRepairsmith reads it, so a villager
     * that was never dressed reads as false.
     */
    private static final String TAG = "exfilcraft:repairsmith";

    private RepairsmithManager() {}

    public static final Component NAME = Component.literal("Repairsmith");

    public static boolean isRepairsmith(Villager v) {
        return v.getPersistentData().getBooleanOr(TAG, false);
    }

    /** Dress a villager as the Repairsmith. Idempotent. */
    public static void dressAsRepairsmith(Villager v) {
        v.getPersistentData().putBoolean(TAG, true);
        // Keeps the villager's own type and sets only profession and level, so calling this again
        // leaves him as he was.
        v.setVillagerData(
                new VillagerData(v.getVillagerData().type(),
                        BuiltInRegistries.VILLAGER_PROFESSION.getOrThrow(VillagerProfession.WEAPONSMITH), 2));
        v.setCustomName(NAME);
        v.setCustomNameVisible(false);
    }

    public static void onInteract(ServerPlayer player, Villager v) {
        TraderController.faceToward(v, player.getX(), player.getZ());
        v.getNavigation().stop();
        player.level().playSound(null, v.getX(), v.getY(), v.getZ(),
                SoundEvents.VILLAGER_YES, SoundSource.NEUTRAL, 1.0f, v.getVoicePitch());
        MissingMerchant.grantRewardIfFirstTalk(player, v);
        // The discount is scaled by 100 and rounded, so 0.25 becomes 25 percent; setDiscountPct
        // clamps the result to 0-100.
        int pct = (int) Math.round(MissingMerchant.rescueDiscountFor(player, v) * 100);
        player.openMenu(new SimpleMenuProvider((id, inv, p) -> {
            var menu = new RepairsmithMenu(id, inv);
            menu.setDiscountPct(pct);   // the rescue discount lowers his prices
            return menu;
        }, NAME));
        // Start the talk once the menu is open.
        LobbyTalk.startTalking(player.getUUID(), v.getUUID());
    }
}
