package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.dimension.HomeDimensionManager;
import com.renrito.exfilcraft.dimension.PlotResidents;
import com.renrito.exfilcraft.friend.FriendManager;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.squad.SquadHome;

import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

/**
 * Keeps block edits in a home level inside the governing owner's plots unless
 * {@link ExfilCraftConfig#ALLOW_LEAVING_PLOT} is on. Creative and spectator players are exempt.
 * Also counts an owner's first edits to a plot and confines players to the plot grid.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class PlotBoundaryHandler {
    private PlotBoundaryHandler() {}

        /**
         * Only players can bypass plot limits, and only in Creative or Spectator; Survival and
         * Adventure players are always checked.
         */
        private static boolean bypass(Entity e) {
                return e instanceof Player p && (p.isCreative() || p.isSpectator());
        }

    @SubscribeEvent
    public static void onBreak(BreakBlockEvent event) {
        // Only server levels are handled, so the client never cancels an edit on its own.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!ModDimensions.isHomeLevel(level.dimension())) return;
        if (!(event.getPlayer() instanceof ServerPlayer sp)) return;
        // Only x and z are checked, so a plot's limits cover its full height.
        int x = event.getPos().getX(), z = event.getPos().getZ();
        // Edits are counted only when they go ahead and confinement applies. With allowLeavingPlot
        // on, or for a bypassing player, the plot's edit count never moves.
        if (!mayEditAt(level, sp, x, z)) event.setCanceled(true);
        else if (!ExfilCraftConfig.ALLOW_LEAVING_PLOT.get() && !bypass(sp)) countEditIfOwnPlot(level, sp, x, z);
    }

    @SubscribeEvent
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!ModDimensions.isHomeLevel(level.dimension())) return;
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        int x = event.getPos().getX(), z = event.getPos().getZ();
        // Uses the same rule as onBreak, so a placed block counts toward the same edit total as a
        // broken one.
        if (!mayEditAt(level, sp, x, z)) event.setCanceled(true);
        else if (!ExfilCraftConfig.ALLOW_LEAVING_PLOT.get() && !bypass(sp)) countEditIfOwnPlot(level, sp, x, z);
    }

    /**
     * Whether this player may break/place at (x,z) in this home level: always when
     * {@code allowLeavingPlot} is on or the player is in Creative/Spectator; otherwise only when
     * the position lies inside the governing plot grid (see {@link #outsideGoverningPlot}).
     */
    public static boolean mayEditAt(ServerLevel level, ServerPlayer sp, int x, int z) {
        if (ExfilCraftConfig.ALLOW_LEAVING_PLOT.get()) return true;
        if (bypass(sp)) return true;
        return !outsideGoverningPlot(level, sp, x, z);
    }

    /**
     * Advances the edit count of the owner's plot at (x,z); only the home's owner counts. The
     * first edit shows a one-time warning that the free re-roll is about to be lost.
     */
    private static void countEditIfOwnPlot(ServerLevel level, ServerPlayer sp, int x, int z) {
        // Friends building on the owner's plots don't count; only the owner's own edits use up the
        // free re-roll.
        UUID owner = ModDimensions.homeOwner(level.dimension());
        if (owner == null || !owner.equals(sp.getUUID())) return;
        PlayerHomeData data = ModAttachments.get(sp);
        int idx = data.plotIndexContaining(x, z);
        // (x,z) is not inside any of the owner's plots, so there is nothing to count.
        if (idx < 0) return;
        int count = data.incPlotEdits(idx);
        // plotBuildWarned is one flag for the whole home, not per plot, so only the first plot
        // ever edited shows this warning.
        boolean warn = count == 1 && !data.plotBuildWarned;   // first mutation → show the warning once
        if (warn) data.plotBuildWarned = true;
        // Writes the changed count and flag back to the player's attachment.
        sp.setData(ModAttachments.HOME_DATA.get(), data);
        if (warn) {
            Component msg = Component.literal("You've started building on this plot. You can still re-roll it FREE — but mine or place one more block and the paid re-roll will be your only option.");
            sp.sendSystemMessage(msg, true);   // action bar
            sp.sendSystemMessage(msg, false);  // chat
        }
    }

        /**
         * Sends guests who lost access to a home level back to their own home. When
         * {@code allowLeavingPlot} is off, also records the owner's last visited plot and clamps
         * players standing outside the owner's plots back to the nearest plot. For guests,
         * {@code data} is the online owner's home data; for owners it's their own.
         */
        public static void tickConfine(MinecraftServer server) {
                // The config is read once per call, so every player in this pass sees the same
                // value.
                boolean confine = !ExfilCraftConfig.ALLOW_LEAVING_PLOT.get();
                for (ServerPlayer sp : server.getPlayerList().getPlayers()) {
                        if (bypass(sp)) continue;
                        if (!(sp.level() instanceof ServerLevel level)) continue;
                        if (!ModDimensions.isHomeLevel(level.dimension())) continue;
                        UUID owner = ModDimensions.homeOwner(level.dimension());
                        if (owner == null) continue;
                        boolean self = owner.equals(sp.getUUID());
                        // This access check runs even when confinement is off; a guest who loses
                        // access is sent home whatever allowLeavingPlot says.
                        if (!self && !SquadHome.mayVisitPlot(owner, sp.getUUID())) {
                                SquadHome.teleportToHome(sp, sp.getUUID());
                                SquadHome.refreshGameMode(sp);
                                sp.sendSystemMessage(Component.literal("You don't have access to that plot any more, so you were sent back to your own."), false);
                                continue;
                        }
                        if (!confine) continue;
                        PlayerHomeData data;
                        if (self) {
                                data = ModAttachments.get(sp);
                        } else {
                                ServerPlayer op = server.getPlayerList().getPlayer(owner);
                                // Guests of an offline owner are never clamped this tick.
                                if (op == null) continue;   // owner offline — their plot data isn't available
                                data = ModAttachments.get(op);
                        }
                        int px = sp.blockPosition().getX(), pz = sp.blockPosition().getZ();
                        int idx = data.plotIndexContaining(px, pz);
                        // The owner stepped onto a different plot of their own: remember it and
                        // reconcile that plot's residents.
                        if (self && idx >= 0 && idx != data.lastVisitedPlot) {
                                data.lastVisitedPlot = idx;
                                PlotResidents.reconcile(level, owner, data, idx);
                                sp.setData(ModAttachments.HOME_DATA.get(), data);
                                HomeDimensionManager.refreshHomeOriginMirror(server, owner, data);
                        }
                        if (idx >= 0) continue;            // inside some plot of the owner's grid — allowed
                        int[] b = nearestPlotBounds(data, px, pz);
                        if (b == null) continue;           // no plots — nowhere to clamp to
                        // Clamp to the nearest plot's box edge (with a small margin to stay inside).
                        double nx = Math.min(Math.max(sp.getX(), b[0] + 0.3), b[1] + 0.7);
                        double nz = Math.min(Math.max(sp.getZ(), b[2] + 0.3), b[3] + 0.7);
                        // Skips the teleport when the clamp changes nothing, so players aren't
                        // teleported again every tick.
                        if (nx == sp.getX() && nz == sp.getZ()) continue;
                        // The empty relative set makes x and z absolute; height and facing stay as
                        // they were.
                        sp.teleportTo(level, nx, sp.getY(), nz, java.util.Set.of(), sp.getYRot(), sp.getXRot(), false);
                }
        }

        /** World-coord AABB of the plot in {@code data} whose box is nearest ({@code int[]{minX,maxX,minZ,maxZ}}), or null for none. */
        private static int[] nearestPlotBounds(PlayerHomeData data, int px, int pz) {
                // Distance is the larger of the x and z gaps to a box, and 0 inside it. Because
                // the test is strict, a tie keeps the lower index.
                int best = -1;
                long bestD = Long.MAX_VALUE;
                for (int i = 0; i < data.plotCount(); i++) {
                        int s = data.plotSizeAt(i);
                        // Plots of size zero or less are skipped; if every plot is skipped, the
                        // result is null.
                        if (s <= 0) continue;
                        int ox = data.plotOriginX(i), oz = data.plotOriginZ(i);
                        // Example: s=5 gives lo=-2, hi=2, so origin-2..origin+2. With s=4, lo=-2
                        // and hi=1, so even sizes reach one block further on the negative side.
                        int lo = -(s / 2), hi = lo + s - 1;   // box of side s around the plot origin
                        int minX = ox + lo, maxX = ox + hi, minZ = oz + lo, maxZ = oz + hi;
                        long dx = px < minX ? minX - px : px > maxX ? px - maxX : 0;
                        long dz = pz < minZ ? minZ - pz : pz > maxZ ? pz - maxZ : 0;
                        long d = Math.max(dx, dz);
                        if (d < bestD) {
                                bestD = d;
                                best = i;
                        }
                }
                if (best < 0) return null;
                int s = data.plotSizeAt(best);
                int ox = data.plotOriginX(best), oz = data.plotOriginZ(best);
                int lo = -(s / 2), hi = lo + s - 1;
                return new int[]{ox + lo, ox + hi, oz + lo, oz + hi};
        }

    /**
     * True when (x,z) is off {@code actor}'s governing plots in this home level — the actor's OWN
     * plots for the owner, the owner's plots for a friend with build access; anyone else is
     * always outside.
     */
    private static boolean outsideGoverningPlot(ServerLevel level, ServerPlayer actor, int x, int z) {
        UUID owner = ModDimensions.homeOwner(level.dimension());
        // Called only after isHomeLevel passed, so a null owner lets the edit go ahead.
        if (owner == null) return false;   // not a home level → don't restrict
        if (owner.equals(actor.getUUID())) {
            // Your own home: plots only.
            PlayerHomeData data = ModAttachments.get(actor);
            return data.plotIndexContaining(x, z) < 0;
        }
        MinecraftServer server = level.getServer();
        // A null server is handled the same as an offline owner.
        ServerPlayer ownerPlayer = server == null ? null : server.getPlayerList().getPlayer(owner);
        boolean ownerOnline = ownerPlayer != null;
        // With friends disabled, no guest may edit anywhere in someone else's home.
        if (!ExfilCraftConfig.FRIEND_ENABLED.get() || !FriendManager.canBuild(owner, actor.getUUID(), ownerOnline)) {
            // Not a friend with build access here → no access.
            return true;
        }
        if (!ownerOnline) return false;    // friend with build access + owner offline → unrestricted
        // A friend with an online owner may edit anywhere inside the owner's plots, but not outside them.
        return ModAttachments.get(ownerPlayer).plotIndexContaining(x, z) < 0;
    }
}
