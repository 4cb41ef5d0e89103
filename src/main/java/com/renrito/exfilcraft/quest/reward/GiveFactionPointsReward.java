package com.renrito.exfilcraft.quest.reward;

import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.faction.FactionLeaderBanners;
import com.renrito.exfilcraft.faction.FactionPoints;
import com.renrito.exfilcraft.quest.QuestReward;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Faction-conditional reward: adds {@code count} faction points to the
 *  player's current faction through the standard {@link FactionPoints#add}
 *  call, then refreshes leader banners via {@link FactionLeaderBanners#update}.
 *
 *  Visibility gates on faction membership so players who never picked one
 *  don't see a no-op row. */
public record GiveFactionPointsReward(int count) implements QuestReward {

    public static final MapCodec<GiveFactionPointsReward> MAP_CODEC =
            RecordCodecBuilder.mapCodec(i -> i.group(
                    Codec.INT.fieldOf("count").forGetter(GiveFactionPointsReward::count)
            ).apply(i, GiveFactionPointsReward::new));

    @Override
    public void apply(ServerPlayer player) {
        // Zero or negative counts do nothing, and describe returns an empty string for them.
        if (count <= 0) return;
        Faction f = Faction.byId(ModAttachments.get(player).faction);
        if (f == null) return;
        MinecraftServer server = player.level().getServer();
        // With no server to hand the points to, the reward is skipped.
        if (server == null) return;
        FactionPoints.add(server, f, count, player, "quest");
        // Runs after add so that the banner refresh sees the new total.
        FactionLeaderBanners.update(server);
    }

    @Override
    public String describe() {
        // The empty string for a non-positive count matches apply, which skips such counts.
        return count <= 0 ? "" : count + " faction points";
    }

    @Override
    public boolean visibleTo(ServerPlayer player) {
        return com.renrito.exfilcraft.faction.Faction.byId(
                ModAttachments.get(player).faction) != null;
    }

    @Override
    public MapCodec<? extends QuestReward> codec() {
        return MAP_CODEC;
    }
}
