package com.renrito.exfilcraft.client;

import static com.renrito.exfilcraft.client.ClientHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.Ticking;
import com.renrito.exfilcraft.block.BackpackBlockEntity;
import com.renrito.exfilcraft.block.MotherCacheBlockEntity;
import com.renrito.exfilcraft.entity.MotherEntity;
import com.renrito.exfilcraft.raid.CenterArena;
import com.renrito.exfilcraft.raid.DeepDarkState;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.RaidLevels;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.quest.Givers;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The stand-in's slips mended, from typed lines: the game's death message under a backpack's cause, a typed custom
 * effect, /xp set, an unpaid trade, trait and durability lines, creative abilities and invulnerability, and the
 * Mother's box grown with her scale.
 */
class StandInSlipsTest {

    @AfterEach
    void leaveClient() {
        ClientHarness.leave();
    }

    // The raid's own hostiles near the player, and what they threw or shot, are taken away (all but kept), so the
    // fight is the test's own. True, so it can run inside a wait.
    private static boolean clearHostilesBut(ServerPlayer p, Collection<? extends Entity> kept) {
        p.level().getEntitiesOfClass(Entity.class, p.getBoundingBox().inflate(48), e -> !kept.contains(e)
                && (e instanceof Enemy || e instanceof Projectile shot && !kept.contains(shot.getOwner())))
                .forEach(Entity::discard);
        return true;
    }

    private static List<String> said(ServerPlayer p) {
        return p.getReceivedMessages().stream().map(Component::getString).toList();
    }

    @Test
    void aPlayerKilledByAZombieLeavesABackpackWhoseCauseNamesTheZombieAndNotThePlayer() {
        ServerPlayer p = operator("zombieVictim");
        moveTo(RAID);
        host().run("/tp @s 430.5 64 -330.5");
        untilRaidOpen();
        clearHostilesBut(p, List.of());
        host().run("/exfilcraft spawn minecraft:zombie 8 2");
        List<Zombie> zombies = p.level().getEntitiesOfClass(Zombie.class, p.getBoundingBox().inflate(8));
        PlayerList players = host().server().getPlayerList();
        Ticking.until(() -> clearHostilesBut(p, zombies) && players.getPlayer(p.getUUID()) != p);
        assertNotSame(p, players.getPlayer(p.getUUID()), "killed and respawned");
        BackpackBlockEntity pack = assertInstanceOf(BackpackBlockEntity.class, p.level().getBlockEntity(p.blockPosition()));
        Component cause = pack.mark().cause();
        TranslatableContents message = assertInstanceOf(TranslatableContents.class, cause.getContents());
        assertTrue(message.getKey().startsWith("death.attack."), message.getKey());
        String zombie = zombies.getFirst().getType().getDescription().getString();
        assertTrue(cause.getString().endsWith("killed by " + zombie), "the killer named: " + cause.getString());
        assertFalse(cause.getString().contains("zombieVictim"), "the victim is taken out: " + cause.getString());
        zombies.forEach(Entity::discard);
    }

    @Test
    void aTypedCustomEffectHasTheAmplifierAndDurationGiven() {
        ServerPlayer p = operator("customEffectDrinker");
        host().run("/give @s potion[potion_contents={custom_effects:[{id:\"minecraft:speed\",amplifier:1,duration:300}]}]");
        host().run(String.format(Locale.ROOT, "/tp @s %.3f %.3f %.3f 0 -90", p.getX(), p.getY(), p.getZ()));
        select(p, Items.POTION);
        host().run("!key key.use 40");
        for (int i = 0; i < 41; i++) host().tick();
        MobEffectInstance speed = p.getEffect(MobEffects.SPEED);
        assertNotNull(speed, "drunk");
        assertEquals(1, speed.getAmplifier(), "Speed II");
        assertTrue(speed.getDuration() > 200 && speed.getDuration() <= 300, "fifteen seconds less what passed: " + speed.getDuration());
    }

    @Test
    void xpSetLeavesTheXpGainedStatAlone() {
        ServerPlayer p = operator("xpSetter");
        host().run("/xp set @s 0 levels");
        host().run("/xp set @s 0 points");
        long before = ModAttachments.get(p).lifetimeXp;
        assertEquals(1, host().run("/xp add @s 10")); // level 1 and 3 points
        assertEquals(before + 10, ModAttachments.get(p).lifetimeXp, "gained");
        assertEquals(1, host().run("/xp set @s 8 points")); // up from the 3 past level 1
        assertEquals(1, host().run("/xp set @s 30 levels"));
        assertEquals(30, p.experienceLevel);
        assertEquals(8 / 9F, p.experienceProgress, 1e-6);
        host().run("/exfilcraft stats");
        assertTrue(said(p).stream().anyMatch(line -> line.startsWith("XP gained: " + (before + 10))), said(p)::toString);
    }

    @Test
    void anUnpaidSelectedOfferShowsNoResult() {
        ServerPlayer p = operator("unpaidBuyer");
        moveTo(ModDimensions.lobbyLevelKey());
        Villager shepherd = Givers.atOutpost(p.level(), "market_merchant:shepherd");
        assertEquals(1, host().run("/give @s minecraft:emerald 5"));
        Vec3 front = shepherd.position().add(shepherd.getLookAngle().scale(2));
        host().run(String.format(Locale.ROOT, "/tp @s %.3f %.3f %.3f %.1f 0", front.x, front.y, front.z,
                shepherd.getYRot() + 180));
        key("key.use");
        assertEquals(1, host().run("!click Continue to shop"), "the shepherd's dialog leads to the shop");
        host().tick();
        assertEquals(1, host().run("!click 18 White Wool"), "the second offer, which wool pays");
        AbstractContainerMenu menu = p.containerMenu;
        int emeralds = 3;
        while (!menu.getSlot(emeralds).getItem().is(Items.EMERALD)) emeralds++;
        assertEquals(1, host().run("!slot " + emeralds));
        assertEquals(1, host().run("!slot 0"), "emeralds, which pay the first offer, put into the payment slot");
        assertEquals(5, menu.getSlot(0).getItem().getCount());
        assertTrue(menu.getSlot(2).getItem().isEmpty(), "no result: " + menu.getSlot(2).getItem());
        host().run("!close");
    }

    @Test
    void muffledBootsShowSilentFootstepsAndASwordItsTwoDurabilityNumbers() {
        operator("traitReader");
        host().run("/give @s iron_boots[exfilcraft:rolled_trait={condition:\"underground\",stat:\"muffled\"}]");
        host().run("/give @s iron_sword");
        host().run("!key key.inventory");
        client().tick();
        assertEquals(1, host().run("!hover " + shownSlotOf(Items.IRON_BOOTS)));
        assertTrue(client().tooltip().get(1).startsWith("Silent footsteps"), client().tooltip()::toString);
        assertFalse(client().tooltip().get(1).matches(".*\\d.*"), "no number the text does not take: " + client().tooltip());
        assertEquals(1, host().run("!hover " + shownSlotOf(Items.IRON_SWORD)));
        assertTrue(client().tooltip().stream().anyMatch(line -> line.matches("item\\.durability (\\d+) \\1 \u00b7 0")),
                client().tooltip()::toString);
    }

    // The open screen's first slot holding the item, as the client's copy shows it.
    private static int shownSlotOf(Item item) {
        AbstractContainerMenu menu = Minecraft.getInstance().player.containerMenu;
        for (int i = 0; i < menu.slots.size(); i++) {
            if (menu.getSlot(i).getItem().is(item)) return i;
        }
        throw new AssertionError("no " + item + " shown");
    }

    @Test
    void aCreativeOperatorBreaksALockedAirDropCrateAndAZombiesHitLeavesHimWhole() {
        ServerPlayer p = operator("creativeCrateBreaker");
        assertEquals(1, host().run("/gamemode creative"));
        BlockPos crate = setDownAhead(p, ModItems.AIR_DROP_CRATE_2.get());
        key("key.attack");
        assertTrue(p.level().getBlockState(crate).isAir(), "broken though locked");

        moveTo(net.minecraft.world.level.Level.OVERWORLD);
        host().run("/tp @s 11900.5 64 11300.5");
        assertEquals(1, host().run("/exfilcraft spawn minecraft:zombie 1 0"));
        Zombie zombie = p.level().getEntitiesOfClass(Zombie.class, p.getBoundingBox().inflate(1)).getFirst();
        // A zombie seeks no creative player, so its blow is dealt as its melee would deal it.
        assertFalse(zombie.doHurtTarget(p.level(), p), "the blow does not land");
        assertEquals(p.getMaxHealth(), p.getHealth(), "whole");
        zombie.discard();
    }

    @Test
    void theGameModesSetTheAbilitiesAndOnlyTheVoidAndKillingReachAnInvulnerablePlayer() {
        ServerPlayer p = operator("modeSwitcher");
        Abilities a = p.getAbilities();
        host().run("/gamemode creative");
        assertTrue(a.instabuild && a.mayfly && a.invulnerable && a.mayBuild && !a.flying);
        host().run("/gamemode spectator");
        assertTrue(a.flying && a.mayfly && a.invulnerable && !a.instabuild && !a.mayBuild);
        host().run("/gamemode adventure");
        assertFalse(a.flying || a.mayfly || a.invulnerable || a.instabuild || a.mayBuild);
        host().run("/gamemode survival");
        assertTrue(a.mayBuild);
        host().run("/gamemode creative");
        assertFalse(p.hurtServer(p.level(), p.damageSources().generic(), 5), "creative keeps off plain harm");
        assertTrue(p.hurtServer(p.level(), p.damageSources().fellOutOfWorld(), 5), "the void reaches through");
        p.kill(p.level());
        assertTrue(p.isDeadOrDying(), "a kill reaches through");
        Ticking.respawned(p); // back before the next test
    }

    @Test
    void theMotherIsHitAndKilledByTheAttackKeyAndHerCacheOpens() {
        ServerPlayer p = operator("motherSlayer");
        ServerLevel raid = RaidLevels.deployPlanned(host(), p, "overworld");
        try {
            // Her slam and brood leave a creative player whole, so his aim stays on her.
            host().run("/gamemode creative");
            slayTheMother(p, raid);
        } finally {
            raid.getEntitiesOfClass(MotherEntity.class, new AABB(p.blockPosition()).inflate(64)).forEach(Entity::discard);
            // The bunkers' defeats, the Mother's and the Deep Dark she opened are handed back, so later raids wake
            // their bosses again.
            RaidData data = RaidData.get(raid);
            data.setDefeatedBunkers(List.of());
            data.setCenterMotherDefeated(false);
            data.setCenterGraceRaids(0);
            DeepDarkState dark = DeepDarkState.get(host().server());
            dark.setEarnedOpen(false);
            dark.setPendingOpen(false);
            dark.setRestartQueued(false);
            RaidLevels.restore(host(), "overworld", "deepdark"); // the raids back as the other tests use them
        }
    }

    private static void slayTheMother(ServerPlayer p, ServerLevel raid) {
        assertEquals(1, host().run("/exfilcraft clearbunkers confirm"));
        BlockPos[] cache = new BlockPos[1];
        Ticking.until(() -> (cache[0] = cacheNear(raid, p)) != null);
        assertNotNull(cache[0], "the locked cache at the centre");
        host().run(String.format(Locale.ROOT, "/tp @s %d.5 %d %d.5", cache[0].getX(), cache[0].getY() + 1, cache[0].getZ()));
        AABB arena = new AABB(cache[0]).inflate(40);
        Ticking.until(() -> raid.getEntitiesOfClass(MotherEntity.class, arena, m -> !m.isEmerging()).size() == 1);
        MotherEntity mother = raid.getEntitiesOfClass(MotherEntity.class, arena).getFirst();
        assertFalse(mother.isEmerging(), "she broke the surface");
        hold(p, Items.NETHERITE_SWORD);
        float full = mother.getHealth();
        // Ten times a cave spider's height, as she is drawn: the player stands a little below her top, over her back,
        // and looks down; her belly brood rides inside her.
        double tall = mother.getType().getHeight() * 10;
        for (int swings = 0; swings < 80 && mother.isAlive(); swings++) {
            assertEquals(1, host().run(String.format(Locale.ROOT, "/tp @s %.3f %.3f %.3f 0 90", mother.getX(),
                    mother.getY() + tall - 0.4, mother.getZ())));
            key("key.attack");
            assertTrue(swings > 0 || mother.getHealth() < full, "the first swing hit her " + mother.getBoundingBox());
            for (int i = 0; i < 13; i++) host().tick(); // a full swing, past her hurt cooldown
        }
        assertFalse(mother.isAlive(), "slain");
        MotherCacheBlockEntity be = (MotherCacheBlockEntity) raid.getBlockEntity(cache[0]);
        assertTrue(be.isEligible(), "unlocked");
        standLookingAt(cache[0].above(), Vec3.atCenterOf(cache[0]));
        key("key.use");
        assertNotSame(p.inventoryMenu, p.containerMenu, "the cache opens");
        host().run("!close");
    }

    // The Mother's cache at the raid's centre (at its chest spot or just under it), once the centre event placed it.
    private static BlockPos cacheNear(ServerLevel raid, ServerPlayer p) {
        RaidData data = RaidData.get(raid);
        int[] c = RaidManager.originForPublic(data, RaidManager.mapForLevelPublic(raid));
        BlockPos spot = CenterArena.chestSpot(raid, c[0], c[1]);
        for (int dy = 1; dy >= -4; dy--) {
            if (raid.getBlockEntity(spot.above(dy)) instanceof MotherCacheBlockEntity) return spot.above(dy);
        }
        return null;
    }
}
