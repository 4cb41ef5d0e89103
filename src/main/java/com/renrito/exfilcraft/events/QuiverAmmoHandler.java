package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.data.SafePocketData;
import com.renrito.exfilcraft.item.QuiverItem;
import com.renrito.exfilcraft.registry.ModAttachments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingGetProjectileEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Draws ammo for projectile weapons out of a carried quiver. We hook {@link LivingGetProjectileEvent} and hand
 * back the matching stack inside the quiver; vanilla fires it, and we reconcile the actual consumption on the
 * next player tick.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class QuiverAmmoHandler {

    private QuiverAmmoHandler() {}

    /**
     * A loan of ammo handed back by LivingGetProjectileEvent.
     *
     * @param quiver  the quiver the ammo came from
     * @param loaned  the exact stack returned by LivingGetProjectileEvent
     * @param drawn   a snapshot of the ammo at hand-out
     * @param before  the loaned stack's count at hand-out
     * @param pocket  whether the quiver lives in the safe pocket (so the pocket data is written back)
     */
    private record Loan(ItemStack quiver, ItemStack loaned, ItemStack drawn, int before, boolean pocket) {}

    /** Loans awaiting reconciliation, keyed by player, oldest first. */
    private static final Map<java.util.UUID, List<Loan>> PENDING = new HashMap<>();

    /**
     * Runs on both sides, so the client also sees the quiver's stack as the projectile. Only the
     * server records a loan. Only the first carried quiver holding matching ammo is used.
     */
    @SubscribeEvent
    public static void onGetProjectile(LivingGetProjectileEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        ItemStack weapon = event.getProjectileWeaponItemStack();
        if (!(weapon.getItem() instanceof ProjectileWeaponItem shooter)) return;

        // A held projectile takes precedence; leave vanilla's choice alone.
        if (!ProjectileWeaponItem.getHeldProjectile(player, shooter.getSupportedHeldProjectiles(weapon)).isEmpty()) return;

        // Everything the weapon can fire, as opposed to the held-only set checked above.
        Predicate<ItemStack> matches = shooter.getAllSupportedProjectiles(weapon);

        // Pocket quivers come first in quivers(), so an index below this count means the quiver is in the pocket.
        int pocketQuivers = 0;
        List<ItemStack> carried = quivers(player);
        for (ItemStack stack : ModAttachments.getPocket(player).items) {
            if (stack.getItem() instanceof QuiverItem) pocketQuivers++;
        }

        // Goes up for skipped quivers too, so it stays equal to the quiver's position in carried.
        int index = 0;
        for (ItemStack quiver : carried) {
            ItemStack arrows = QuiverItem.firstMatching(quiver, matches);
            if (arrows.isEmpty()) { index++; continue; }
            event.setProjectileItemStack(arrows);
            if (!player.level().isClientSide()) {
                // Remember the hand-out so the next tick can charge the quiver for whatever was fired.
                PENDING.computeIfAbsent(player.getUUID(), k -> new ArrayList<>())
                        .add(new Loan(quiver, arrows, arrows.copy(), arrows.getCount(), index < pocketQuivers));
            }
            return;
        }
    }

    /**
     * Post phase, so a shot fired during this tick has already shrunk the loaned stack. The
     * player's loans are removed in full, so each loan is settled at most once. Loans that were
     * handed out but not fired are dropped without charge.
     */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        List<Loan> loans = PENDING.remove(player.getUUID());
        if (loans == null) return;

        // Whatever the loaned stack lost since hand-out was fired; take that much from the quiver.
        boolean pocketChanged = false;
        for (Loan loan : loans) {
            // E.g. 16 at hand-out and 15 now gives 1 spent. An unchanged or grown stack charges
            // nothing.
            int spent = loan.before() - loan.loaned().getCount();
            if (spent <= 0) continue;
            // The snapshot is passed rather than the loaned stack, because it keeps the count and
            // components from hand-out even after the shot shrank the loaned stack.
            QuiverItem.take(loan.quiver(), loan.drawn(), spent);
            pocketChanged |= loan.pocket();
        }
        // Write the pocket data back so the change to a pocket quiver is stored.
        if (pocketChanged) player.setData(ModAttachments.SAFE_POCKET.get(), ModAttachments.getPocket(player));
    }

    /** Every quiver the player is carrying: pocket first, then main inventory, hotbar and offhand. */
    private static List<ItemStack> quivers(Player player) {
        List<ItemStack> found = new ArrayList<>();
        SafePocketData pocket = ModAttachments.getPocket(player);
        for (ItemStack stack : pocket.items) if (stack.getItem() instanceof QuiverItem) found.add(stack);
        Inventory inv = player.getInventory();
        // Vanilla slot layout: 9–35 is the main inventory and 0–8 the hotbar. The main inventory
        // is searched before the hotbar, and the offhand comes last.
        for (int i = 9; i < 36; i++) { ItemStack s = inv.getItem(i); if (s.getItem() instanceof QuiverItem) found.add(s); }
        for (int i = 0; i < 9; i++) { ItemStack s = inv.getItem(i); if (s.getItem() instanceof QuiverItem) found.add(s); }
        ItemStack offhand = player.getOffhandItem();
        if (offhand.getItem() instanceof QuiverItem) found.add(offhand);
        return found;
    }
}
