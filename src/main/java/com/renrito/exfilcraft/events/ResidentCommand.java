/*
 * Registers an operator-only "/exfilcraft resident" command tree when NeoForge fires its command
 * registration event, and sends each subcommand to a static handler. "add" calls
 * PlotResidents.house once per requested villager until it refuses. "status" and "request" first
 * find the nearest resident around the player; "status" builds a multi-line report and "request"
 * forces a kill request onto it. "sleepless" writes a nights-awake count onto every resident of
 * the plot under the player. Handlers return 0 on failure and 1 or a count on success, and keep no
 * state between calls beyond the two constants.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.block.FishTrapBlock;
import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.dimension.PlotResidents;
import com.renrito.exfilcraft.dimension.TraderController;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.quest.QuestActors;
import com.renrito.exfilcraft.quest.QuestBusiness;
import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.villager.PlotJobs;
import com.renrito.exfilcraft.villager.ResidentRequests;
import com.renrito.exfilcraft.villager.WorkSite;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * Operator commands for plot residents: move villagers onto a plot by hand, inspect
 * the nearest resident, hand it a kill request, and set how long it has gone without
 * a bed.
 *
 * Adding residents uses the same {@code PlotResidents.house()} call as ordinary
 * recruitment.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class ResidentCommand {

    /** Most residents one command may add. */
    private static final int MAX_PER_COMMAND = 32;

    /** Radius around the player searched for the nearest resident. */
    private static final double SEARCH_RANGE = 24.0;

    private ResidentCommand() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The permission check sits on the "resident" node, so it gates all four subcommands.
        // "add" with no count runs with 1, and Brigadier rejects a count outside 1..32 or nights
        // outside 0..99 before any handler runs.
        event.getDispatcher().register(Commands.literal("exfilcraft")
                .then(Commands.literal("resident")
                        .requires(src -> src.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                        .then(Commands.literal("add")
                                .executes(ctx -> add(ctx.getSource(), 1))
                                .then(Commands.argument("count", IntegerArgumentType.integer(1, MAX_PER_COMMAND))
                                        .executes(ctx -> add(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "count")))))
                        // A diagnostic with no arguments: stand by a resident and read
                        // what it remembers and what it is waiting on.
                        .then(Commands.literal("status")
                                .executes(ctx -> status(ctx.getSource())))
                        // Give the nearest resident a kill request.
                        .then(Commands.literal("request")
                                .executes(ctx -> request(ctx.getSource())))
                        // Set the sleepless-night count of the residents on this plot.
                        .then(Commands.literal("sleepless")
                                .then(Commands.argument("nights", IntegerArgumentType.integer(0, 99))
                                        .executes(ctx -> sleepless(ctx.getSource(),
                                                IntegerArgumentType.getInteger(ctx, "nights")))))));
    }

    /**
     * Hand the nearest resident a kill request for its trade.
     */
    private static int request(CommandSourceStack source) throws CommandSyntaxException {
        // getPlayerOrException throws CommandSyntaxException for a non-player source such as the
        // console, so every subcommand needs a player to run it.
        ServerPlayer player = source.getPlayerOrException();
        if (!(player.level() instanceof ServerLevel level)) return 0;
        PlotVillagerEntity pv = nearestResident(player, level);
        if (pv == null) {
            source.sendFailure(Component.literal("No plot resident within " + (int) SEARCH_RANGE + " blocks."));
            return 0;
        }
        MinecraftServer server = level.getServer();
        if (server == null) return 0;
        // forceKillRequest returns the name of the request it gave, or null when none was given.
        // On null the message depends on whether the resident has a profession at all.
        String name = ResidentRequests.forceKillRequest(server, pv);
        if (name == null) {
            ResourceKey<VillagerProfession> job = PlotJobs.professionKey(pv);
            source.sendFailure(Component.literal(job == null
                    ? "That resident has no trade. Give it a workstation first (an armorer needs a blast furnace)."
                    : "The " + job.identifier().getPath() + " trade has no kill jobs to hand out."
                            + " Try an armorer, weaponsmith, toolsmith or fletcher."));
            return 0;
        }
        // The false flag keeps the result from being broadcast to other operators.
        source.sendSuccess(() -> Component.literal("Gave " + pv.getName().getString()
                + " a kill request: " + name), false);
        return 1;
    }

    /**
     * Set the number of nights without a bed on every resident of the home plot the
     * player is standing on.
     */
    private static int sleepless(CommandSourceStack source, int nights) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // The dimension test comes first so that plot lookups never run against coordinates in a
        // non-home world.
        if (!(player.level() instanceof ServerLevel home) || !ModDimensions.isHomeLevel(home.dimension())) {
            source.sendFailure(Component.literal("Stand on a home plot to use this."));
            return 0;
        }
        var data = ModAttachments.get(player);
        // The plot is picked from the player's own X/Z column, so the player must stand inside the
        // plot, not merely near its residents.
        int plot = data.plotIndexContaining(player.getBlockX(), player.getBlockZ());
        int count = 0;
        for (Villager v : PlotResidents.list(home, data, plot)) {
            // Only PlotVillagerEntity carries a nights-awake counter; other villagers in the list
            // are skipped and not counted.
            if (!(v instanceof PlotVillagerEntity pv)) continue;
            pv.setNightsAwake(nights);
            count++;
        }
        // count changes inside the loop, so it is copied to a final local for the message lambda;
        // true broadcasts the change to other operators.
        int set = count;
        source.sendSuccess(() -> Component.literal("Set " + set + " resident(s) to "
                + nights + " sleepless night(s)."), true);
        // Returns zero when no resident matched, even though a success message was sent.
        return count;
    }

    /**
     * Report what the nearest resident remembers, and what the world says about the
     * things it needs: its plot stamp, bed, hunger, tool, work sites, nearby fish
     * traps, quest state, work round and inventory.
     */
    private static int status(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        if (!(player.level() instanceof ServerLevel level)) return 0;
        PlotVillagerEntity pv = nearestResident(player, level);
        if (pv == null) {
            source.sendFailure(Component.literal("No plot resident within " + (int) SEARCH_RANGE + " blocks."));
            return 0;
        }

        StringBuilder out = new StringBuilder();
        var profession = PlotJobs.professionKey(pv);
        out.append("Resident ").append(pv.getName().getString())
           .append(" — ").append(profession == null ? "no trade" : profession.identifier().getPath())
           .append(" at ").append(pv.getBlockX()).append(',').append(pv.getBlockY()).append(',')
           .append(pv.getBlockZ());

        // The stamp is read as inclusive {minX, maxX, minZ, maxZ}, as the inside test and the
        // width formula show; for example 0..47 prints "48 wide".
        int[] bounds = TraderController.plotBounds(pv);
        out.append("\nPlot: ");
        if (bounds == null) {
            out.append("NO STAMP (it is driven by nothing and will never work)");
        } else {
            boolean in = pv.getBlockX() >= bounds[0] && pv.getBlockX() <= bounds[1]
                    && pv.getBlockZ() >= bounds[2] && pv.getBlockZ() <= bounds[3];
            out.append(bounds[0]).append("..").append(bounds[1]).append(" x ")
               .append(bounds[2]).append("..").append(bounds[3])
               .append(" = ").append((bounds[1] - bounds[0] + 1)).append(" wide")
               .append(in ? " (inside)" : " (OUTSIDE — work is skipped)");
        }

        // Compare the stamp on the entity with the plot data it should match; a
        // differing width means the stamp is stale.
        int plot = -1;
        // Plot data comes from the player running the command, so the resident is matched against
        // that player's plots even if it lives elsewhere.
        PlayerHomeData pdata = ModAttachments.get(player);
        if (pdata != null) {
            plot = pdata.plotIndexContaining(pv.getBlockX(), pv.getBlockZ());
        }
        out.append("\nPlot data: ");
        if (plot < 0) {
            out.append("this villager is not standing in any plot of yours");
        } else {
            // This branch needs plot >= 0, which can only be set when pdata was non-null.
            int size = pdata.plotSizeAt(plot);
            out.append("plot ").append(plot).append(", origin ")
               .append(pdata.plotOriginX(plot)).append(',').append(pdata.plotOriginZ(plot))
               .append(", size ").append(size);
            // Only the stamp's X width is compared with the plot size. A stamp of 0..31 (32 wide)
            // on a size-48 plot is flagged as stale.
            if (bounds != null && (bounds[1] - bounds[0] + 1) != size) {
                out.append("  ← MISMATCH: the stamp is stale");
            }
        }

        boolean resting = TraderController.isRestTime(level);
        BlockPos bed = TraderController.bedFor(level, pv);
        // floorMod keeps the time of day in 0..23999 even for a negative clock; a clock of 30000
        // prints 6000.
        out.append("\nTime: ").append(Math.floorMod(level.getDefaultClockTime(), 24000L))
           .append(resting ? " (rest hours)" : " (working hours)")
           .append(", bed ").append(bed == null ? "NONE" : bed.toShortString())
           .append(pv.isSleeping() ? ", asleep" : "");
        // During rest hours a resident with no bed keeps working, while one with a bed turns in.
        if (resting) {
            out.append(bed == null
                    ? " → works through the night"
                    : " → turning in, no work");
        }

        // Hunger is printed against a fixed maximum of 20.
        out.append("\nHunger: ").append(pv.getHunger()).append('/')
           .append(20)
           .append(pv.isHungry() ? " (looking for food)" : "")
           .append(pv.mayLookForFood(level.getGameTime()) ? "" : " — gave up reaching the larder, waiting");

        out.append("\nSleep: ").append(pv.getNightsAwake()).append(" night(s) without a bed");
        if (pv.tooTiredToWork()) out.append(" — TOO TIRED TO WORK");

        // Current movement speed as a share of the base speed.
        double speed = pv.getAttributeValue(Attributes.MOVEMENT_SPEED);
        double base = pv.getAttributeBaseValue(Attributes.MOVEMENT_SPEED);
        // The base > 0 guard avoids dividing by zero. A speed of 0.35 on a base of 0.5 prints "70%
        // speed".
        if (base > 0) {
            out.append(", moving at ").append(Math.round(speed / base * 100)).append("% speed");
        }

        // The work tool and how much wear it has left.
        ItemStack tool = pv.getItemBySlot(PlotJobs.SLOT);
        out.append("\nTool: ").append(tool.isEmpty() ? "none" : tool.getItem().toString());
        // Uses left is max damage minus damage taken, so 250 max with 40 taken prints 210. An
        // empty or undamageable stack gets no wear line.
        if (tool.isDamageableItem()) {
            out.append(" (").append(tool.getMaxDamage() - tool.getDamageValue()).append(" uses left")
               .append(PlotJobs.toolSpent(pv)
                       ? ", SPENT — the wearing half of the trade is closed" : "")
               .append(')');
        }

        // The work site each kind of work would use on this plot.
        if (bounds != null) {
            // The site and trap sections are skipped when there is no stamp, because both need the
            // plot bounds.
            for (WorkSite.Kind kind : WorkSite.Kind.ALL) {
                var station = WorkSite.station(level, pv, bounds, kind);
                out.append("\nSite ").append(kind.name().toLowerCase(Locale.ROOT)).append(": ");
                if (station == null) {
                    out.append("none found");
                } else {
                    out.append("marker ").append(station.marker().toShortString())
                       .append(", chests ");
                    for (var c : station.chests()) out.append(c.toShortString()).append(' ');
                }
            }
        }

        // Fish traps near the player, inspected at their blocks.
        if (bounds != null) {
            boolean any = false;
            BlockPos ppos = player.blockPosition();
            // Scans a 21 by 13 by 21 box (5733 positions) centred on the player, not on the
            // resident. betweenClosed reuses one mutable position, so pos.immutable() is taken
            // before it is passed on.
            for (BlockPos pos : BlockPos.betweenClosed(ppos.offset(-10, -6, -10), ppos.offset(10, 6, 10))) {
                // Unloaded positions are skipped so that the scan never reads blocks from chunks
                // that are not loaded.
                if (!level.isLoaded(pos)) continue;
                BlockState st = level.getBlockState(pos);
                if (!(st.getBlock() instanceof FishTrapBlock)) continue;
                any = true;
                // An empty result means the trap block has no point-of-interest entry at its
                // position.
                Optional<Holder<PoiType>> poi = level.getPoiManager().getType(pos);
                out.append("\nTrap at ").append(pos.toShortString()).append(": ")
                   .append("waterlogged=").append(st.getValue(FishTrapBlock.WATERLOGGED))
                   .append(", enabled=").append(st.getValue(FishTrapBlock.ENABLED))
                   .append(", POI=").append(poi.isEmpty() ? "MISSING FROM INDEX"
                           : poi.get().unwrapKey().map(k -> k.identifier().toString()).orElse("?"))
                   .append(", stores within 4: ")
                   .append(WorkSite.chestsNear(level, pos.immutable(), bounds).size())
                   .append(", on plot: ").append(WorkSite.inside(bounds, pos.getX(), pos.getZ()));
            }
            if (!any) out.append("\nNo Fish Trap within 10 blocks of you (stand by the trap to inspect it).");
        }

        // What the quest systems think of this resident.
        out.append("\nRequest: ");
        // A null id means the quest systems have nothing registered for this resident, so no
        // indicator or business is looked up.
        String actorId = QuestActors.idOf(pv);
        if (actorId == null) {
            out.append("not a quest actor (no request registered)");
        } else {
            String indicator = QuestManager.indicatorAt(player, actorId);
            QuestBusiness biz = QuestManager.businessAt(player, actorId);
            out.append(actorId).append(", indicator ")
               .append(indicator == null ? "NONE" : "\"" + indicator + "\"")
               .append(", business ")
               .append(biz.isEmpty() ? "EMPTY"
                       : biz.offers().size() + " offer(s), " + biz.turnins().size() + " turn-in(s)");
        }

        // The work round, as the resident itself tracks it.
        out.append("\nRound: step ").append(pv.getWorkStep())
           .append(pv.workMayLook(level.getGameTime()) ? ", may look now" : ", waiting out the gap")
           .append(pv.workStepReady(level.getGameTime()) ? "" : ", pausing between animals")
           .append(", target ").append(pv.getWorkTarget() == null ? "none" : "held");

        // What the main hand and inventory hold.
        StringBuilder carrying = new StringBuilder();
        // The main hand is listed before the inventory slots, each stack as count "x" item
        // followed by a space, which trim later drops from the end.
        ItemStack hand = pv.getMainHandItem();
        if (!hand.isEmpty()) carrying.append(hand.getCount()).append('x').append(hand.getItem()).append(' ');
        for (int i = 0; i < pv.getInventory().getContainerSize(); i++) {
            ItemStack s = pv.getInventory().getItem(i);
            if (!s.isEmpty()) carrying.append(s.getCount()).append('x').append(s.getItem()).append(' ');
        }
        out.append("\nCarrying: ").append(carrying.isEmpty() ? "nothing" : carrying.toString().trim());

        // Notes are joined with arrows in the order recentNotes returns them.
        List<String> notes = pv.recentNotes();
        out.append("\nRecently: ").append(notes.isEmpty()
                ? "nothing recorded yet" : String.join("  ->  ", notes));

        // Also written to the server log.
        ExfilCraft.LOGGER.info("[resident status]\n{}", out);
        // The same text goes to the server log and to the command source.
        source.sendSuccess(() -> Component.literal(out.toString()), false);
        return 1;
    }

    /**
     * Searches the player's bounding box grown by 24 on every side (a box, so the corners reach
     * further than 24). It keeps only entities PlotResidents.isResident accepts and returns the
     * one at the smallest squared distance, or null if none.
     */
    private static PlotVillagerEntity nearestResident(ServerPlayer player, ServerLevel level) {
        return level.getEntitiesOfClass(PlotVillagerEntity.class,
                        player.getBoundingBox().inflate(SEARCH_RANGE),
                        PlotResidents::isResident)
                .stream()
                .min(Comparator.comparingDouble(player::distanceToSqr))
                .orElse(null);
    }

    /**
     * Each successful house call moves one villager in, and the loop stops at the first refusal,
     * so housed counts the successes. For count 5 with room for 3, housed is 3, both messages are
     * sent, and the handler returns 1.
     */
    private static int add(CommandSourceStack source, int count) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        int housed = 0;

        // Stop at the first refusal.
        for (int i = 0; i < count; i++) {
            if (!PlotResidents.house(source.getServer(), player)) break;
            housed++;
        }

        if (housed == 0) {
            source.sendFailure(Component.literal(
                    "Nobody moved in. Your plot is at its population cap, or your home isn't set up yet."));
            return 0;
        }
        final int n = housed;
        source.sendSuccess(() -> Component.literal(n == 1
                ? "A villager moved onto your plot."
                : n + " villagers moved onto your plot."), false);
        // housed < count only when house refused partway, and that refusal is reported as the plot
        // being full.
        if (housed < count) {
            source.sendSuccess(() -> Component.literal("That filled the plot; it will not take any more."), false);
        }
        return 1;
    }
}
