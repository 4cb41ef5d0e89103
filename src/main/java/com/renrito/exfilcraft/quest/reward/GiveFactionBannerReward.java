package com.renrito.exfilcraft.quest.reward;

import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.faction.FactionBanners;
import com.renrito.exfilcraft.quest.QuestReward;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.mojang.serialization.MapCodec;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Faction-conditional reward: hand the player a copy of their faction's
 *  banner. No-op (silently) for players with no faction. */
public record GiveFactionBannerReward() implements QuestReward {

    /**
     * The record has no fields, so every encoded form decodes to the same value.
     */
    public static final MapCodec<GiveFactionBannerReward> MAP_CODEC =
            MapCodec.unit(GiveFactionBannerReward::new);

    @Override
    public void apply(ServerPlayer player) {
        // Null covers both a player with no faction and an id that no faction matches; in either
        // case nothing is given.
        Faction f = Faction.byId(ModAttachments.get(player).faction);
        if (f == null) return;
        ItemStack banner = FactionBanners.create(f, player.level().registryAccess());
        // If no banner can be built, the reward quietly gives nothing.
        if (banner == null || banner.isEmpty()) return;
        if (!player.getInventory().add(banner)) player.drop(banner, false);
    }

    @Override
    public String describe() {
        return "your faction banner";
    }

    @Override
    public boolean visibleTo(ServerPlayer player) {
        // Hide the row for players who haven't picked a faction yet —
        // the reward would no-op anyway, so don't advertise it.
        return com.renrito.exfilcraft.faction.Faction.byId(
                ModAttachments.get(player).faction) != null;
    }

    @Override
    public MapCodec<? extends QuestReward> codec() {
        return MAP_CODEC;
    }
}
