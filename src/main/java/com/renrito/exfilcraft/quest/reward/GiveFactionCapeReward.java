/*
 * Quest reward that looks up the player's faction at apply time, gives them the cape item for that
 * faction and the configured tier, and copies the faction id into the player's cape-slot
 * attachment when it differs. Players with no faction, or a faction and tier with no cape item,
 * get nothing. visibleTo() uses the same faction lookup so that such players do not see the reward
 * row.
 */
package com.renrito.exfilcraft.quest.reward;

import com.renrito.exfilcraft.data.CapeSlotData;
import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.quest.QuestReward;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModItems;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Faction-bound cape reward. Resolves the player's faction at apply-time and
 *  hands them the matching {@link ModItems#capeFor(Faction, int)} item. Also
 *  sets the {@code factionId} on the player's CapeSlotData if it differs.
 *
 *  No-op for players with no faction. */
public record GiveFactionCapeReward(int tier) implements QuestReward {

    /**
     * When "tier" is omitted it decodes as 0.
     */
    public static final MapCodec<GiveFactionCapeReward> MAP_CODEC =
            RecordCodecBuilder.mapCodec(i -> i.group(
                    Codec.INT.optionalFieldOf("tier", 0).forGetter(GiveFactionCapeReward::tier)
            ).apply(i, GiveFactionCapeReward::new));

    @Override
    public void apply(ServerPlayer player) {
        Faction f = Faction.byId(ModAttachments.get(player).faction);
        if (f == null) return;
        Item cape = ModItems.capeFor(f, tier);
        // This check runs before the attachment is touched, so a missing cape for this tier leaves
        // the cape-slot data unchanged.
        if (cape == null) return;

        CapeSlotData slot = ModAttachments.getCape(player);
        // The attachment is only written back through setData when the id actually changes, so
        // repeat rewards for the same faction do not rewrite it.
        if (!slot.factionId.equals(f.id())) {
            slot.factionId = f.id();
            player.setData(ModAttachments.CAPE_SLOT.get(), slot);
        }

        ItemStack stack = new ItemStack(cape);
        if (!player.getInventory().add(stack)) player.drop(stack, false);
    }

    @Override
    public String describe() {
        return "your faction cape";
    }

    @Override
    public boolean visibleTo(ServerPlayer player) {
        // Same lookup as apply(), so the row is shown exactly when apply() gets past its faction
        // check.
        return com.renrito.exfilcraft.faction.Faction.byId(
                ModAttachments.get(player).faction) != null;
    }

    @Override
    public MapCodec<? extends QuestReward> codec() {
        return MAP_CODEC;
    }
}
