/*
 * Checks that a plot resident's stats and behaviour follow the trade set by her job tool. A helper
 * creates a resident through the resident command, and another assigns a profession by putting a
 * tool in the job slot and ticking the server. The tests then read exfilcraft attribute modifiers,
 * apply magic damage, or watch for a thrown splash potion. All tests share one server from
 * `Host.shared()`, so each uses its own owner name to keep its resident apart.
 */
package com.renrito.exfilcraft.squad;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.dimension.PlotResidents;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.villager.PlotJobs;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

/** A resident's trade bonuses follow her profession and off hand; a cleric takes half magic damage and splashes hurt friends. */
class ProfessionStatsTest {
    /**
     * The server is shared by every test class here, so state left behind by one test can be seen
     * by the next.
     */
    private final Host host = Host.shared();

    /**
     * Asks the command to add a resident, which must report 1, then takes the first resident
     * listed in the owner's home level at plot index 0.
     */
    private PlotVillagerEntity resident(String owner) {
        ServerPlayer op = host.login(owner, true);
        assertEquals(1, host.run(op, "exfilcraft resident add"));
        ServerLevel home = host.server().getLevel(ModDimensions.homeLevelKey(op.getUUID()));
        return (PlotVillagerEntity) PlotResidents.list(home, ModAttachments.get(op), 0).get(0);
    }

    /** Hands her the job tool, as the equipment menu does. */
    private void become(PlotVillagerEntity pv, ResourceKey<VillagerProfession> job, ItemStack tool) {
        // Puts the tool in the job slot and derives the profession from it, as the menu would.
        pv.setItemSlot(PlotJobs.SLOT, tool);
        PlotJobs.applyJob(pv, PlotJobs.professionFor(pv));
        // Fails early if the tool did not map to the expected trade, so later stat checks are not
        // misread.
        assertTrue(pv.getVillagerData().profession().is(job));
        // Forty ticks give tick-driven updates time to settle before anything is asserted.
        for (int i = 0; i < 40; i++) host.tick();
    }

    private static double bonus(PlotVillagerEntity pv, Holder<Attribute> attr, String id) {
        // Looks up a modifier by its exfilcraft id. An absent modifier reads as 0, so "removed"
        // and "never added" both pass a zero check.
        AttributeModifier m = pv.getAttribute(attr).getModifier(Identifier.fromNamespaceAndPath("exfilcraft", id));
        return m == null ? 0 : m.amount();
    }

    @Test
    void bonusesFollowTheTradeAndTheShield() {
        PlotVillagerEntity pv = resident("profBonusOwner");
        // The shield goes on before the trade is set, so the ticks inside `become` already see it.
        pv.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD));
        become(pv, VillagerProfession.ARMORER, new ItemStack(Items.IRON_INGOT));
        // An armorer with a shield expects 3 armor from the trade plus a separate 1 from the
        // shield, held under two different ids.
        assertEquals(3, bonus(pv, Attributes.ARMOR, "profession_armor"));
        assertEquals(1, bonus(pv, Attributes.ARMOR, "shield_guard"));
        assertEquals(0, bonus(pv, Attributes.ATTACK_DAMAGE, "profession_attack"));

        // Emptying the off hand and switching to weaponsmith checks that both armor modifiers are
        // removed, not just replaced.
        pv.setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
        become(pv, VillagerProfession.WEAPONSMITH, new ItemStack(Items.IRON_SWORD));
        assertEquals(0, bonus(pv, Attributes.ARMOR, "profession_armor"), "the old trade's bonus is stripped");
        assertEquals(0, bonus(pv, Attributes.ARMOR, "shield_guard"));
        assertEquals(3, bonus(pv, Attributes.ATTACK_DAMAGE, "profession_attack"));
    }

    @Test
    void aClericTakesHalfOfAMagicHitOnly() {
        PlotVillagerEntity pv = resident("profClericOwner");
        ServerLevel level = (ServerLevel) pv.level();
        become(pv, VillagerProfession.CLERIC, new ItemStack(Items.REDSTONE));
        // Baseline health is taken after the job change, so the later comparison counts only the
        // hit.
        float full = pv.getHealth();
        pv.hurtServer(level, pv.damageSources().source(DamageTypes.MAGIC), 6f);
        // A magic hit of 6 costs the cleric only 3, which means half the damage is taken.
        assertEquals(full - 3f, pv.getHealth(), 1e-4);
        // Health is restored so the farmer check starts from the same baseline.
        pv.setHealth(full);

        become(pv, VillagerProfession.FARMER, new ItemStack(Items.IRON_HOE));
        // Clearing the hurt cooldown makes sure the second hit lands in full rather than being cut
        // short by the first.
        pv.invulnerableTime = 0;
        pv.hurtServer(level, pv.damageSources().source(DamageTypes.MAGIC), 6f);
        // As a farmer, the same magic hit costs the full 6.
        assertEquals(full - 6f, pv.getHealth(), 1e-4);
    }

    @Test
    void aClericThrowsHerHealingSplashAtAHurtPlayerOnly() {
        PlotVillagerEntity pv = resident("profThrowOwner");
        ServerLevel home = (ServerLevel) pv.level();
        ServerPlayer owner = host.server().getPlayerList().getPlayerByName("profThrowOwner");
        // The owner is placed 3 blocks from her in her own level, well inside the 16-block search
        // box used below.
        owner.teleportTo(home, pv.getX() + 3, pv.getY(), pv.getZ(), java.util.Set.of(), 0f, 0f, false);
        // Two bottles let the count show that exactly one was used.
        ItemStack splash = new ItemStack(Items.SPLASH_POTION, 2);
        splash.set(net.minecraft.core.component.DataComponents.POTION_CONTENTS,
                new net.minecraft.world.item.alchemy.PotionContents(net.minecraft.world.item.alchemy.Potions.HEALING));
        pv.setItemSlot(EquipmentSlot.OFFHAND, splash);
        // With her equipment open in front of him she stands still instead of strolling out of his reach.
        com.renrito.exfilcraft.network.Net.send(owner, new com.renrito.exfilcraft.network.OpenPlotVillagerEquipmentPayload(pv.getId()));
        become(pv, VillagerProfession.CLERIC, new ItemStack(Items.REDSTONE));
        // Sixty ticks with the owner at full health must leave both bottles in place.
        for (int i = 0; i < 60; i++) host.tick();
        assertEquals(2, pv.getItemBySlot(EquipmentSlot.OFFHAND).getCount(), "nobody is hurt");

        // Dropping the owner to 5 health gives her a hurt target.
        owner.setHealth(5f);
        var thrown = java.util.List.<net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion>of();
        // The loop stops on the first tick a splash potion appears, so it is seen in flight before
        // it lands and disappears. After 60 ticks with none, the size check fails.
        for (int i = 0; i < 60 && thrown.isEmpty(); i++) {
            host.tick();
            thrown = home.getEntitiesOfClass(net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion.class,
                    pv.getBoundingBox().inflate(16), e -> true);
        }
        assertEquals(1, pv.getItemBySlot(EquipmentSlot.OFFHAND).getCount(), "one bottle thrown");
        assertEquals(1, thrown.size(), "a splash is on its way");
        // The projectile's owner must be this resident, not some other thrower.
        assertSame(pv, thrown.get(0).getOwner());
    }
}
