package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.faction.FactionBountyData;
import com.renrito.exfilcraft.faction.FactionCollectible;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModItems;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.skeleton.AbstractSkeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingGetProjectileEvent;

import org.jspecify.annotations.Nullable;

/**
 * Makes bow and crossbow mobs fire reinforced arrows or bolts, and drop a few
 * on death.
 *
 * <ul>
 *   <li><b>Fires the ammo.</b> {@link LivingGetProjectileEvent} swaps the plain
 *       arrow the shot pulls for the mob's ammo.</li>
 *   <li><b>Drops a few back.</b> Bolts roll {@code mobBoltDropChance}; reinforced
 *       arrows roll {@code mobReinforcedDropChance}, or
 *       {@code mobReinforcedBountyDropChance} when the killer's faction holds the
 *       reinforced-arrow bounty.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class MobAmmoHandler {

    private MobAmmoHandler() {}

    /** What a mob fires. Parallel to {@link #ammoFor} so the projectile swap and the drop agree. */
    public enum Ammo {
        ARROW,
        REINFORCED,
        BOLT
    }

    /*
     * Ammo tables per weapon; the "plain" ones carry no reinforced arrows.
     */
    private static final Ammo[] BOW = {Ammo.ARROW, Ammo.REINFORCED};
    private static final Ammo[] BOW_PLAIN = {Ammo.ARROW};
    private static final Ammo[] CROSSBOW = {Ammo.ARROW, Ammo.REINFORCED, Ammo.BOLT};
    private static final Ammo[] CROSSBOW_PLAIN = {Ammo.ARROW, Ammo.BOLT};

    /**
     * The ammo a mob archer fires, picked deterministically from the mob's UUID,
     * so one archer always fires the same ammo. {@code null} when it holds
     * neither a bow nor a crossbow.
     */
    public static @Nullable Ammo ammoFor(LivingEntity mob) {
        ItemStack weapon = weapon(mob);
        if (weapon == null) return null;
        // Skeletons never fire reinforced arrows; nor does anyone while bounties are off.
        boolean reinforced = ExfilCraftConfig.FACTION_BOUNTY_ENABLED.get() && !(mob instanceof AbstractSkeleton);
        boolean crossbow = weapon.getItem() instanceof CrossbowItem;
        Ammo[] table = crossbow ? (reinforced ? CROSSBOW : CROSSBOW_PLAIN) : (reinforced ? BOW : BOW_PLAIN);
        // floorMod keeps the index non-negative for negative hashes: hash -5 with length 3 gives
        // 1, where % would give -2.
        return table[Math.floorMod(mob.getUUID().hashCode(), table.length)];
    }

    private static @Nullable ItemStack weapon(LivingEntity mob) {
        // The main hand wins, so a mob with a shooter in both hands uses the main-hand one.
        if (shoots(mob.getMainHandItem().getItem())) return mob.getMainHandItem();
        if (shoots(mob.getOffhandItem().getItem())) return mob.getOffhandItem();
        return null;
    }

    private static boolean shoots(Item item) {
        return item instanceof BowItem || item instanceof CrossbowItem;
    }

    /** Swap the vanilla arrow out for the mob's ammo, so the mob shoots it for real. */
    @SubscribeEvent
    public static void onGetProjectile(LivingGetProjectileEvent event) {
        // Only the plain arrow item is swapped; tipped, spectral or other projectile stacks are
        // fired unchanged.
        if (!event.getProjectileItemStack().is(Items.ARROW)) return;
        if (event.getEntity() instanceof Player) return; // a player shoots what they carry
        Ammo ammo = ammoFor(event.getEntity());
        if (ammo == null || ammo == Ammo.ARROW) return; // plain archers fire the arrow as-is
        event.setProjectileItemStack(new ItemStack(item(ammo)));
    }

    /**
     * Drop a few of the mob's ammo. Players never drop ammo.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onDrops(LivingDropsEvent event) {
        LivingEntity mob = event.getEntity();
        if (mob instanceof Player) return;
        if (!(mob.level() instanceof ServerLevel level)) return;

        Ammo ammo = ammoFor(mob);
        if (ammo == null || ammo == Ammo.ARROW) return; // shoots the plain arrow: nothing collectible
        // nextDouble is in [0, 1): a chance of 0 never drops and a chance of 1 or more always
        // does.
        if (mob.getRandom().nextDouble() >= dropChance(ammo, event, mob)) return;

        // With bounds 1 and 2 this is 1 + nextInt(2), giving 1 or 2.
        int count = MIN_DROP + mob.getRandom().nextInt(MAX_DROP - MIN_DROP + 1);
        event.getDrops().add(
                new ItemEntity(
                        level, mob.getX(), mob.getY(), mob.getZ(), new ItemStack(item(ammo), count)));
    }

    /**
     * The drop chance for an Ammo. Bolts use their own chance; reinforced arrows
     * use the bounty chance when the killer holds the reinforced-arrow bounty,
     * otherwise the plain one.
     */
    private static double dropChance(Ammo ammo, LivingDropsEvent event, LivingEntity mob) {
        if (ammo == Ammo.BOLT) return ExfilCraftConfig.MOB_BOLT_DROP_CHANCE.get();
        return killerHoldsArrowBounty(event, mob)
                ? ExfilCraftConfig.MOB_REINFORCED_BOUNTY_DROP_CHANCE.get()
                : ExfilCraftConfig.MOB_REINFORCED_DROP_CHANCE.get();
    }

    /** The projectile/drop item for an Ammo. */
    private static net.minecraft.world.item.Item item(Ammo ammo) {
        return switch (ammo) {
            case ARROW -> Items.ARROW;
            case REINFORCED -> ModItems.REINFORCED_ARROWS.get();
            case BOLT -> ModItems.BOLT.get();
        };
    }

    /**
     * Whether the player who killed {@code mob} (or last hurt it) belongs to a
     * faction whose bounty is reinforced arrows. Needs bounties enabled, a live
     * server, and a level that hosts global events.
     */
    private static boolean killerHoldsArrowBounty(LivingDropsEvent event, LivingEntity mob) {
        // No server or bounties off means no bounty, so the plain reinforced chance applies.
        if (mob.level().getServer() == null || !ExfilCraftConfig.FACTION_BOUNTY_ENABLED.get()) return false;
        if (!(mob.level() instanceof ServerLevel level) || !RaidManager.hostsGlobalEvents(level)) return false;
        Entity cause = event.getSource().getEntity();
        ServerPlayer killer = cause instanceof ServerPlayer p ? p : null;
        if (killer == null) { // no direct player killer: credit the last player to hit it
            Player last = mob.getLastHurtByPlayer();
            if (last instanceof ServerPlayer p) killer = p;
        }
        if (killer == null) return false;
        // An unknown faction id gives null and counts as no bounty.
        Faction faction = Faction.byId(ModAttachments.get(killer).faction);
        if (faction == null) return false;
        return FactionBountyData.get(level.getServer()).forFaction(faction)
                == FactionCollectible.REINFORCED_ARROWS;
    }

    /*
     * Inclusive bounds of the ammo drop count.
     */
    private static final int MIN_DROP = 1;
    private static final int MAX_DROP = 2;
}
