/*
 * Calls an air drop onto the player's current block column during a raid and fires a tier-coloured
 * rocket from the player as a visible flare. The use handler acts only on the server, and checks
 * in order that the level is a raid level and that the drop manager accepts the call. Only after
 * that does it launch the flare and remove one item, so a refused call leaves the stack whole. The
 * tier index is fixed at construction, is passed to the drop manager as the drop tier and also
 * picks the flare colour.
 */
package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.raid.AirDropManager;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.raid.RaidMap;
import com.renrito.exfilcraft.registry.ModDimensions;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

/**
 * Calls an air drop to the player's horizontal position in a raid via
 * {@link AirDropManager#summonFireworkDrop}, and launches a tier-coloured firework from the player
 * as a purely visual signal flare. The item is consumed only when the drop is accepted.
 */
public class AirDropFireworkItem extends Item {

    /** 0 = Amber, 1 = Orange, 2 = Red -- the drop tier, which also picks the flare colour. */
    private final int tierIndex;

    public AirDropFireworkItem(Properties props, int tierIndex) {
        super(props);
        this.tierIndex = tierIndex;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> adder, TooltipFlag flag) {
        adder.accept(Component.translatable("item.exfilcraft.air_drop_firework.desc")
                .withStyle(ChatFormatting.GRAY));
    }

    /**
     * Maps the tier to an RGB colour. Any index other than 0 or 1 falls through to red, so an
     * index of 5 also gives a red flare.
     */
    private int flareColor() {
        return switch (tierIndex) {
            case 0 -> 0xFFEA00; // Amber
            case 1 -> 0xFF8800; // Orange
            default -> 0xFF2222; // Red
        };
    }

    /** Launches a short-flight firework from the player's eye height as a signal flare. */
    private void launchFlare(ServerLevel raid, ServerPlayer sp) {
        ItemStack rocket = new ItemStack(Items.FIREWORK_ROCKET);
        int color = flareColor();
        // A flight duration of 2 gives a short climb. The single large-ball burst uses the same
        // colour for its main and fade colours, and has both trail and twinkle turned on.
        rocket.set(DataComponents.FIREWORKS, new Fireworks(2, List.of(new FireworkExplosion(
                FireworkExplosion.Shape.LARGE_BALL, IntList.of(color), IntList.of(color), true, true))));
        raid.addFreshEntity(new FireworkRocketEntity(
                raid, rocket, sp, sp.getX(), sp.getEyeY(), sp.getZ(), false));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The client only gets SUCCESS so the swing animation plays. All real work, and every
        // refusal message, happens on the server.
        if (level.isClientSide() || !(level instanceof ServerLevel raid)
                || !(player instanceof ServerPlayer sp)) return InteractionResult.SUCCESS;

        if (!ModDimensions.isRaidLevel(raid.dimension())) {
            sp.sendSystemMessage(Component.literal("Air-drop fireworks only work out in a raid."), true);
            return InteractionResult.FAIL;
        }

        RaidMap map = RaidManager.mapForLevelPublic(raid);
        RaidData data = RaidData.get(raid);
        // Math.floor rounds toward negative infinity, so x = -3.4 becomes -4, the block the player
        // stands in. A plain int cast would give -3.
        int px = (int) Math.floor(sp.getX());
        int pz = (int) Math.floor(sp.getZ());
        // A false return means the drop was refused. The method returns FAIL before any flare or
        // item use, so nothing is spent.
        if (!AirDropManager.summonFireworkDrop(raid, data, map, px, pz, tierIndex)) {
            sp.sendSystemMessage(Component.literal(
                    "Air drops can only be called into an open Overworld raid."), true);
            return InteractionResult.FAIL;
        }

        launchFlare(raid, sp); // pure visual
        ItemStack held = player.getItemInHand(hand);
        // Creative-style players with infinite materials keep the item. Everyone else loses
        // exactly one from the held stack.
        if (!player.hasInfiniteMaterials()) held.shrink(1);
        sp.sendSystemMessage(Component.literal("Flare fired. An air drop is inbound to your position."), true);
        return InteractionResult.SUCCESS;
    }
}
