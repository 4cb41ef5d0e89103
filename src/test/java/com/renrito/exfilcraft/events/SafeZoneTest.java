/*
 * Checks the lobby's protections through real server calls: placing and breaking blocks, using
 * block items, explosions, and which entities may join the lobby or a home level. The lobby level
 * is fetched from the shared server, or built and added on first use, so every test works on the
 * same level instance, and players are teleported into it before they act. Each check is paired
 * with the overworld or an adult villager, which must behave normally, so a rule that blocked
 * everything everywhere would fail too.
 */
package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Hands;
import com.renrito.exfilcraft.Placing;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModDimensions;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.Test;

/** The Market cannot be built on, blown up or entered by hostiles; homes keep hostiles out too. */
class SafeZoneTest {
    /**
     * The same shared host as the other test classes here, so players, levels and blocks left by
     * one test are seen by the next; tests restore what they change where it matters.
     */
    private final Host host = Host.shared();

    /**
     * Looks the lobby up by key; on first use it is constructed and registered with the server, so
     * later calls find it and return the same level.
     */
    private ServerLevel lobby() {
        ServerLevel l = host.server().getLevel(ModDimensions.lobbyLevelKey());
        if (l == null) {
            l = new ServerLevel(host.server(), ModDimensions.lobbyLevelKey());
            host.server().addLevel(l);
        }
        return l;
    }

    /**
     * Logs a player in and moves them to (0, 64, 0) in the lobby, facing yaw 0, so lobby rules
     * govern their actions.
     */
    private ServerPlayer inLobby(String name) {
        ServerPlayer p = host.login(name, false);
        p.teleportTo(lobby(), 0, 64, 0, Set.of(), 0f, 0f, false);
        return p;
    }

    /**
     * Returns true when the level rejects the entity; an accepted entity is discarded at once so
     * it does not linger in the shared world or affect later checks.
     */
    private static boolean joinRefused(Entity e, Level level) {
        boolean added = level.addFreshEntity(e);
        if (added) e.discard();
        return !added;
    }

    @Test
    void noBuildingOrPlacingInTheMarketExceptInCreative() {
        ServerPlayer p = inLobby("lobbyBuilder");
        BlockPos pos = new BlockPos(3, 64, 3);
        ItemStack stone = new ItemStack(Items.STONE);
        // The prior state is kept so the position can be shown unchanged after the refused
        // placement and restored at the end.
        var was = lobby().getBlockState(pos);
        assertFalse(Placing.place(p, pos, stone));
        assertSame(was, lobby().getBlockState(pos));
        assertEquals(1, stone.getCount(), "nothing is used up");
        assertFalse(Hands.breaks(p, lobby(), pos, Blocks.STONE.defaultBlockState()), "no breaking in the Market");
        // A stone block item in the main hand; the right-click event is posted straight to the bus
        // and a handler must cancel it.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STONE));
        var use = new PlayerInteractEvent.RightClickItem(p, InteractionHand.MAIN_HAND);
        NeoForge.EVENT_BUS.post(use);
        assertTrue(use.isCanceled(), "block items are not used in the Market");
        // Creative mode is the one exception checked: with it, breaking is allowed.
        p.setGameMode(GameType.CREATIVE);
        assertTrue(Hands.breaks(p, lobby(), pos, Blocks.STONE.defaultBlockState()), "a creative player may");
        // Flag 3 updates neighbours and sends the change to clients; putting the old state back
        // leaves the shared lobby as found.
        lobby().setBlock(pos, was, 3);
    }

    // Whether a TNT blast beside two stone blocks leaves them standing.
    private static boolean blastSpares(ServerLevel level) {
        // Far from the positions other tests use, so the blast meets no other test's blocks.
        List<BlockPos> blocks = List.of(new BlockPos(7001, 64, 7001), new BlockPos(7002, 64, 7001));
        for (BlockPos at : blocks) level.setBlockAndUpdate(at, Blocks.STONE.defaultBlockState());
        // Centred one block above the first stone; the overworld assertion relies on this blast
        // destroying at least one of the two.
        level.explode(null, 7001.5, 65, 7001.5, 3f, Level.ExplosionInteraction.TNT);
        boolean spared = blocks.stream().allMatch(at -> level.getBlockState(at).is(Blocks.STONE));
        // Both spots go back to air whatever the outcome, so each call starts alike.
        for (BlockPos at : blocks) level.setBlockAndUpdate(at, Blocks.AIR.defaultBlockState());
        return spared;
    }

    @Test
    void explosionsInTheMarketBreakNothing() {
        // Lobby must spare both blocks while the same blast in the overworld must not, so the
        // protection is per dimension.
        assertTrue(blastSpares(lobby()));
        assertFalse(blastSpares(host.server().overworld()));
    }

    @Test
    void hostilesAndBabyVillagersAreKeptOut() {
        ServerLevel lobby = lobby();
        assertTrue(joinRefused(new Zombie(EntityTypes.ZOMBIE, lobby), lobby));
        // The overworld accepts the same zombie, so the refusal belongs to the lobby alone.
        assertFalse(joinRefused(new Zombie(EntityTypes.ZOMBIE, host.server().overworld()), host.server().overworld()));
        ServerPlayer owner = host.login("peacefulHome", false);
        // A freshly logged-in player's level is their home, as asserted next; hostiles are refused
        // there too.
        ServerLevel home = owner.level();
        assertTrue(ModDimensions.isHomeLevel(home.dimension()));
        assertTrue(joinRefused(new Zombie(EntityTypes.ZOMBIE, home), home));
        // Only the baby is refused; the adult villager on the last line joins the lobby normally.
        Villager baby = new Villager(EntityTypes.VILLAGER, lobby);
        baby.setBaby(true);
        assertTrue(joinRefused(baby, lobby));
        assertFalse(joinRefused(new Villager(EntityTypes.VILLAGER, lobby), lobby));
    }
}
