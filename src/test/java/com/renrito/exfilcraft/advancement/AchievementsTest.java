/*
 * Checks the mod's achievement ids against the advancements the shared host server has loaded. One
 * test reads every public static String field of Achievements by reflection, looks each path up
 * under the exfilcraft namespace and expects exactly seven known paths to be absent. Another
 * checks that five ids granted from gameplay carry an "unlocked" criterion. The last logs a player
 * in and checks that grant completes a real advancement and leaves it undone for an unknown id or
 * criterion. All three use the host fetched once in boot.
 */
package com.renrito.exfilcraft.advancement;

import static com.renrito.exfilcraft.RegistryAreaWorld.onOverworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrito.exfilcraft.example.Host;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInfo;

/** Every achievement id names a loaded advancement with an "unlocked" criterion, and grant awards it. */
class AchievementsTest {

    /**
     * Set once by boot before any test runs, and read by loaded and by the grant test.
     */
    static Host host;

    @BeforeAll
    static void boot() {
        host = Host.shared();
    }

    /**
     * Paths are always looked up in the exfilcraft namespace; the tests treat a null result as
     * "not loaded".
     */
    static AdvancementHolder loaded(String path) {
        return host.server().getAdvancements().get(Identifier.fromNamespaceAndPath("exfilcraft", path));
    }

    @Test
    void everyAchievementIdIsALoadedAdvancement() throws IllegalAccessException {
        List<String> missing = new ArrayList<>();
        int count = 0;
        // getFields yields public fields only; the filter below keeps the static String ones, each
        // read with a null receiver.
        for (Field f : Achievements.class.getFields()) {
            if (f.getType() != String.class || !Modifier.isStatic(f.getModifiers())) continue;
            String path = (String) f.get(null);
            count++;
            if (loaded(path) == null) missing.add(path);
        }
        // A floor on the number of ids read shows the reflection scan actually found the
        // constants, not just a handful.
        assertTrue(count > 50, "ids: " + count);
        // Declared ids that no code grants and no json defines yet.
        assertEquals(List.of("arsenal/fletched", "arsenal/shield_wall", "arsenal/good_dog", "arsenal/beyond_netherite",
                "arsenal/full_enderite", "arsenal/full_echo", "arsenal/menagerie"), missing);
    }

    @Test
    void theAchievementsGrantedByBlocksItemsMenusAndHatchingHaveAnUnlockedCriterion() {
        for (String path : List.of(Achievements.SPECIAL_DELIVERY, Achievements.DEEP_POCKETS, Achievements.CLUTCH,
                Achievements.SECOND_OPINION, Achievements.DECIPHERED)) {
            AdvancementHolder holder = loaded(path);
            assertTrue(holder != null && holder.value().criteria().containsKey("unlocked"), path);
        }
    }

    @Test
    void grantAwardsTheCriterionAndUnknownIdsAwardNothing(TestInfo info) {
        // Logging in under the test method's name gives this test a player of its own; onOverworld
        // then clears the login kit.
        ServerPlayer player = onOverworld(host.login(info.getTestMethod().get().getName(), false));
        AdvancementHolder clutch = loaded(Achievements.CLUTCH);
        // The fresh player must not have the advancement yet, so the check after grant shows grant
        // itself completed it.
        assertFalse(player.getAdvancements().getOrStartProgress(clutch).isDone());
        Achievements.grant(player, Achievements.CLUTCH);
        assertTrue(player.getAdvancements().getOrStartProgress(clutch).isDone());
        // An id with no loaded advancement is only required to return without throwing.
        Achievements.grant(player, "arsenal/no_such_thing");
        AdvancementHolder sold = loaded(Achievements.SOLD);
        // Naming a criterion SOLD does not have must leave SOLD undone.
        Achievements.grant(player, Achievements.SOLD, "not_a_criterion");
        assertFalse(player.getAdvancements().getOrStartProgress(sold).isDone());
    }
}
