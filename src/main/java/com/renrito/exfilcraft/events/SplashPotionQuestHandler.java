package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.quest.NpcSpawnDef;
import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.raid.QuestNpcs;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.WorldSchematic;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.throwableitemprojectile.ThrownSplashPotion;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LecternBlock;
import net.minecraft.world.level.block.entity.LecternBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

/**
 * Quest hooks for splash potions thrown by players:
 *   - "splash_undead": a splash with an instant beneficial effect catches undead.
 *   - "wake_the_keeper": a regeneration splash lands deep inside a Stormborn Tomb next to a
 *     lectern holding the strange book with an observer behind it. The book is taken off
 *     the lectern and given to the player, and the catacombs keeper is spawned.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class SplashPotionQuestHandler {

    /** {@code raid} quest action: undead struck by a healing splash. */
    public static final String SPLASH_ACTION = "splash_undead";

    /** {@code raid} quest action: the ritual splash lands on the book lectern. */
    public static final String RITUAL_ACTION = "wake_the_keeper";

    /**
     * Used for both the kill-quest check and the NpcSpawnDef lookup, so it must match the keeper's
     * quest_npcs id.
     */
    private static final String KEEPER_NPC = "npc:catacombs_keeper";

    /** How close a splash must land to the lectern. */
    private static final int LECTERN_REACH = 3;

    /** Horizontal radius around a Stormborn Tomb schematic origin, and how far below its Y
     *  a splash must land, for the ritual to count. */
    private static final int TOMB_REACH = 340;
    /**
     * The splash must land at or below the tomb origin's Y minus 20. For an origin at Y 64, the
     * impact must be at Y 44 or lower.
     */
    private static final int TOMB_DEPTH = 20;

    private SplashPotionQuestHandler() {}

    @SubscribeEvent
    public static void onPotionImpact(ProjectileImpactEvent event) {
        if (!(event.getProjectile() instanceof ThrownSplashPotion potion)) return;
        if (!(potion.level() instanceof ServerLevel level)) return;
        if (!(potion.getOwner() instanceof ServerPlayer player)) return;

        // This is where the hit landed, not where the projectile entity stands. Both quest checks
        // measure from it.
        Vec3 at = event.getRayTraceResult().getLocation();
        ItemStack bottle = potion.getItem();

        // The two checks are independent, so one throw can count for both the splash and the
        // ritual.
        if (QuestManager.wantsRaidAction(player, SPLASH_ACTION) && healsTheLiving(bottle)) {
            creditUndeadCaught(player, potion, at);
        }
        // The ritual also runs for players who only hold the keeper-kill quest, so they can summon
        // the keeper they must kill.
        if ((QuestManager.wantsRaidAction(player, RITUAL_ACTION)
                || QuestManager.wantsNpcKill(player, KEEPER_NPC))
                && carriesRegeneration(bottle)) {
            tryRitual(level, player, at);
        }
    }

    /** True if the bottle carries an instant beneficial effect, such as healing. */
    private static boolean healsTheLiving(ItemStack bottle) {
        // A bottle without potion contents falls back to EMPTY, which has no effects, so this
        // returns false.
        PotionContents contents = bottle.getOrDefault(DataComponents.POTION_CONTENTS,
                PotionContents.EMPTY);
        for (MobEffectInstance instance : contents.getAllEffects()) {
            MobEffect effect = instance.getEffect().value();
            if (effect.isInstantaneous() && effect.isBeneficial()) return true;
        }
        return false;
    }

    private static boolean carriesRegeneration(ItemStack bottle) {
        PotionContents contents = bottle.getOrDefault(DataComponents.POTION_CONTENTS,
                PotionContents.EMPTY);
        for (MobEffectInstance instance : contents.getAllEffects()) {
            // Any regeneration potion counts, whatever its strength or length.
            if (instance.is(MobEffects.REGENERATION)) return true;
        }
        return false;
    }

    /** Credits one action for every undead (inverted heal/harm) entity within the splash. */
    private static void creditUndeadCaught(ServerPlayer player, ThrownSplashPotion potion, Vec3 at) {
        // Moves the potion's box onto the impact point so the splash is measured from where it
        // hit.
        AABB potionBox = potion.getBoundingBox().move(at.subtract(potion.position()));
        // Broad search box, 4 blocks out horizontally but only 2 vertically. Undead farther above
        // or below are never found, even within the 4-block distance below.
        AABB splash = potionBox.inflate(4.0D, 2.0D, 4.0D);
        for (LivingEntity entity : potion.level().getEntitiesOfClass(LivingEntity.class, splash)) {
            // Undead are taken to be the entities with inverted heal/harm. Entities that ignore
            // potions are skipped.
            if (!entity.isAffectedByPotions() || !entity.isInvertedHealAndHarm()) continue;
            // A squared distance under 16 means the entity's box is within 4 blocks of the impact
            // box.
            if (potionBox.distanceToSqr(entity.getBoundingBox()) < 16.0D) {
                // Credits once per entity, so three undead in one splash count three times.
                QuestManager.raidAction(player, SPLASH_ACTION);
            }
        }
    }

    private static void tryRitual(ServerLevel level, ServerPlayer player, Vec3 at) {
        if (!ModDimensions.isRaidLevel(level.dimension())) return;
        // Floors the hit coordinates to the block that contains them.
        BlockPos impact = BlockPos.containing(at);
        if (!deepInTheCatacombs(level, impact)) return;
        BlockPos lectern = findBookLectern(level, impact);
        if (lectern == null) return;

        // Take the book off the lectern and hand a fresh one to the player.
        if (level.getBlockEntity(lectern) instanceof LecternBlockEntity be) {
            // Clears the book from the block entity. resetBookState below then brings the block's
            // has-book state in line.
            be.clearContent();
        }
        LecternBlock.resetBookState(player, level, lectern, level.getBlockState(lectern), false);
        ItemStack book = new ItemStack(ModItems.STRANGE_BOOK.get());
        // If the inventory is full, the book is dropped at the player instead.
        if (!player.getInventory().add(book)) {
            player.drop(book, false);
        }

        NpcSpawnDef def = NpcSpawnDef.byId(KEEPER_NPC);
        if (def == null) {
            ExfilCraft.LOGGER.warn("Catacombs ritual: no quest_npcs def for {}", KEEPER_NPC);
            return;
        }
        // The keeper spawns on top of the lectern.
        BlockPos spot = lectern.above();
        // spawnFromDef returns how many were spawned. Zero or less means nothing spawned, so there
        // is no sound and no quest credit.
        if (QuestNpcs.spawnFromDef(level, def, spot) <= 0) {
            ExfilCraft.LOGGER.warn("Catacombs ritual: {} failed to spawn at {}", KEEPER_NPC, spot);
            return;
        }
        level.playSound(null, lectern, SoundEvents.ILLUSIONER_PREPARE_MIRROR,
                SoundSource.HOSTILE, 1.0F, 0.7F);
        player.sendSystemMessage(Component.literal("The pages answer something."), false);
        // The ritual is credited only after the keeper has actually spawned.
        QuestManager.raidAction(player, RITUAL_ACTION);
    }

    /** Within {@link #TOMB_REACH} horizontally of a Stormborn Tomb schematic and at least
     *  {@link #TOMB_DEPTH} blocks below its Y. */
    private static boolean deepInTheCatacombs(ServerLevel level, BlockPos pos) {
        for (WorldSchematic ws : RaidData.get(level).worldSchematics()) {
            if (!"stormborn_tomb".equals(ws.name())) continue;
            // Compares squared distances to avoid a square root. 340 squared is 115600, so a tomb
            // 200 east and 250 south (40000 + 62500) is in reach.
            int dx = pos.getX() - ws.x();
            int dz = pos.getZ() - ws.z();
            if (dx * dx + dz * dz <= TOMB_REACH * TOMB_REACH
                    && pos.getY() <= ws.y() - TOMB_DEPTH) return true;
        }
        return false;
    }

    /** A lectern near the impact holding the strange book, with an observer behind it. */
    private static BlockPos findBookLectern(ServerLevel level, BlockPos impact) {
        // Scans a 7×7×7 cube (343 positions) centred on the impact.
        for (BlockPos p : BlockPos.betweenClosed(
                impact.offset(-LECTERN_REACH, -LECTERN_REACH, -LECTERN_REACH),
                impact.offset(LECTERN_REACH, LECTERN_REACH, LECTERN_REACH))) {
            if (!(level.getBlockEntity(p) instanceof LecternBlockEntity be)) continue;
            if (!be.getBook().is(ModItems.STRANGE_BOOK.get())) continue;
            BlockState state = level.getBlockState(p);
            // Skips block entities whose state has no facing.
            if (!state.hasProperty(LecternBlock.FACING)) continue;
            // The observer must sit directly behind the lectern's facing.
            Direction behind = state.getValue(LecternBlock.FACING).getOpposite();
            if (!level.getBlockState(p.relative(behind)).is(Blocks.OBSERVER)) continue;
            // betweenClosed reuses one mutable position, so it is copied before returning.
            return p.immutable();
        }
        return null;
    }
}
