package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.faction.FactionBountyData;
import com.renrito.exfilcraft.faction.FactionCollectible;
import com.renrito.exfilcraft.faction.FactionCollectibles;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDataComponents;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.util.TriState;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.illager.AbstractIllager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;

/**
 * Faction collectibles from mob drops:
 * <ul>
 *   <li><b>Blanket roll:</b> drops whose item is a collectible's base (except reinforced
 *       arrows) may partly or wholly convert into minted collectibles.</li>
 *   <li><b>Origin stamp:</b> mob-dropped collectible base items are marked bounty-eligible.</li>
 *   <li><b>Pickup:</b> the mark is cleared on pickup; if the player's faction's current bounty
 *       wants that item, the stack is minted into the collectible straight into the inventory.</li>
 *   <li><b>Extra drops:</b> illagers sometimes drop flint.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class FactionCollectibleHandler {

    private FactionCollectibleHandler() {}

    /** Mints a bounty-eligible stack for the picking player's faction, if its bounty wants it. */
    @SubscribeEvent
    public static void onPickup(ItemEntityPickupEvent.Pre event) {
        ItemEntity ie = event.getItemEntity();
        ItemStack stack = ie.getItem();
        if (!stack.has(ModDataComponents.BOUNTY_ELIGIBLE.get())) return;
        // The mark is single-use: cleared before any other check.
        stack.remove(ModDataComponents.BOUNTY_ELIGIBLE.get());
        if (!ExfilCraftConfig.FACTION_BOUNTY_ENABLED.get()) return;
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        if (!(player.level() instanceof ServerLevel level)) return;
        if (!RaidManager.hostsGlobalEvents(level)) return;
        Faction faction = Faction.byId(ModAttachments.get(player).faction);
        FactionBountyData bounty = FactionBountyData.get(level.getServer());
        FactionCollectible want = faction == null
                ? null : bounty.forFaction(faction);
        if (want == null || want.base() != stack.getItem()) return;

        // mint with the same count straight into the inventory
        ItemStack minted = FactionCollectibles.mint(want, stack.getCount());
        // Inventory.add shrinks the stack by what fit. For example, 16 minted with room for 10
        // gives added 10 and leaves 6.
        int before = minted.getCount();
        player.getInventory().add(minted);
        int added = before - minted.getCount();
        // vanilla pickup is skipped; any remainder (full inventory) stays on the ground, minted
        event.setCanPickup(TriState.FALSE);
        if (minted.isEmpty()) {
            // take runs only when something went in. The entity is discarded either way once it is
            // empty.
            if (added > 0) player.take(ie, added);
            ie.discard();
        } else {
            // The leftover stays on the ground already minted and without the mark, so a later
            // pickup goes through the normal path.
            ie.setItem(minted);
        }
        return;
    }

    /** Illagers have a 55% chance to drop one or two flint. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onExtraDrops(LivingDropsEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        if (event.getEntity() instanceof Player) return;
        if (!(event.getEntity() instanceof AbstractIllager illager)) return;

        RandomSource rng = illager.getRandom();
        if (rng.nextFloat() < 0.55f) {
            // nextInt(2) gives 0 or 1, so the count is 1 or 2.
            int count = 1 + rng.nextInt(2);
            event.getDrops().add(new ItemEntity(level, illager.getX(), illager.getY(), illager.getZ(),
                    new ItemStack(Items.FLINT, count)));
        }
    }

    /**
     * The blanket roll: part of each collectible-base drop (reinforced arrows excluded) may be
     * converted into minted collectibles, as decided by {@link FactionCollectibles#blanketConverted}.
     * Runs before {@link #onMarkOrigin}.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onBlanketRoll(LivingDropsEvent event) {
        LivingEntity mob = event.getEntity();
        if (!(mob.level() instanceof ServerLevel level)) return;
        if (mob instanceof Player) return;
        if (!ExfilCraftConfig.FACTION_BOUNTY_ENABLED.get()) return;
        if (!RaidManager.hostsGlobalEvents(level)) return;

        RandomSource rng = mob.getRandom();
        // Extra drops are gathered here and added after the loop, because adding inside it would
        // change the collection being iterated.
        List<ItemEntity> extra = new ArrayList<>();
        for (ItemEntity drop : event.getDrops()) {
            ItemStack s = drop.getItem();
            FactionCollectible c = FactionCollectible.byBase(s.getItem());
            // Reinforced arrows never convert here.
            if (c == null || c == FactionCollectible.REINFORCED_ARROWS) continue;

            int converted = FactionCollectibles.blanketConverted(rng, s.getCount());
            if (converted <= 0) continue;
            // A roll at or above the stack size converts the whole stack in place, with no extra
            // entity.
            if (converted >= s.getCount()) {
                // the whole stack converts
                drop.setItem(FactionCollectibles.mint(c, s.getCount()));
            } else {
                // part converts: shrink the original and drop the minted part separately
                s.shrink(converted);
                drop.setItem(s);
                extra.add(new ItemEntity(level, drop.getX(), drop.getY(), drop.getZ(),
                        FactionCollectibles.mint(c, converted)));
            }
        }
        event.getDrops().addAll(extra);
    }

    /**
     * Marks mob-dropped collectible base items as bounty-eligible. Lowest priority, so it sees
     * the drops after every other drop handler.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onMarkOrigin(LivingDropsEvent event) {
        if (!(event.getEntity().level() instanceof ServerLevel level)) return;
        if (event.getEntity() instanceof Player) return;
        if (!ExfilCraftConfig.FACTION_BOUNTY_ENABLED.get()) return;
        if (!RaidManager.hostsGlobalEvents(level)) return;
        for (ItemEntity drop : event.getDrops()) {
            ItemStack s = drop.getItem();
            // Runs at LOWEST, so plain base items added by any other drop handler are marked as
            // well.
            if (FactionCollectible.byBase(s.getItem()) != null) {
                s.set(ModDataComponents.BOUNTY_ELIGIBLE.get(), true);
                drop.setItem(s);
            }
        }
    }
}
