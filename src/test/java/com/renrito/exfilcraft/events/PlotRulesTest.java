/*
 * Tests building rules in home levels. A player places or breaks stone through the Placing and
 * Hands helpers, and each test reads whether the action was cancelled, what chat came back, and
 * how the home data changed. Friendship and build access set through FriendManager decide whether
 * a guest may build. The re-roll command's return code, 1 for success and 0 for a refusal, shows
 * whether the plot moved.
 */
package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Hands;
import com.renrito.exfilcraft.Placing;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.friend.FriendManager;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.squad.SquadHome;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Building at home: plot limits, the free re-roll and its loss, guests' access. */
class PlotRulesTest {
    private final Host host = Host.shared();

    /**
     * Joins every chat message the player has received, one per line, so contains() searches the
     * whole history.
     */
    private static String said(ServerPlayer p) {
        StringBuilder sb = new StringBuilder();
        for (Component c : p.getReceivedMessages()) sb.append(c.getString()).append('\n');
        return sb.toString();
    }

    private ServerLevel homeOf(ServerPlayer owner) {
        return host.server().getLevel(ModDimensions.homeLevelKey(owner.getUUID()));
    }

    /**
     * Plot 0's origin at height 64; the tests build on this block or at offsets from it.
     */
    private static BlockPos originOf(ServerPlayer owner) {
        PlayerHomeData d = ModAttachments.get(owner);
        return new BlockPos(d.plotOriginX(0), 64, d.plotOriginZ(0));
    }

    // The player, in that level, sets stone down on a free spot; a block that went down is taken up again.
    private static boolean placeCancelled(ServerPlayer who, ServerLevel level, BlockPos pos) {
        // Teleports only when the player is in another level, putting him three blocks +Z of the
        // target block: within reach, but not standing in it.
        if (who.level() != level) who.teleportTo(level, pos.getX() + 0.5, pos.getY(), pos.getZ() + 3.5, Set.of(), 0f, 0f, false);
        // When placing fails, it counts as cancelled only if the spot is still air.
        if (!Placing.place(who, pos, new ItemStack(Items.STONE))) return level.getBlockState(pos).isAir();
        // The placed block is removed so the next placement finds the spot empty.
        level.removeBlock(pos, false);
        return false;
    }

    // The player, in that level, breaks stone set down there; stone left standing is taken away again.
    private boolean breakCancelled(ServerPlayer who, ServerLevel level, BlockPos pos) {
        // Hands.breaks is given the stone state to set down first; when the break is refused, that
        // stone is still standing and gets removed.
        boolean broke = Hands.breaks(who, level, pos, Blocks.STONE.defaultBlockState());
        if (!broke) level.removeBlock(pos, false);
        return !broke;
    }

    @Test
    void ownerBuildsOnlyInsideOwnPlotAndTheSecondEditCostsTheFreeReroll() {
        ServerPlayer p = host.login("plotBuilder", false);
        ServerLevel home = homeOf(p);
        BlockPos o = originOf(p);
        int size = ModAttachments.get(p).plotSizeAt(0);
        // Four plot widths east of the origin lies off the plot, so the placement there is
        // cancelled.
        assertTrue(placeCancelled(p, home, o.offset(size * 4, 0, 0)), "off the plot");
        assertFalse(placeCancelled(p, home, o));
        assertTrue(said(p).contains("You've started building on this plot."), said(p));
        // A second edit, breaking stone one block east, also succeeds; after it the re-roll
        // command is refused with 0 because the free re-roll is spent.
        assertFalse(breakCancelled(p, home, o.offset(1, 0, 0)));
        assertEquals(0, host.run(p, "exfilcraft reroll"));
        assertTrue(said(p).contains("the free re-roll is gone"), said(p));
    }

    @Test
    void freeRerollMovesAnUntouchedPlotUnlessDisabled() {
        ServerPlayer p = host.login("plotReroller", false);
        // With re-roll disabled the command is refused with a message; the flag is restored in
        // finally.
        ExfilCraftConfig.HOME_REROLL_ENABLED.set(false);
        try {
            assertEquals(0, host.run(p, "exfilcraft reroll"));
            assertTrue(said(p).contains("Home re-roll is disabled on this server."));
        } finally {
            ExfilCraftConfig.HOME_REROLL_ENABLED.set(true);
        }
        BlockPos before = originOf(p);
        // On an untouched plot the re-roll succeeds and plot 0 gets a new origin, while the player
        // stays in his own home level.
        assertEquals(1, host.run(p, "exfilcraft reroll"), said(p));
        assertNotEquals(before, originOf(p));
        assertEquals(ModDimensions.homeLevelKey(p.getUUID()), p.level().dimension());
    }

    @Test
    void guestsBuildOnlyWithBuildAccessAndStrangersNever() {
        ServerPlayer owner = host.login("plotHost", false), friend = host.login("plotGuest", false),
                stranger = host.login("plotStranger", false);
        ServerLevel home = homeOf(owner);
        BlockPos o = originOf(owner);
        // Friendship alone grants visiting, so the friend's placement is cancelled just like the
        // stranger's.
        FriendManager.addFriendship(owner.getUUID(), friend.getUUID());
        assertTrue(placeCancelled(friend, home, o), "visit only");
        assertTrue(placeCancelled(stranger, home, o));
        // One cycle of build access lets the friend place on the owner's plot, though still not
        // four plot widths off it.
        FriendManager.cycleBuildAccess(owner.getUUID(), friend.getUUID());
        assertFalse(placeCancelled(friend, home, o));
        assertTrue(placeCancelled(friend, home, o.offset(ModAttachments.get(owner).plotSizeAt(0) * 4, 0, 0)));
        assertEquals(0, ModAttachments.get(friend).plotEdits(0), "a guest's edits count for nobody");
    }

    @Test
    void aGuestWhoLostAccessIsSentHomeOnTheNextTick() {
        ServerPlayer owner = host.login("plotEvictOwner", false), guest = host.login("plotEvictGuest", false);
        FriendManager.addFriendship(owner.getUUID(), guest.getUUID());
        // Brings the guest into the owner's home; after one tick he is still there, because he is
        // a friend.
        SquadHome.teleportToHome(guest, owner.getUUID());
        host.tick();
        assertEquals(ModDimensions.homeLevelKey(owner.getUUID()), guest.level().dimension());
        // dropped from the graph without the command's own eviction
        FriendManager.removeFriendship(guest.getUUID(), owner.getUUID());
        // A teleport to where he already stands in the owner's home; the next tick must notice the
        // lost access and send him to his own home level.
        guest.teleportTo(homeOf(owner), guest.getX(), guest.getY(), guest.getZ(), java.util.Set.of(), 0f, 0f, false);
        host.tick();
        assertEquals(ModDimensions.homeLevelKey(guest.getUUID()), guest.level().dimension());
        assertTrue(said(guest).contains("you were sent back to your own"), said(guest));
    }
}
