package com.renrito.exfilcraft.schematic.trait;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.config.ServerRules;
import com.renrito.exfilcraft.enchant.EnchantSlots;
import com.renrito.exfilcraft.Hits;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.extraction.ExtractionManager;
import com.renrito.exfilcraft.network.NoiseSilencePayload;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModDataComponents;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.schematic.roll.RolledTrait;
import com.renrito.exfilcraft.schematic.roll.TraitRolls;
import com.renrito.exfilcraft.schematic.roll.TraitStat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.ToDoubleFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.VanillaGameEvent;
import net.neoforged.neoforge.event.enchanting.EnchantedBlockLootEvent;
import net.neoforged.neoforge.event.enchanting.EnchantedEntityLootEvent;
import org.junit.jupiter.api.Test;

/**
 * The shipped trait stats, one per effect type, at work on a player: each piece is rolled at tier 3
 * under the shipped condition "crowded" (another player within 32 blocks), so every test puts a
 * second player next to the holder.
 */
class TraitEffectsTest {
    private final Host host = Host.shared();

    private void ticks(int n) {
        for (int i = 0; i < n; i++) host.tick();
    }

    private ServerPlayer at(String name, ServerLevel level, double x, double z) {
        ServerPlayer p = host.login(name, false);
        p.teleportTo(level, x + 0.5, 64, z + 0.5, Set.of(), 0f, 0f, false);
        return p;
    }

    private ServerPlayer at(String name, double x, double z) {
        return at(name, host.server().overworld(), x, z);
    }

    private static ItemStack traited(Item item, String stat, int tier) {
        ItemStack stack = new ItemStack(item);
        stack.set(ModDataComponents.ROLLED_TRAIT.get(), new RolledTrait("crowded", stat, tier));
        return stack;
    }

    private static TraitStat stat(String id) {
        return TraitRolls.stat(id);
    }

    private Holder<Enchantment> enchantment(ResourceKey<Enchantment> key) {
        return host.server().overworld().registryAccess().lookupOrThrow(Registries.ENCHANTMENT).getOrThrow(key);
    }

    private static DamageSource melee(ServerPlayer by) {
        return by.damageSources().playerAttack(by);
    }

    private static void assertDescribed(String text, String stat) {
        // The condition's line wraps the stat's; an untranslated description is its own pattern,
        // with one %s for the signed readout.
        var outer = (TranslatableContents) new RolledTrait("crowded", stat, 3).description().getContents();
        var line = (TranslatableContents) ((Component) outer.getArgs()[0]).getContents();
        assertEquals(2, line.getKey().split("%s", -1).length, line.getKey());
        assertEquals(text, line.getKey().replace("%s", String.valueOf(line.getArgs()[0])));
    }

    @Test
    void theShippedCatalogueHoldsOneStatPerEffectOnFittingGear() {
        Map<String, ToDoubleFunction<TraitStat>> effect = new LinkedHashMap<>();
        effect.put("roomy", s -> s.bonusSlots(3));
        effect.put("hasty", s -> s.extractionTicksSaved(3));
        effect.put("shrouded", s -> s.visibilityReduction(3));
        effect.put("muffled", s -> s.silences(3).size());
        effect.put("piercing", s -> s.projectileDamage(3));
        effect.put("sweeping", s -> s.areaBlowBonus(3));
        effect.put("duelling", s -> s.pvpDamage(3));
        effect.put("hunting", s -> s.pvpProjectileDamage(3));
        effect.put("lucky", s -> s.bonusDropLevels(3));
        effect.put("warded", s -> s.pvpResist(3));
        Map<String, Item> gear = Map.of("roomy", Items.IRON_CHESTPLATE, "hasty", Items.IRON_LEGGINGS,
                "shrouded", Items.IRON_HELMET, "muffled", Items.IRON_BOOTS, "piercing", Items.BOW,
                "sweeping", ModItems.IRON_GREATSWORD.get(), "duelling", Items.IRON_SWORD, "hunting", Items.CROSSBOW,
                "lucky", Items.IRON_PICKAXE, "warded", Items.IRON_CHESTPLATE);
        for (var e : effect.entrySet()) {
            TraitStat s = stat(e.getKey());
            assertNotNull(s, e.getKey());
            assertTrue(e.getValue().applyAsDouble(s) > 0, e.getKey() + " carries its effect");
            assertEquals(1, s.effects().size(), e.getKey());
            assertTrue(s.suits(new ItemStack(gear.get(e.getKey()))), e.getKey() + " fits where its effect is read");
        }
        // The description's placeholder takes the signed readout.
        assertDescribed("+15% Damage to Players", "duelling");
        assertDescribed("-0.6s Extraction Time", "hasty");
        assertDescribed("+1 Enchantment Slot", "roomy");
    }

    @Test
    void pvpTraitsRaiseMeleeAndRangedHitsAndWardTheWearer() {
        ServerPlayer attacker = at("pvpTraitHitter", -8000, -8000);
        ServerPlayer victim = at("pvpTraitVictim", -7998, -8000);
        attacker.setItemSlot(EquipmentSlot.MAINHAND, traited(Items.IRON_SWORD, "duelling", 3));
        attacker.setItemSlot(EquipmentSlot.OFFHAND, traited(Items.CROSSBOW, "hunting", 1));
        victim.setItemSlot(EquipmentSlot.CHEST, traited(Items.IRON_CHESTPLATE, "warded", 3));
        ticks(20);

        double ward = 1 - stat("warded").pvpResist(3); // the victim's worn PvP resist
        // the chestplate's 6 armour takes its share of the raised hit before the ward
        assertEquals(Hits.afterArmour(10 * (1 + stat("duelling").pvpDamage(3)), 6) * ward,
                Hits.taken(victim, melee(attacker), 10f), 1e-4, "melee: main-hand bonus");

        Arrow arrow = new Arrow(attacker.level(), attacker, new ItemStack(Items.ARROW), new ItemStack(Items.CROSSBOW));
        assertEquals(Hits.afterArmour(10 * (1 + stat("hunting").pvpProjectileDamage(1)), 6) * ward,
                Hits.taken(victim, attacker.damageSources().arrow(arrow, attacker), 10f), 1e-4, "ranged: projectile bonus");

        Zombie mob = new Zombie(EntityTypes.ZOMBIE, victim.level());
        assertEquals(Hits.afterArmour(10, 6), Hits.taken(victim, mob.damageSources().mobAttack(mob), 10f), 1e-4,
                "the ward is against players only");
    }

    @Test
    void aMobIsTrackedWhileItWearsATrait() {
        ServerPlayer p = at("traitMobHitter", -8700, -8000);
        ServerLevel level = p.level();
        Zombie z = new Zombie(EntityTypes.ZOMBIE, level);
        z.snapTo(-8697.5, 64, -7999.5, 0f, 0f);
        assertTrue(level.addFreshEntity(z));
        try {
            ItemStack chest = traited(Items.IRON_CHESTPLATE, "warded", 3);
            z.setItemSlot(EquipmentSlot.CHEST, chest);
            ticks(20);
            // its own 2 armour and the chestplate's 6 take their share before the ward
            assertEquals(Hits.afterArmour(10, 8) * (1 - stat("warded").pvpResist(3)), Hits.taken(z, melee(p), 10f), 1e-4);

            z.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
            host.tick(); // the server tick notices the chestplate is gone
            assertEquals(Hits.afterArmour(10, 2), Hits.taken(z, melee(p), 10f), 1e-4,
                    "dropped with its effects when the trait comes off");
        } finally {
            z.discard();
        }
    }

    @Test
    void aProjectileTraitRaisesTheArrowsBaseDamage() {
        ServerPlayer archer = at("traitArcher", -8100, -8000);
        at("traitArcherMate", -8102, -8000);
        archer.setItemSlot(EquipmentSlot.MAINHAND, traited(Items.BOW, "piercing", 3));
        ticks(20);
        Arrow arrow = new Arrow(archer.level(), archer, new ItemStack(Items.ARROW), archer.getMainHandItem());
        double base = arrow.getBaseDamage();
        assertTrue(archer.level().addFreshEntity(arrow));
        arrow.discard();
        assertEquals(base * (1 + stat("piercing").projectileDamage(3)), arrow.getBaseDamage(), 1e-9);
    }

    @Test
    void anAreaBlowTraitWidensTheCleave() {
        ServerPlayer p = at("traitCleaver", -8200, -8000);
        at("traitCleaverMate", -8203, -8000);
        p.setItemSlot(EquipmentSlot.MAINHAND, traited(ModItems.IRON_GREATSWORD.get(), "sweeping", 3));
        ServerLevel level = p.level();
        Zombie struck = new Zombie(EntityTypes.ZOMBIE, level), near = new Zombie(EntityTypes.ZOMBIE, level);
        struck.snapTo(-8198.5, 64, -7999.5, 0f, 0f);
        near.snapTo(-8197.5, 64, -7999.5, 0f, 0f);
        assertTrue(level.addFreshEntity(struck) && level.addFreshEntity(near));
        try {
            ticks(20);
            float before = near.getHealth();
            struck.hurtServer(level, melee(p), 5f);
            double fraction = Math.min(1.0, 0.5 + stat("sweeping").areaBlowBonus(3));
            assertEquals(Hits.afterArmour(p.getAttributeValue(Attributes.ATTACK_DAMAGE) * fraction, 2), before - near.getHealth(), 1e-4);
        } finally {
            struck.discard();
            near.discard();
        }
    }

    @Test
    void aBonusDropTraitAddsFortuneNearOthersAndLootingToTheKiller() {
        ServerPlayer miner = at("traitMiner", -8300, -8000);
        at("traitMinerMate", -8302, -8000);
        ItemStack pick = traited(Items.IRON_PICKAXE, "lucky", 3);
        ServerLevel level = miner.level();
        int extra = stat("lucky").bonusDropLevels(3);

        var near = new EnchantedBlockLootEvent(level, new BlockPos(-8301, 63, -8000), Blocks.STONE.defaultBlockState(),
                pick, enchantment(Enchantments.FORTUNE), 2);
        NeoForge.EVENT_BUS.post(near);
        assertEquals(2 + extra, near.getEnchantmentLevel());
        // The condition is read at the block: nobody within 32 blocks of it, no bonus.
        var far = new EnchantedBlockLootEvent(level, new BlockPos(-8300, 63, -8100), Blocks.STONE.defaultBlockState(),
                pick, enchantment(Enchantments.FORTUNE), 2);
        NeoForge.EVENT_BUS.post(far);
        assertEquals(2, far.getEnchantmentLevel());

        miner.setItemSlot(EquipmentSlot.MAINHAND, traited(Items.IRON_SWORD, "lucky", 3));
        Zombie z = new Zombie(EntityTypes.ZOMBIE, level);
        z.snapTo(-8299.5, 64, -7999.5, 0f, 0f);
        var loot = new EnchantedEntityLootEvent(z, melee(miner), enchantment(Enchantments.LOOTING), 0);
        NeoForge.EVENT_BUS.post(loot);
        assertEquals(extra, loot.getEnchantmentLevel());
    }

    @Test
    void aVisibilityTraitHidesTheWearerAndSetsHisStealth() {
        ServerPlayer p = at("traitShroud", -8400, -8000);
        ServerPlayer looker = at("traitShroudMate", -8402, -8000);
        p.setItemSlot(EquipmentSlot.HEAD, traited(Items.IRON_HELMET, "shrouded", 3));
        ticks(20);
        double factor = 1 - stat("shrouded").visibilityReduction(3);
        assertEquals(factor, p.getVisibilityPercent(looker), 1e-6);
        assertEquals((float) factor, p.getData(ModAttachments.STEALTH.get()).factor, 1e-6);

        // Four shrouded pieces would take off more than half: the worn factor stops at 0.5.
        p.setItemSlot(EquipmentSlot.CHEST, traited(Items.IRON_CHESTPLATE, "shrouded", 3));
        p.setItemSlot(EquipmentSlot.LEGS, traited(Items.IRON_LEGGINGS, "shrouded", 3));
        p.setItemSlot(EquipmentSlot.FEET, traited(Items.IRON_BOOTS, "shrouded", 3));
        ticks(20);
        assertTrue(4 * stat("shrouded").visibilityReduction(3) > 0.5);
        assertEquals(RolledTrait.MIN_VISIBILITY, p.getVisibilityPercent(looker), 1e-6);
    }

    private static NoiseSilencePayload lastSilence(ServerPlayer p) {
        NoiseSilencePayload last = null;
        for (var payload : p.getReceivedPayloads()) if (payload instanceof NoiseSilencePayload n) last = n;
        return last;
    }

    @Test
    void aNoiseTraitSilencesStepsAndTellsTheClient() {
        ServerPlayer p = at("traitMuffled", -8500, -8000);
        ServerPlayer mate = at("traitMuffledMate", -8502, -8000);
        p.setItemSlot(EquipmentSlot.FEET, traited(Items.IRON_BOOTS, "muffled", 3));
        ticks(20);
        int mask = NoiseKind.mask(Set.of(NoiseKind.WALK, NoiseKind.RUN));
        assertEquals(new NoiseSilencePayload(mask), lastSilence(p));
        var step = new VanillaGameEvent(p.level(), GameEvent.STEP, p.position(), p);
        NeoForge.EVENT_BUS.post(step);
        assertTrue(step.isCanceled(), "step silenced");
        var hurt = new VanillaGameEvent(p.level(), GameEvent.ENTITY_DAMAGE, p.position(), p);
        NeoForge.EVENT_BUS.post(hurt);
        assertFalse(hurt.isCanceled(), "hurt is not among the silenced kinds");

        mate.teleportTo(host.server().overworld(), 0.5, 64, 0.5, Set.of(), 0f, 0f, false);
        ticks(20);
        assertEquals(new NoiseSilencePayload(0), lastSilence(p), "unsilenced when alone");
    }

    @Test
    void anExtractTimeTraitShortensTheCast() {
        ServerLevel raid = host.server().getLevel(ModDimensions.raidLevelKey("overworld"));
        if (raid == null) {
            raid = new ServerLevel(host.server(), ModDimensions.raidLevelKey("overworld"));
            host.server().addLevel(raid);
        }
        BlockPos portal = new BlockPos(-8600, 70, -8000);
        ServerPlayer p = at("traitHasty", raid, portal.getX(), portal.getZ());
        p.teleportTo(raid, portal.getX() + 0.5, portal.getY(), portal.getZ() + 0.5, Set.of(), 0f, 0f, false);
        at("traitHastyMate", raid, portal.getX() + 2, portal.getZ());
        p.setItemSlot(EquipmentSlot.LEGS, traited(Items.IRON_LEGGINGS, "hasty", 3));
        raid.setBlock(portal, ModBlocks.EXTRACTION_PORTAL.get().defaultBlockState(), 3);
        int cast = ServerRules.i(ServerRules.Rule.CAST_TIME_TICKS) - stat("hasty").extractionTicksSaved(3);
        assertTrue(cast >= 2 && cast + 2 < ServerRules.i(ServerRules.Rule.CAST_TIME_TICKS) - 2, "cast " + cast);
        ExtractionManager.begin(p);
        ticks(cast - 2);
        assertTrue(ExtractionManager.isExtracting(p.getUUID()));
        ticks(4);
        assertFalse(ExtractionManager.isExtracting(p.getUUID()), "done before the untraited cast time");
        assertEquals(ModDimensions.homeLevelKey(p.getUUID()), p.level().dimension());
    }

    @Test
    void aBonusSlotTraitAddsOneEnchantmentSlot() {
        ItemStack plain = new ItemStack(Items.IRON_CHESTPLATE);
        assertEquals(EnchantSlots.capOf(plain) + 1, EnchantSlots.capOf(traited(Items.IRON_CHESTPLATE, "roomy", 3)));
    }
}
