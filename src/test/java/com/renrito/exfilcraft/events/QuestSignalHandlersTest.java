package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.renrito.exfilcraft.RegistryAreaWorld;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.quest.QuestActors;
import com.renrito.exfilcraft.quest.QuestDef;
import com.renrito.exfilcraft.quest.QuestDefinitions;
import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.raid.RaidLevels;
import com.renrito.exfilcraft.registry.ModDimensions;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.illager.Pillager;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Game events that count for raid_action quests: splashing the undead, scouting through a spyglass. */
class QuestSignalHandlersTest {
    private final Host host = Host.shared();

    private static void quest(String id, String action) {
        QuestDefinitions.registerRuntime(id, QuestDef.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(
                "{\"displayName\": \"Signal\", \"steps\": [{\"id\": \"s\", \"objectives\": [{\"type\": \"raid_action\", \"action\": \""
                        + action + "\"}]}]}")).getOrThrow());
    }

    @AfterEach
    void leaveRaids() {
        RaidLevels.leaveRaids(host);
    }

    private ServerLevel raid() {
        return RegistryAreaWorld.levelOf(ModDimensions.raidLevelKey("overworld"));
    }

    // On ground far beyond where a raid window is ever planned (a reset shifts it within 2048 of the map's origin):
    // a layout an earlier visit built near the players would stand in the throws and the look.
    private ServerPlayer questing(String name, String questId, double x) {
        ServerPlayer p = host.login(name, false);
        p.teleportTo(raid(), x, 64, 6500.5, Set.of(), 0f, 0f, false);
        assertTrue(QuestManager.accept(p, questId));
        return p;
    }

    // The thrower stands four and a half blocks short of the spot (on its -Z side, facing it) and throws the
    // bottle from the hand; the host ticks until it has burst.
    private void splash(ServerPlayer thrower, Vec3 at, net.minecraft.core.Holder<net.minecraft.world.item.alchemy.Potion> potion) {
        thrower.teleportTo(raid(), at.x, 64, at.z - 4.5, Set.of(), 0f, 0f, false);
        ItemStack bottle = new ItemStack(Items.SPLASH_POTION);
        bottle.set(DataComponents.POTION_CONTENTS, new PotionContents(potion));
        thrower.setItemInHand(InteractionHand.MAIN_HAND, bottle);
        bottle.getItem().use(raid(), thrower, InteractionHand.MAIN_HAND);
        assertTrue(thrower.getMainHandItem().isEmpty(), "thrown");
        com.renrito.exfilcraft.Ticking.until(() -> raid().getEntitiesOfClass(ThrownSplashPotion.class,
                new net.minecraft.world.phys.AABB(BlockPos.containing(at)).inflate(8)).isEmpty());
    }

    @Test
    void aHealingSplashCountsOnlyWhenItCatchesTheUndead() {
        quest("evb_splash", SplashPotionQuestHandler.SPLASH_ACTION);
        ServerPlayer p = questing("undeadSplasher", "evb_splash", 520.5);
        Villager villager = new Villager(EntityTypes.VILLAGER, raid());
        villager.setPos(530.5, 64, 6500.5);
        raid().addFreshEntity(villager);
        splash(p, new Vec3(530.5, 64, 6500.5), Potions.HEALING);
        assertTrue(QuestManager.hasActive(p, "evb_splash"), "a villager is not undead");
        Zombie zombie = new Zombie(EntityTypes.ZOMBIE, raid());
        zombie.setPos(540.5, 64, 6500.5);
        zombie.setNoAi(true); // it stays where the potions land
        raid().addFreshEntity(zombie);
        splash(p, new Vec3(540.5, 64, 6500.5), Potions.POISON);
        assertTrue(QuestManager.hasActive(p, "evb_splash"), "poison heals nobody");
        splash(p, new Vec3(541.5, 64, 6500.5), Potions.HEALING);
        assertFalse(QuestManager.hasActive(p, "evb_splash"));
        villager.discard();
        zombie.discard();
    }

    @Test
    void spottingTheWarlordThroughASpyglassCountsButABareLookDoesNot() {
        quest("evb_scout", SpyglassScoutHandler.NPC_ACTION);
        ServerPlayer p = questing("warlordScout", "evb_scout", 560.5);
        Pillager warlord = new Pillager(EntityTypes.PILLAGER, raid());
        QuestActors.stamp(warlord, SpyglassScoutHandler.NPC_TARGET);
        warlord.setPos(560.5, 64, 6520.5); // on the floor straight ahead: yaw 0 looks along +Z
        raid().addFreshEntity(warlord);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.SPYGLASS));
        host.tick();
        assertTrue(QuestManager.hasActive(p, "evb_scout"), "not scoping");
        p.startUsingItem(InteractionHand.MAIN_HAND);
        host.tick();
        p.stopUsingItem();
        assertFalse(QuestManager.hasActive(p, "evb_scout"));
        warlord.discard(); // a stamped warlord left behind would stand in for a later deploy's own
    }
}
