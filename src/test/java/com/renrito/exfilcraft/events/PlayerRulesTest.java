package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Hits;
import com.renrito.exfilcraft.RegistryAreaWorld;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.squad.SquadManager;
import com.renrito.exfilcraft.wanted.WantedHead;
import com.renrito.exfilcraft.wanted.WantedManager;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;
import org.junit.jupiter.api.Test;

/** Player-facing game rules: friendly fire, PvP at home and in the Market, Wanted PvP deaths, XP, sleep, chorus, portals. */
class PlayerRulesTest {
    private final Host host = Host.shared();

    private ServerLevel level(ResourceKey<Level> key) {
        return RegistryAreaWorld.levelOf(key);
    }

    // Logged-in players may start on their plot; these cases are about the open world.
    private ServerPlayer outside(String name) {
        ServerPlayer p = host.login(name, false);
        p.teleportTo(host.server().overworld(), 0, 64, 0, Set.of(), 0f, 0f, false);
        return p;
    }

    private static DamageSource hitBy(Entity attacker) {
        return attacker.damageSources().source(DamageTypes.PLAYER_ATTACK, attacker);
    }

    // Lag-spike immunity is switched off so only the rule under test can cancel.
    private boolean cancelled(ServerPlayer victim, Entity attacker) {
        victim.setHealth(victim.getMaxHealth());
        return !Hits.lands(victim, hitBy(attacker), 3f);
    }

    @Test
    void squadmatesCannotHurtEachOtherUnlessFriendlyFireIsAllowed() {
        ServerPlayer a = outside("ffSquadA"), b = outside("ffSquadB"), o = outside("ffOutsider");
        SquadManager.addToSquad(a.getUUID(), b.getUUID(), 4);
        assertTrue(cancelled(b, a));
        assertFalse(cancelled(o, a));
        ExfilCraftConfig.SQUAD_FRIENDLY_FIRE_DISABLED.set(false);
        try {
            assertFalse(cancelled(b, a));
        } finally {
            ExfilCraftConfig.SQUAD_FRIENDLY_FIRE_DISABLED.set(true);
        }
    }

    @Test
    void noPvpInTheMarketOrAtHome() {
        ServerPlayer a = outside("pvpA"), b = outside("pvpB");
        assertFalse(cancelled(b, a), "PvP is allowed out in the world");
        for (ResourceKey<Level> key : java.util.List.of(ModDimensions.lobbyLevelKey(), ModDimensions.homeLevelKey(a.getUUID()))) {
            ServerLevel l = level(key);
            a.teleportTo(l, 0, 64, 0, Set.of(), 0f, 0f, false);
            b.teleportTo(l, 1, 64, 0, Set.of(), 0f, 0f, false);
            assertTrue(cancelled(b, a), key.identifier().toString());
        }
    }

    @Test
    void killingAMarkedRaiderInARaidDropsHisStampedHead() {
        ServerPlayer killer = host.login("raidKiller", false), victim = host.login("raidOutlaw", false);
        ServerLevel raid = level(ModDimensions.raidLevelKey("end"));
        killer.teleportTo(raid, 0, 64, 0, Set.of(), 0f, 0f, false);
        victim.teleportTo(raid, 2, 64, 0, Set.of(), 0f, 0f, false);
        WantedManager.setLevel(host.server(), victim.getUUID(), "raidOutlaw", 3);
        Hits.kill(victim, hitBy(killer));
        assertEquals(0, WantedManager.levelOf(victim));
        ItemEntity drop = java.util.stream.StreamSupport.stream(raid.getAllEntities().spliterator(), false).filter(ItemEntity.class::isInstance).map(ItemEntity.class::cast)
                .filter(e -> WantedHead.isHead(e.getItem())).findFirst().orElseThrow();
        assertEquals(3, WantedHead.infoOf(drop.getItem()).capturedLevel());
        assertEquals(victim.getUUID(), WantedHead.infoOf(drop.getItem()).target());
        assertEquals(3, WantedManager.headTrace(host.server(), victim.getUUID()).level());
        // an unmarked victim now marks the killer instead
        ServerPlayer second = host.login("raidInnocent", false);
        second.teleportTo(raid, 4, 64, 0, Set.of(), 0f, 0f, false);
        Hits.kill(second, hitBy(killer));
        assertEquals(1, WantedManager.levelOf(killer));
        WantedManager.clear(host.server(), killer.getUUID());
    }

    @Test
    void pvpDeathOutsideARaidChangesNoWantedLevel() {
        ServerPlayer killer = outside("owKiller"), victim = outside("owVictim");
        Hits.kill(victim, hitBy(killer));
        assertTrue(victim.isDeadOrDying());
        assertEquals(0, WantedManager.levelOf(killer));
    }

    @Test
    void gainedXpIsAddedToLifetimeAndRunTotalsSpentXpIsNot() {
        ServerPlayer p = host.login("xpGainer", false);
        p.giveExperiencePoints(40);
        p.giveExperiencePoints(-15);
        PlayerHomeData home = ModAttachments.get(p);
        assertEquals(40, home.lifetimeXp);
        assertEquals(40, ModAttachments.getMetrics(p).postResetXp);
    }

    @Test
    void chorusCannotTeleportAndPortalsCannotBeLit() {
        ServerPlayer p = host.login("worldRules", false);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CHORUS_FRUIT));
        Vec3 at = p.position();
        p.getMainHandItem().getItem().use(p.level(), p, InteractionHand.MAIN_HAND);
        for (int i = 0; i < 40 && p.isUsingItem(); i++) host.tick();
        assertTrue(p.getMainHandItem().isEmpty(), "eaten");
        assertEquals(at, p.position(), "its teleport is refused");
        var portal = new BlockEvent.PortalSpawnEvent(p.level(), BlockPos.ZERO, Blocks.OBSIDIAN.defaultBlockState());
        NeoForge.EVENT_BUS.post(portal);
        assertTrue(portal.isCanceled());
    }
}
