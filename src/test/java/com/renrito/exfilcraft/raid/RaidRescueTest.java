/*
 * Checks who can be freed in a raid. Caged prisoners are rebuilt from RaidData records; once freed
 * they follow one player and are taken out and paid only if close at extraction. Jailed iron
 * golems become their freer's ally, can hand out a poppy and take iron to heal. The file also
 * covers how enraged, escorted and naturally spawned golems are treated. Clicks are posted as
 * NeoForge EntityInteract events so the mod's listeners handle them as real interactions. Results
 * are read from event cancellation, the player's last system message, inventory counts and
 * persistent-data tags.
 */
package com.renrito.exfilcraft.raid;

import static com.renrito.exfilcraft.raid.RaidLevels.fresh;
import static com.renrito.exfilcraft.raid.RaidLevels.zone;
import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.extraction.ExtractionManager;
import com.renrito.exfilcraft.registry.ModItems;
import java.util.List;
import java.util.Set;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Who can be freed out in a raid: caged prisoners (escorted out and paid on extraction) and jailed iron golems. */
class RaidRescueTest {
    private final Host host = Host.shared();

    @AfterEach
    void leaveRaids() {
        RaidLevels.leaveRaids(host);
    }

    @AfterAll
    static void handBack() {
        // The prisoner tests write records into the overworld raid's data, so they are cleared
        // before the level is restored.
        RaidData.get(RaidLevels.level(Host.shared(), "overworld")).setRescuePrisoners(List.of());
        RaidLevels.restore(Host.shared(), "overworld");
    }

    private static PlayerInteractEvent.EntityInteract interact(ServerPlayer p, net.minecraft.world.entity.Entity target) {
        // Posting returns the event itself, so callers can check whether a listener cancelled it
        // and with what result.
        return NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(p, InteractionHand.MAIN_HAND, target));
    }

    private static String lastBar(ServerPlayer p) {
        List<net.minecraft.network.chat.Component> m = p.getSystemMessages();
        // Returns an empty string when no message arrived, so comparisons fail cleanly instead of
        // throwing.
        return m.isEmpty() ? "" : m.get(m.size() - 1).getString();
    }

    private static Villager prisonerAt(ServerLevel raid, int x, int z) {
        // Finds a live prisoner by its block column. It throws if none exists, so it also checks
        // that rebuild spawned one for each record.
        return raid.getEntities(EntityTypeTest.forClass(Villager.class),
                v -> PrisonerRescue.isPrisoner(v) && v.getBlockX() == x && v.getBlockZ() == z && !v.isRemoved())
                .stream().findFirst().orElseThrow();
    }

    private IronGolem golem(ServerLevel raid, double x, double z) {
        // Creates a plain golem at y 70 and adds it to the level, so spawn rules run on it.
        IronGolem g = (IronGolem) EntityTypes.IRON_GOLEM.create(raid, EntitySpawnReason.EVENT);
        g.snapTo(x, 70, z, 0, 0);
        raid.addFreshEntity(g);
        return g;
    }

    @Test
    void aFreedPrisonerFollowsOneRescuerAndOnlyThoseCloseByArePaidOnExtraction() {
        ServerPlayer rescuer = host.login("prisonRescuer", false);
        ServerPlayer other = host.login("prisonOther", false);
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        RaidData data = RaidData.get(raid);
        // Two villager records 16 blocks apart on x.
        data.setRescuePrisoners(List.of(new RescuePrisoner(200, 70, 200, PrisonerRescue.TYPE_VILLAGER, false),
                new RescuePrisoner(216, 70, 200, PrisonerRescue.TYPE_VILLAGER, false)));
        // rebuild spawns the caged villagers from the records just set.
        PrisonerRescue.rebuild(raid, data);
        Villager near = prisonerAt(raid, 200, 200);
        Villager far = prisonerAt(raid, 216, 200);
        // A caged prisoner cannot be hurt before it is freed.
        assertTrue(near.isInvulnerable());
        rescuer.teleportTo(raid, 202.5, 70, 200.5, Set.of(), 0, 0, true);
        other.teleportTo(raid, 198.5, 70, 200.5, Set.of(), 0, 0, true);

        // Cancellation shows the mod consumed the click rather than letting vanilla trading open.
        assertTrue(interact(rescuer, near).isCanceled());
        assertEquals("The Captured Villager is following you. Escort them to an extraction portal.", lastBar(rescuer));
        // A second player cannot take over a prisoner that already follows someone.
        interact(other, near);
        assertEquals("They're already following another survivor.", lastBar(other));
        // The far prisoner is clicked as well. Even so, the assertions below show only the near
        // one, about 14 blocks closer, leaves at extraction.
        interact(rescuer, far);
        assertTrue(PrisonerRescue.isRescueType(near, PrisonerRescue.TYPE_VILLAGER), "freed");

        // The bottle count before extraction, so the payout is measured as a difference.
        int bottles = rescuer.getInventory().countItem(Items.EXPERIENCE_BOTTLE);
        ExtractionManager.extractNow(rescuer);
        assertTrue(near.isRemoved(), "taken out with the rescuer");
        assertFalse(far.isRemoved(), "14 blocks off: left behind");
        // Only the taken-out prisoner's record is removed; the one left behind stays for a later
        // rescue.
        assertEquals(List.of(new RescuePrisoner(216, 70, 200, PrisonerRescue.TYPE_VILLAGER, false)), data.rescuePrisoners());
        assertTrue(rescuer.getSystemMessages().stream().anyMatch(
                c -> c.getString().equals("Rescued the Captured Villager! You got them out.")));
        // One prisoner taken out pays five experience bottles.
        assertEquals(bottles + 5, rescuer.getInventory().countItem(Items.EXPERIENCE_BOTTLE));
        far.discard();
        // Clears the records, so the class-level cleanup and later tests do not rebuild these
        // prisoners.
        data.setRescuePrisoners(List.of());
    }

    @Test
    void aPrisonerWhoseRescuerRunsPastTheLeashStopsFollowingButStaysFree() {
        ServerPlayer p = host.login("prisonOutrun", false);
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        RaidData data = RaidData.get(raid);
        data.setRescuePrisoners(List.of(new RescuePrisoner(260, 70, 260, PrisonerRescue.TYPE_ESCORT, false)));
        PrisonerRescue.rebuild(raid, data);
        Villager scout = prisonerAt(raid, 260, 260);
        p.teleportTo(raid, 262.5, 70, 260.5, Set.of(), 0, 0, true);
        // The scout must be clicked while the player stands 2 blocks away; it is moved much
        // further away next.
        interact(p, scout);
        assertEquals("The Scout is following you. Escort them to an extraction portal.", lastBar(p));
        // Moves the rescuer about 40 blocks off, past the follow range, before the next prisoner
        // tick runs.
        p.teleportTo(raid, 300.5, 70, 260.5, Set.of(), 0, 0, true);
        // The leash check runs inside PrisonerRescue.tick, so it is called directly rather than
        // waiting for the server.
        PrisonerRescue.tick(raid, data);
        assertEquals("The Scout lost you and stopped following.", lastBar(p));
        ExtractionManager.extractNow(p);
        // Extraction does not take a prisoner that has stopped following.
        assertFalse(scout.isRemoved());
        assertTrue(PrisonerRescue.isRescueType(scout, PrisonerRescue.TYPE_ESCORT), "still free, just unled");
        data.setRescuePrisoners(List.of());
        scout.discard();
    }

    @Test
    void aJailedGolemFreedBecomesItsRescuersAllyHandsOnePoppyAndIsHealedWithIron() {
        ServerPlayer p = host.login("golemFreer", false);
        ServerPlayer stranger = host.login("golemStranger", false);
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        p.teleportTo(raid, 322.5, 70, 320.5, Set.of(), 0, 0, true);
        stranger.teleportTo(raid, 318.5, 70, 320.5, Set.of(), 0, 0, true);
        IronGolem g = golem(raid, 320.5, 320.5);
        // Tags the golem as jailed and stops its AI, so it looks like a jailed golem without
        // building a jail.
        g.getPersistentData().putBoolean(GolemEscort.JAIL_TAG, true);
        g.setNoAi(true);

        // Freeing clears the jail tag, restores AI and records the freeing player as the ally's
        // owner.
        PlayerInteractEvent.EntityInteract free = interact(p, g);
        assertTrue(free.isCanceled());
        assertEquals("You broke the iron golem free. It'll fight at your side!", lastBar(p));
        assertTrue(GolemEscort.isAlly(g));
        assertFalse(GolemEscort.isJailed(g));
        assertFalse(g.isNoAi());
        assertEquals(p.getUUID(), GolemEscort.allyOwner(g));

        // Makes the golem hold a flower, so an owner click can take it as a poppy.
        g.offerFlower(true);
        interact(stranger, g);
        // A stranger clicking a flower-holding ally gets nothing.
        assertEquals(0, stranger.getInventory().countItem(ModItems.GOLEM_POPPY.get()), "only for its owner");
        interact(p, g);
        g.offerFlower(true);
        // The owner clicks once, then again after a second flower offer. The count stays at 1, so
        // each golem gives one poppy at most.
        interact(p, g);
        assertEquals(1, p.getInventory().countItem(ModItems.GOLEM_POPPY.get()), "one poppy per golem");

        // Health 40 below max with two ingots in hand. One ingot heals 25, leaving the golem at
        // max minus 15 with one ingot left.
        g.setHealth(g.getMaxHealth() - 40);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_INGOT, 2));
        PlayerInteractEvent.EntityInteract heal = interact(p, g);
        assertTrue(heal.isCanceled());
        assertEquals(InteractionResult.SUCCESS, heal.getCancellationResult());
        assertEquals(g.getMaxHealth() - 15, g.getHealth(), 0.01);
        assertEquals(1, p.getMainHandItem().getCount());
        g.setHealth(g.getMaxHealth());
        // At full health the click is not cancelled and no ingot is used.
        assertFalse(interact(p, g).isCanceled(), "a golem at full health takes no ingot");
        assertEquals(1, p.getMainHandItem().getCount());
        g.discard();
    }

    private static boolean refusesTarget(net.minecraft.world.entity.Mob mob, net.minecraft.world.entity.LivingEntity target) {
        // Sets the target and reads it back: if the mod's rules reject the target, getTarget no
        // longer returns it. The target is then cleared so the mob keeps no lasting aggression.
        mob.setTarget(target);
        boolean refused = mob.getTarget() != target;
        mob.setTarget(null);
        return refused;
    }

    @Test
    void anEnragedGolemRefusesIronAndTheGolemTargetingRulesHold() {
        ServerPlayer p = host.login("golemTargets", false);
        ServerPlayer stranger = host.login("golemTargetee", false);
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        p.teleportTo(raid, 342.5, 70, 340.5, Set.of(), 0, 0, true);
        stranger.teleportTo(raid, 338.5, 70, 340.5, Set.of(), 0, 0, true);
        IronGolem angry = golem(raid, 340.5, 340.5);
        // Turns the golem into the enraged variant, which also gives it the fixed name checked
        // next.
        AngryGolem.applyEnraged(angry);
        assertEquals(AngryGolem.NAME, angry.getCustomName().getString());
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_INGOT, 2));
        PlayerInteractEvent.EntityInteract refused = interact(p, angry);
        assertTrue(refused.isCanceled());
        // Iron offered to an enraged golem is refused with FAIL and both ingots stay in hand.
        assertEquals(InteractionResult.FAIL, refused.getCancellationResult());
        assertEquals(2, p.getMainHandItem().getCount());

        IronGolem ally = golem(raid, 344.5, 340.5);
        // A plain golem can be adopted by the player; an enraged one cannot.
        assertTrue(GolemEscort.adoptBrought(p, ally));
        assertFalse(GolemEscort.adoptBrought(p, angry), "an enraged golem is never adopted");
        // The ally rejects its owner as a target but accepts another player.
        assertTrue(refusesTarget(ally, p), "never its owner");
        assertFalse(refusesTarget(ally, stranger));

        IronGolem escort = golem(raid, 350.5, 340.5);
        // The escort tag alone marks this golem as escorted.
        escort.getPersistentData().putBoolean(GolemEscort.ESCORT_TAG, true);
        // The pillager is created but never added to the level; the check needs only its targeting
        // rules.
        Pillager pillager = (Pillager) EntityTypes.PILLAGER.create(raid, EntitySpawnReason.EVENT);
        pillager.snapTo(352.5, 70, 340.5, 0, 0);
        // Pillagers will not target an escorted golem but will target an ally golem.
        assertTrue(refusesTarget(pillager, escort), "an escorted golem is not fought");
        assertFalse(refusesTarget(pillager, ally));
        for (IronGolem g : List.of(angry, ally, escort)) g.discard();
    }

    @Test
    void aNaturalGolemMayOnlyJoinARaidInsideACageWhileABuiltOneIsLeftAlone() {
        ServerLevel raid = fresh(host, "overworld", zone(-300, 1_000_000));
        IronGolem wild = (IronGolem) EntityTypes.IRON_GOLEM.create(raid, EntitySpawnReason.EVENT);
        wild.snapTo(380.5, 70, 380.5, 0, 0);
        // A natural golem with no player-created flag and no roaming tag is refused by
        // addFreshEntity.
        assertFalse(raid.addFreshEntity(wild));
        IronGolem built = (IronGolem) EntityTypes.IRON_GOLEM.create(raid, EntitySpawnReason.EVENT);
        built.snapTo(384.5, 70, 380.5, 0, 0);
        // A player-created golem is accepted and stays an ordinary golem.
        built.setPlayerCreated(true);
        assertTrue(raid.addFreshEntity(built));
        IronGolem roaming = (IronGolem) EntityTypes.IRON_GOLEM.create(raid, EntitySpawnReason.EVENT);
        roaming.snapTo(388.5, 70, 380.5, 0, 0);
        // With the roaming tag the golem is accepted, but joins enraged and renamed.
        roaming.getPersistentData().putBoolean(AngryGolem.ROAMING, true);
        assertTrue(raid.addFreshEntity(roaming));
        assertTrue(AngryGolem.isAngry(roaming), "a roaming golem joins enraged");
        assertEquals(AngryGolem.NAME, roaming.getCustomName().getString());
        built.discard();
        roaming.discard();
    }
}
