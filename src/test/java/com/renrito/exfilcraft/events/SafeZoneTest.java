package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModDimensions;
import java.util.ArrayList;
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
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import org.junit.jupiter.api.Test;

/** The Market cannot be built on, blown up or entered by hostiles; homes keep hostiles out too. */
class SafeZoneTest {
    private final Host host = Host.shared();

    private ServerLevel lobby() {
        ServerLevel l = host.server().getLevel(ModDimensions.lobbyLevelKey());
        if (l == null) {
            l = new ServerLevel(host.server(), ModDimensions.lobbyLevelKey());
            host.server().addLevel(l);
        }
        return l;
    }

    private ServerPlayer inLobby(String name) {
        ServerPlayer p = host.login(name, false);
        p.teleportTo(lobby(), 0, 64, 0, Set.of(), 0f, 0f, false);
        return p;
    }

    private static boolean joinRefused(Entity e, Level level) {
        var ev = new EntityJoinLevelEvent(e, level, false);
        NeoForge.EVENT_BUS.post(ev);
        return ev.isCanceled();
    }

    @Test
    void noBuildingOrPlacingInTheMarketExceptInCreative() {
        ServerPlayer p = inLobby("lobbyBuilder");
        BlockPos pos = new BlockPos(3, 64, 3);
        var place = new BlockEvent.EntityPlaceEvent(lobby(), pos, Blocks.STONE.defaultBlockState(),
                Blocks.STONE.defaultBlockState(), p);
        NeoForge.EVENT_BUS.post(place);
        assertTrue(place.isCanceled());
        var brk = new BreakBlockEvent(lobby(), pos, Blocks.STONE.defaultBlockState(), p);
        NeoForge.EVENT_BUS.post(brk);
        assertTrue(brk.isCanceled());
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.STONE));
        var use = new PlayerInteractEvent.RightClickItem(p, InteractionHand.MAIN_HAND);
        NeoForge.EVENT_BUS.post(use);
        assertTrue(use.isCanceled(), "block items are not used in the Market");
        p.setGameMode(GameType.CREATIVE);
        var creative = new BreakBlockEvent(lobby(), pos, Blocks.STONE.defaultBlockState(), p);
        NeoForge.EVENT_BUS.post(creative);
        assertFalse(creative.isCanceled());
    }

    private static net.minecraft.world.level.Explosion blastIn(ServerLevel level) {
        return new net.minecraft.world.level.Explosion() {
            public ServerLevel level() { return level; }
            public net.minecraft.world.phys.Vec3 center() { return new net.minecraft.world.phys.Vec3(1, 64, 1); }
            public float radius() { return 3f; }
            public Entity getDirectSourceEntity() { return null; }
        };
    }

    @Test
    void explosionsInTheMarketBreakNothing() {
        List<BlockPos> blocks = new ArrayList<>(List.of(new BlockPos(1, 64, 1), new BlockPos(2, 64, 1)));
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(lobby(), blastIn(lobby()), blocks, new ArrayList<>()));
        assertTrue(blocks.isEmpty());
        List<BlockPos> outside = new ArrayList<>(List.of(new BlockPos(1, 64, 1)));
        NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(host.server().overworld(), blastIn(host.server().overworld()), outside, new ArrayList<>()));
        assertEquals(1, outside.size());
    }

    @Test
    void hostilesAndBabyVillagersAreKeptOut() {
        ServerLevel lobby = lobby();
        assertTrue(joinRefused(new Zombie(EntityTypes.ZOMBIE, lobby), lobby));
        assertFalse(joinRefused(new Zombie(EntityTypes.ZOMBIE, host.server().overworld()), host.server().overworld()));
        ServerPlayer owner = host.login("peacefulHome", false);
        ServerLevel home = owner.level();
        assertTrue(ModDimensions.isHomeLevel(home.dimension()));
        assertTrue(joinRefused(new Zombie(EntityTypes.ZOMBIE, home), home));
        Villager baby = new Villager(EntityTypes.VILLAGER, lobby);
        baby.setBaby(true);
        assertTrue(joinRefused(baby, lobby));
        assertFalse(joinRefused(new Villager(EntityTypes.VILLAGER, lobby), lobby));
    }
}
