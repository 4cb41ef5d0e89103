/*
 * Handles clicks and breaking for the air-drop crate block, whose state lives in an
 * AirDropCrateBlockEntity. A locked crate needs a crate key for its key tier. With the key, the
 * first open scatters the loot, unlocks the crate, claims the drop and rewards the player. Later
 * empty-hand clicks on an unlocked crate just reopen it, and each open or break clears the beam
 * and calls RaidManager.markAirDropClaimed for the position. Game effects run only on the server
 * side; the client just reports the click as handled.
 */
package com.renrito.exfilcraft.block;

import com.renrito.exfilcraft.advancement.Achievements;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.faction.Faction;
import com.renrito.exfilcraft.faction.FactionPoints;
import com.renrito.exfilcraft.item.KeyRing;
import com.renrito.exfilcraft.raid.CrateLoot;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.raid.RaidRoundManager;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModItems;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class AirDropCrateBlock extends BaseEntityBlock {
    /**
     * Built from block properties alone via simpleCodec and returned by codec().
     */
    public static final MapCodec<AirDropCrateBlock> CODEC = simpleCodec(AirDropCrateBlock::new);

    public AirDropCrateBlock(BlockBehaviour.Properties props) {
        super(props);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AirDropCrateBlockEntity(pos, state);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    /**
     * Keyed crates: right-clicking with the matching Crate Key (or a key ring holding it)
     * unlocks and opens the crate, spending one key. Without it, the "needs a Tier N Key"
     * hint is shown. Unlocked crates fall through to {@link #useWithoutItem}.
     */
    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hit) {
        // TRY_WITH_EMPTY_HAND passes the click on to useWithoutItem, which also covers crates
        // already unlocked on the next line.
        if (!(level.getBlockEntity(pos) instanceof AirDropCrateBlockEntity be)) return InteractionResult.TRY_WITH_EMPTY_HAND;
        if (be.isUnlocked()) return InteractionResult.TRY_WITH_EMPTY_HAND;
        int need = be.keyTier();
        Item key = ModItems.crateKeyForTier(need);
        if (key == null || !KeyRing.holds(stack, key)) {
            denyLocked(level, pos, player, need);
            // Returning SUCCESS instead of TRY_WITH_EMPTY_HAND stops useWithoutItem from running,
            // so the locked hint is shown only once.
            return InteractionResult.SUCCESS;
        }
        if (level instanceof ServerLevel sl && player instanceof ServerPlayer sp) {
            // Scatter the contents the first time this crate is ever opened.
            if (!be.isFilled()) CrateLoot.fillScatter(sl, pos, need - 1);
            // Unlocking happens before the rest, so later clicks by anyone go straight to
            // useWithoutItem and skip the key check.
            be.unlock();
            be.extinguishBeam();
            RaidManager.markAirDropClaimed(sl, pos);
            ModAttachments.getMetrics(sp).addCrateOpened(need);
            Achievements.grant(sp, "exfiltration/special_delivery");
            // Only crates needing a key of tier 3 or higher grant this extra achievement.
            if (need >= 3) Achievements.grant(sp, "exfiltration/deep_pockets");
            awardCrateFaction(sl, sp, need);
            // The key is spent after the rewards, from the held stack or from the key ring holding
            // it.
            KeyRing.spendOne(stack, key, sp);
            level.playSound(null, pos, SoundEvents.LEVER_CLICK,
                    SoundSource.BLOCKS, 0.9f, 1.2f);
            level.playSound(null, pos, SoundEvents.CHEST_OPEN,
                    SoundSource.BLOCKS, 0.6f, 1.0f);
            sp.openMenu(be);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Reward for opening a keyed crate: always credits +1 "crates" activity, then, when the
     * configured points base is positive and the player has a faction, adds base + key tier
     * faction points.
     */
    private static void awardCrateFaction(ServerLevel level,
            ServerPlayer sp, int tier) {
        // The crates activity is added before the points check, so it counts even when faction
        // points are off or the player has no faction.
        RaidRoundManager.addActivity(sp, "crates", 1L);
        int base = ExfilCraftConfig.FACTION_CRATE_POINTS_BASE.get();
        if (base <= 0) return;
        Faction fac = Faction.byId(ModAttachments.get(sp).faction);
        if (fac == null) return;
        MinecraftServer server = level.getServer();
        if (server == null) return;
        // The cast to long comes before the addition; a base of 5 on a tier 3 crate adds 8 points.
        FactionPoints.add(server, fac, (long) base + tier, sp, "crates");
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos,
            Player player, BlockHitResult hit) {
        if (level instanceof ServerLevel sl) {
            if (!(level.getBlockEntity(pos) instanceof AirDropCrateBlockEntity be)) return InteractionResult.PASS;
            if (!be.isUnlocked()) {
                // Locked: flash the hint so the player knows they need the key.
                denyLocked(level, pos, player, be.keyTier());
                // CONSUME ends the click after the hint, so no other use handling runs.
                return InteractionResult.CONSUME;
            }
            // An unlocked crate clears its beam and is marked claimed again on every open, not
            // only the first.
            be.extinguishBeam();
            RaidManager.markAirDropClaimed(sl, pos);
            if (player instanceof ServerPlayer sp) {
                level.playSound(null, pos, SoundEvents.CHEST_OPEN,
                        SoundSource.BLOCKS, 0.6f, 1.0f);
                sp.openMenu(be);
            }
            return InteractionResult.CONSUME;
        }
        // On the client the click is only reported as handled; the server does the real work.
        return InteractionResult.SUCCESS;
    }

    /**
     * Server-side: a soft locked-chest sound + a short ActionBar line naming the key tier
     * needed.
     */
    private static void denyLocked(Level level, BlockPos pos, Player player, int need) {
        level.playSound(null, pos, SoundEvents.CHEST_LOCKED,
                SoundSource.BLOCKS, 0.7f, 1.0f);
        if (player instanceof ServerPlayer sp) {
            // Passing true shows the text in the action bar, not in chat; a need of 0 leaves out
            // the tier.
            sp.sendSystemMessage(Component.literal(
                    need > 0 ? "This crate is locked. You need a Tier " + need + " Key." : "This crate is locked."), true);
        }
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        if (level instanceof ServerLevel sl
                && level.getBlockEntity(pos) instanceof AirDropCrateBlockEntity be) {
            // The contents are dropped before super runs, whether or not the crate was ever
            // unlocked.
            Containers.dropContents(level, pos, be);
            // If the crate is broken without being opened, still free the slot.
            RaidManager.markAirDropClaimed(sl, pos);
        }
        return super.playerWillDestroy(level, pos, state, player);
    }
}
