package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.advancement.Achievements;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.dimension.PlotResidents;
import com.renrito.exfilcraft.dimension.TraderController;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.friend.FriendManager;
import com.renrito.exfilcraft.network.OpenPlotVillagerMenuPayload;
import com.renrito.exfilcraft.quest.QuestActors;
import com.renrito.exfilcraft.quest.QuestBusiness;
import com.renrito.exfilcraft.quest.QuestDef;
import com.renrito.exfilcraft.quest.QuestDefinitions;
import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.repair.RepairsmithManager;
import com.renrito.exfilcraft.squad.ResidentSquad;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "exfilcraft")
public final class TraderInteractionHandler {

    private TraderInteractionHandler() {
        // static utility
    }

    /**
     * Runs at highest priority and cancels the event on a rename. The default-priority
     * onEntityInteract below does not receive canceled events, so a successful rename opens no
     * menu or trade screen.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onNameTag(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().isClientSide()) return;
        // Each click fires once per hand. Handling only the main hand keeps one click from being
        // handled twice.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getTarget() instanceof Villager villager)) return;
        boolean trader = villager.getPersistentData().getBooleanOr("exfilcraft:trader", false);
        boolean resident = PlotResidents.isResident(villager);
        if (!trader && !resident) return;

        ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
        // A plain, unnamed tag is left to the normal interaction.
        if (!held.is(Items.NAME_TAG) || !held.has(DataComponents.CUSTOM_NAME)) return;
        // Naming a villager that isn't yours falls through to the normal interaction.
        if (!mayManage(player, villager)) return;

        villager.setCustomName(held.get(DataComponents.CUSTOM_NAME));
        // Players in creative mode keep the tag.
        if (!player.getAbilities().instabuild) held.shrink(1);
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().isClientSide()) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!(event.getTarget() instanceof Villager villager)) return;

        // The Repairsmith opens his repair menu in place of the vanilla trades.
        if (RepairsmithManager.isRepairsmith(villager)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            RepairsmithManager.onInteract(player, villager);
            return;
        }

        boolean trader = villager.getPersistentData().getBooleanOr("exfilcraft:trader", false);
        boolean resident = PlotResidents.isResident(villager);
        if (!trader && !resident) return;

        // Tagged trader: only trades inside a home plot.
        if (trader) {
            // Outside a home plot the event is not canceled, so the vanilla interaction proceeds.
            if (!ModDimensions.isHomeLevel(player.level().dimension())) {
                // shops don't follow you into the wild
                return;
            }
            // Canceling keeps the vanilla trading screen from opening alongside the plot trader's.
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            MerchantDoor.open(player, villager, "plot_trader");
            Achievements.grant(player, "market/open_for_business");
            // Outside an owned plot this is null, and equals() on null is false, so no grant is
            // made.
            java.util.UUID plotOwner = ModDimensions.homeOwner(player.level().dimension());
            if (player.getUUID().equals(plotOwner)) {
                Achievements.grant(player, "homestead/homestead");
            }
            return;
        }

        // Plot resident: open its menu.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        // The event stays canceled even when openResidentMenu refuses the player. A resident never
        // falls through to the vanilla interaction.
        openResidentMenu(player, villager);
    }

    /**
     * Right-clicking a bed in a home plot while a plot villager sleeps in it opens
     * that villager's resident menu instead of using the bed.
     */
    @SubscribeEvent
    public static void onBedClick(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().isClientSide()) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!ModDimensions.isHomeLevel(player.level().dimension())) return;
        if (!(event.getLevel().getBlockState(event.getPos()).getBlock() instanceof BedBlock)) return;

        PlotVillagerEntity sleeper = sleeperIn(player, event.getPos());
        // With no villager asleep in the bed, the bed is used normally.
        if (sleeper == null) return;

        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        openResidentMenu(player, sleeper);
    }

    /** The first plot villager found sleeping in this bed, or null. */
    private static @org.jspecify.annotations.Nullable PlotVillagerEntity sleeperIn(ServerPlayer player, BlockPos bed) {
        // The search box is the clicked block grown by 1.5, which reaches the other half of the
        // bed. Only a sleeper whose sleeping position is the clicked block or the other half of
        // this same bed is accepted; beds placed beside it do not match.
        BlockPos otherHalf = bed.relative(BedBlock.getConnectedDirection(player.level().getBlockState(bed)));
        for (PlotVillagerEntity pv : player.level().getEntitiesOfClass(PlotVillagerEntity.class,
                new AABB(bed).inflate(1.5), LivingEntity::isSleeping)) {
            BlockPos where = pv.getSleepingPos().orElse(null);
            if (where != null && (where.equals(bed) || where.equals(otherHalf))) return pv;
        }
        return null;
    }

    /**
     * May this player manage the residents of the plot they are standing in? Yes
     * for the plot owner; otherwise only a friend allowed to build there, and only
     * when friends are enabled.
     */
    public static boolean mayManageResidents(ServerPlayer player) {
        java.util.UUID owner = ModDimensions.homeOwner(player.level().dimension());
        // Outside an owned plot dimension nobody may manage residents, not even the player.
        if (owner == null) return false;
        if (owner.equals(player.getUUID())) return true;
        if (!ExfilCraftConfig.FRIEND_ENABLED.get()) return false;
        net.minecraft.server.MinecraftServer server = player.level().getServer();
        // A missing server counts as the owner being offline. FriendManager decides what that
        // means for building rights.
        boolean ownerOnline = server != null && server.getPlayerList().getPlayer(owner) != null;
        return FriendManager.canBuild(owner, player.getUUID(), ownerOnline);
    }

    /**
     * May this player manage THIS resident? Inside a home plot, the rule above.
     * Anywhere else, only the resident's squad owner.
     */
    public static boolean mayManage(ServerPlayer player, net.minecraft.world.entity.npc.villager.Villager resident) {
        if (ModDimensions.isHomeLevel(player.level().dimension())) return mayManageResidents(player);
        // A resident with no squad owner yields null here, which never equals a UUID.
        return player.getUUID().equals(ResidentSquad.ownerOf(resident));
    }

    /**
     * Opens the resident menu on the player's client, if they may manage this
     * villager. Returns whether it was opened.
     */
    public static boolean openResidentMenu(ServerPlayer player, net.minecraft.world.entity.npc.villager.Villager villager) {
        if (!mayManage(player, villager)) return false;

        // A null player argument sends the sound to everyone nearby, including this player.
        player.level().playSound(null, villager.getX(), villager.getY(), villager.getZ(), SoundEvents.VILLAGER_YES, SoundSource.NEUTRAL, 1.0F, villager.getVoicePitch());
        // Mark the villager as talking to this player while the menu is open.
        TraderController.startTalking(player.getUUID(), villager.getUUID());
        PacketDistributor.sendToPlayer(player,
                new OpenPlotVillagerMenuPayload(
                        villager.getId(),
                        hasRequestFor(player, villager),
                        requestTitleFor(player, villager)));
        return true;
    }

    /**
     * Display name of the first quest this resident has for the player: a turn-in
     * first, then an offer, then info. Empty when there is none.
     */
    private static String requestTitleFor(ServerPlayer player, net.minecraft.world.entity.npc.villager.Villager villager) {
        String actorId = QuestActors.idOf(villager);
        if (actorId == null) return "";
        QuestBusiness biz = QuestManager.businessAt(player, actorId);
        String qid = !biz.turnins().isEmpty() ? biz.turnins().getFirst().questId()
                : !biz.offers().isEmpty() ? biz.offers().getFirst().questId()
                : !biz.infos().isEmpty() ? biz.infos().getFirst().questId() : null;
        // The client receives an empty title, never null, when there is no quest or no definition
        // for it.
        if (qid == null) return "";
        QuestDef def = QuestDefinitions.get(qid);
        return def == null ? "" : def.displayName();
    }

    /** True when this resident has anything of yours to deliver, offer, or find out. */
    private static boolean hasRequestFor(ServerPlayer player, net.minecraft.world.entity.npc.villager.Villager villager) {
        String actorId = QuestActors.idOf(villager);
        if (actorId == null) return false;
        return !QuestManager.businessAt(player, actorId).isEmpty();
    }

    @SubscribeEvent
    public static void onContainerClose(net.neoforged.neoforge.event.entity.player.PlayerContainerEvent.Close event) {
        // The talking mark is cleared only when this equipment menu closes. Closing other
        // containers leaves it set.
        if (event.getContainer() instanceof com.renrito.exfilcraft.villager.PlotVillagerEquipmentMenu) {
            TraderController.stopTalking(event.getEntity().getUUID());
        }
    }
}
