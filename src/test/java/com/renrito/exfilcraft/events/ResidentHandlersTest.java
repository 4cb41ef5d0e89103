/*
 * Checks how entities added to a player's home level are handled, and how resident deaths are
 * reported to the owner. Adoption is checked by adding villagers and parrots to the home level and
 * reading the resident registry and pet state afterwards. Deaths are checked by killing configured
 * residents at home and in the overworld raid, then reading the translation keys of the owner's
 * system messages. The raid test copies that level's resident-death list first and restores it in
 * finally.
 */
package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.dimension.PlotResidents;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.quest.QuestActors;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModEntities;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.monster.zombie.Zombie;
import org.junit.jupiter.api.Test;

/** Residents and pets on a plot: adoption of unstamped villagers and old quest pets, and the death notices. */
class ResidentHandlersTest {
    private final Host host = Host.shared();

    /**
     * The home level is found by the owner's UUID, so each test gets the home of the player it
     * just logged in.
     */
    private ServerLevel homeOf(ServerPlayer owner) {
        return host.server().getLevel(ModDimensions.homeLevelKey(owner.getUUID()));
    }

    /**
     * Keeps only translatable messages and returns their keys, so asserts match keys instead of
     * rendered text.
     */
    private static List<String> keys(ServerPlayer p) {
        return p.getSystemMessages().stream().map(Component::getContents)
                .filter(TranslatableContents.class::isInstance).map(c -> ((TranslatableContents) c).getKey()).toList();
    }

    @Test
    void aPlotVillagerBornOnThePlotIsAdoptedAsAResidentButNotOffThePlot() {
        ServerPlayer owner = host.login("adoptingOwner", false);
        ServerLevel home = homeOf(owner);
        PlayerHomeData data = ModAttachments.get(owner);
        PlotVillagerEntity born = new PlotVillagerEntity(ModEntities.PLOT_VILLAGER.get(), home);
        // The villager is placed 1.5 blocks inside the origin of plot 0, and that position is what
        // makes it a resident of plot 0.
        born.setPos(data.plotOriginX(0) + 1.5, 64, data.plotOriginZ(0) + 1.5);
        assertTrue(home.addFreshEntity(born));
        assertTrue(PlotResidents.isResident(born));
        assertEquals(0, PlotResidents.plotOf(host.server(), owner.getUUID(), born.getUUID()));
        PlotVillagerEntity stray = new PlotVillagerEntity(ModEntities.PLOT_VILLAGER.get(), home);
        // The same villager type placed 5000 blocks away in x is added normally but is not
        // adopted.
        stray.setPos(data.plotOriginX(0) + 5000.5, 64, data.plotOriginZ(0) + 1.5);
        assertTrue(home.addFreshEntity(stray));
        assertFalse(PlotResidents.isResident(stray));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    void aQuestPetThatCameHomeIsHandedToThePlotOwnerAndAStuckNameTagIsHidden() {
        ServerPlayer owner = host.login("petAdopter", false);
        ServerLevel home = homeOf(owner);
        // The raw cast lets the parrot type build a plain TamableAnimal, and the annotation above
        // is there for that cast.
        TamableAnimal questPet = new TamableAnimal((EntityType) EntityTypes.PARROT, home);
        QuestActors.stamp(questPet, "npc:lost_parrot");
        questPet.setInvulnerable(true);
        questPet.setCustomNameVisible(true);
        assertTrue(home.addFreshEntity(questPet));
        // Once added, the stamped quest pet is tamed by the plot owner, made vulnerable and loses
        // its quest stamp.
        assertTrue(questPet.isTame());
        assertTrue(questPet.isOwnedBy(owner));
        assertFalse(questPet.isInvulnerable());
        assertNull(QuestActors.stampedId(questPet));
        TamableAnimal pet = new TamableAnimal((EntityType) EntityTypes.PARROT, home);
        pet.setCustomNameVisible(true);
        assertTrue(home.addFreshEntity(pet));
        // An ordinary pet only has its visible name tag hidden and stays untamed.
        assertFalse(pet.isCustomNameVisible());
        assertFalse(pet.isTame(), "an ordinary pet is not handed over");
    }

    @Test
    void aResidentsDeathIsReportedToItsOwnerAsAPlotOrARaidDeath() {
        ServerPlayer owner = host.login("grievingOwner", false);
        ServerLevel home = homeOf(owner);
        PlayerHomeData data = ModAttachments.get(owner);
        PlotVillagerEntity atHome = new PlotVillagerEntity(ModEntities.PLOT_VILLAGER.get(), home);
        // The villager is configured for plot 0's origin and size, but it is never added to the
        // world before it dies.
        PlotResidents.configureResident(atHome, data.plotOriginX(0), data.plotOriginZ(0), data.plotSizeAt(0));
        Zombie z = new Zombie(EntityTypes.ZOMBIE, home);
        // Float.MAX_VALUE kills it in one hit, and the owner is sent the plot-death key.
        atHome.hurtServer(home, z.damageSources().source(DamageTypes.MOB_ATTACK, z), Float.MAX_VALUE);
        assertTrue(keys(owner).contains("exfilcraft.resident.death.plot"), keys(owner).toString());

        ServerLevel raid = host.server().getLevel(ModDimensions.raidLevelKey("overworld"));
        PlotVillagerEntity deployed = new PlotVillagerEntity(ModEntities.PLOT_VILLAGER.get(), raid);
        PlotResidents.configureResident(deployed, data.plotOriginX(0), data.plotOriginZ(0), data.plotSizeAt(0));
        // Recording links the raid villager to the owner's plot 0, so its death can be reported to
        // that owner.
        PlotResidents.record(host.server(), owner.getUUID(), deployed, 0);
        deployed.setPos(77, 64, 88);
        // The list is copied before the kill, so the size check below is relative to it and
        // finally can put it back.
        var saved = List.copyOf(RaidData.get(raid).residentDeaths());
        try {
            deployed.hurtServer(raid, z.damageSources().source(DamageTypes.MOB_ATTACK, z), Float.MAX_VALUE);
            assertTrue(keys(owner).contains("exfilcraft.resident.death.raid"), keys(owner).toString());
            var deaths = RaidData.get(raid).residentDeaths();
            assertEquals(saved.size() + 1, deaths.size());
            assertEquals(owner.getUUID(), deaths.getLast().owner());
            // The death record keeps the x of the position set above, 77.
            assertEquals(77, deaths.getLast().x());
        } finally {
            RaidData.get(raid).setResidentDeaths(saved);
        }
    }
}
