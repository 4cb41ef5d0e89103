/*
 * Registers operator commands under the exfilcraft root for inspecting and driving quest state and
 * quest NPCs. The quest branch works on a named player's QuestJournal attachment. It hands
 * accepting, turning in and clearing raid progress to QuestManager, and builds its time-gate
 * report from QuestTimeGate, QuestRequirements and QuestExpiry. The questnpc branch works on the
 * calling player's own level: it lists the defs loaded by NpcSpawnDef.LOADER and the quest NPC
 * records kept in RaidData, spawns from a def at the caller's feet, or teleports to the first
 * record. Handlers return 0 when they stop early; spawn returns the number placed; the rest return
 * 1.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.data.QuestJournal;
import com.renrito.exfilcraft.quest.NpcSpawnDef;
import com.renrito.exfilcraft.quest.QuestDef;
import com.renrito.exfilcraft.quest.QuestDefinitions;
import com.renrito.exfilcraft.quest.QuestExpiry;
import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.quest.QuestRequirements;
import com.renrito.exfilcraft.quest.QuestTimeGate;
import com.renrito.exfilcraft.raid.QuestNpc;
import com.renrito.exfilcraft.raid.QuestNpcs;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Collection;
import java.util.List;
import java.util.Objects;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** {@code /exfilcraft quest ...} and {@code /exfilcraft questnpc ...} — operator commands to inspect/test quests. */
@EventBusSubscriber(modid = "exfilcraft")
public final class QuestCommand {

    /**
     * Only holds static handlers, so it is never instantiated.
     */
    private QuestCommand() {
    }

    /**
     * Runs when the server builds its command tree. Brigadier merges literal nodes that share a
     * name, so the quest and questnpc branches added here join any other branches registered under
     * the same exfilcraft root.
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The quest and questnpc branches each require gamemaster permission. The shared root
        // carries none, as in every other command file.
        event.getDispatcher().register(Commands.literal("exfilcraft")
                .then(Commands.literal("quest")
                        .requires(s -> s.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                        .then(Commands.literal("list").executes(ctx -> {
                            // Sends one chat line per loaded quest, in the map's iteration order,
                            // formatted as the id, a dash and the display name.
                            QuestDefinitions.all().forEach((id, def) ->
                                    ctx.getSource().sendSuccess(() -> Component.literal(id + " — " + def.displayName()), false));
                            return 1;
                        }))
                        .then(Commands.literal("active").then(Commands.argument("player", EntityArgument.player()).executes(ctx -> {
                            // If the selector matches no player, getPlayer throws a command syntax
                            // error and the command fails before the journal is read.
                            ServerPlayer p = EntityArgument.getPlayer(ctx, "player");
                            QuestJournal j = ModAttachments.getQuestJournal(p);
                            // An empty active list gets a single placeholder line. Otherwise each
                            // active entry gets one line with its quest id, step id and progress,
                            // as rendered by their string forms.
                            if (j.active.isEmpty())
                                ctx.getSource().sendSuccess(() -> Component.literal("(no active quests)"), false);
                            for (QuestJournal.Active a : j.active)
                                ctx.getSource().sendSuccess(() -> Component.literal(a.questId() + " @ step " + a.stepId()
                                        + " " + a.progress()), false);
                            return 1;
                        })))
                        .then(Commands.literal("accept").then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("id", StringArgumentType.string()).executes(ctx -> {
                                    ServerPlayer p = EntityArgument.getPlayer(ctx, "player");
                                    String id = StringArgumentType.getString(ctx, "id");
                                    // The boolean only chooses the message; the command returns 1
                                    // whether or not the quest was accepted.
                                    boolean ok = QuestManager.accept(p, id);
                                    ctx.getSource().sendSuccess(() -> Component.literal(ok ? "accepted " + id : "not accepted (unknown/duplicate)"), false);
                                    return 1;
                                }))))
                        .then(Commands.literal("turnin").then(Commands.argument("player", EntityArgument.player())
                                .then(Commands.argument("target", StringArgumentType.string()).executes(ctx -> {
                                    ServerPlayer p = EntityArgument.getPlayer(ctx, "player");
                                    String target = StringArgumentType.getString(ctx, "target");
                                    // The outcome of the turn-in is not reported back, so the
                                    // message sends the operator to the player's active quests
                                    // instead. The target is a single word or a quoted string.
                                    QuestManager.turnIn(p, target);
                                    ctx.getSource().sendSuccess(() -> Component.literal("attempted turn-in at '" + target + "' for " + p.getName().getString() + " (see their active quests)"), false);
                                    return 1;
                                }))))
                        .then(Commands.literal("flags").then(Commands.argument("player", EntityArgument.player()).executes(ctx -> {
                            ServerPlayer p = EntityArgument.getPlayer(ctx, "player");
                            ctx.getSource().sendSuccess(() -> Component.literal("flags: " + ModAttachments.getQuestJournal(p).flags), false);
                            return 1;
                        })))
                        .then(Commands.literal("gates").then(Commands.argument("player", EntityArgument.player()).executes(ctx -> {
                            ServerPlayer p = EntityArgument.getPlayer(ctx, "player");
                            QuestJournal j = ModAttachments.getQuestJournal(p);
                            // The day, moon phase and night flag in the header are all derived
                            // from this one overworld clock reading, so they always agree with
                            // each other.
                            long clock = QuestTimeGate.overworldClock(p);
                            ctx.getSource().sendSuccess(() -> Component.literal("clock " + clock + " (day " + QuestTimeGate.dayOf(clock)
                                    + ", " + QuestTimeGate.phaseName(QuestTimeGate.moonPhaseOf(clock))
                                    + ", " + (QuestTimeGate.isNight(clock) ? "night" : "day") + ")"), false);
                            // A one-element array because the lambda below cannot assign to a
                            // local variable. It records whether any quest had a time gate, so the
                            // placeholder line is sent only when none did.
                            boolean[] any = {false};
                            QuestDefinitions.all().forEach((id, def) -> {
                                // Quests with no requirements, or whose requirements carry no time
                                // gate, are left out of the report.
                                QuestRequirements req = def.requires().orElse(null);
                                if (req == null || !req.hasTimeGate()) return;
                                any[0] = true;
                                // Anchors, completed ids and active lookups are all keyed by the
                                // quest id's string form.
                                QuestJournal.Anchor a = j.gateAnchors.get(id.toString());
                                // The first matching case wins: completed, then active, then unmet
                                // non-time prerequisites, and only then is waitingOn asked, using
                                // the stored anchor. For example, a completed quest shows
                                // "completed" even if its prerequisites no longer hold. A null
                                // from waitingOn is shown as OPEN.
                                String state = j.completed.contains(id.toString()) ? "completed"
                                        : j.find(id.toString()) != null ? "active"
                                        : !req.nonTimeMet(p) ? "prerequisites unmet"
                                        : Objects.requireNonNullElse(req.waitingOn(p, a), "OPEN");
                                // Shows the day the anchor's clock time falls on, together with
                                // its raid window.
                                String anchor = a == null ? "no anchor"
                                        : "anchor day " + QuestTimeGate.dayOf(a.clockTime()) + ", window " + a.raidWindow();
                                ctx.getSource().sendSuccess(() -> Component.literal(
                                        "  " + id + ": " + state + " [" + anchor + "]"), false);
                            });
                            if (!any[0])
                                ctx.getSource().sendSuccess(() -> Component.literal("(no time-gated quests)"), false);
                            // Currently-held expiring quests, with seconds remaining (negative = not expiring).
                            for (QuestJournal.Active act : j.active) {
                                QuestDef def = QuestDefinitions.get(act.questId());
                                int secs = QuestExpiry.secondsLeft(p, def, act.questId());
                                if (secs < 0) continue;
                                ctx.getSource().sendSuccess(() -> Component.literal(
                                        "  " + act.questId() + ": expires in " + secs + "s"), false);
                            }
                            return 1;
                        })))
                        .then(Commands.literal("reset").then(Commands.argument("player", EntityArgument.player()).executes(ctx -> {
                            // Clears all five journal collections on the same object and then
                            // writes it back with setData, so the stored attachment holds the
                            // emptied journal.
                            ServerPlayer p = EntityArgument.getPlayer(ctx, "player");
                            QuestJournal j = ModAttachments.getQuestJournal(p);
                            j.active.clear();
                            j.completed.clear();
                            j.flags.clear();
                            j.gateAnchors.clear();
                            j.acceptedAt.clear();
                            p.setData(ModAttachments.QUEST_JOURNAL.get(), j);
                            // Raid progress is kept by QuestManager under the player's UUID rather
                            // than in the journal, so it has to be cleared separately.
                            QuestManager.clearRaidProgress(p.getUUID());
                            ctx.getSource().sendSuccess(() -> Component.literal("quest state reset for " + p.getName().getString()), false);
                            return 1;
                        })))
                )
                // /exfilcraft questnpc {list,defs,spawn <id>,tp} — inspect / force-spawn / visit quest NPCs.
                .then(Commands.literal("questnpc")
                        .requires(s -> s.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                        .then(Commands.literal("list").executes(ctx -> {
                            // Throws if the source is not a player, for example the server
                            // console, and the command then fails.
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            if (p.level() instanceof ServerLevel lvl) {
                                // Quest NPC records are per level, so this lists only those of the
                                // level the caller is standing in.
                                RaidData d = RaidData.get(lvl);
                                if (d.questNpcs().isEmpty())
                                    ctx.getSource().sendSuccess(() -> Component.literal("(no quest NPCs in this level)"), false);
                                // Records not yet spawned are reserved positions; they are still
                                // listed, with a note.
                                for (QuestNpc n : d.questNpcs())
                                    ctx.getSource().sendSuccess(() -> Component.literal(n.id() + " @ "
                                            + n.x() + "," + n.y() + "," + n.z()
                                            + (n.spawned() ? "" : "  (reserved, waiting for a player to approach)")), false);
                                return 1;
                            }
                            return 0;
                        }))
                        .then(Commands.literal("defs").executes(ctx -> {
                            // Reads every def currently held by the loader. The display name is
                            // appended in quotes only when it is not blank.
                            Collection<NpcSpawnDef> defs = NpcSpawnDef.LOADER.values().values();
                            if (defs.isEmpty())
                                ctx.getSource().sendSuccess(() -> Component.literal("(no quest_npcs defs loaded)"), false);
                            for (NpcSpawnDef d : defs)
                                ctx.getSource().sendSuccess(() -> Component.literal(d.id() + " — " + d.entity()
                                        + (d.displayName().isBlank() ? "" : " \"" + d.displayName() + "\"")), false);
                            return 1;
                        }))
                        .then(Commands.literal("spawn")
                                .then(Commands.argument("id", StringArgumentType.greedyString())
                                        .suggests((ctx, b) -> {
                                            // Offers each loaded def id as a suggestion.
                                            for (NpcSpawnDef d : NpcSpawnDef.LOADER.values().values())
                                                b.suggest(d.id());
                                            return b.buildFuture();
                                        })
                                        .executes(ctx -> {
                                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                                            if (!(p.level() instanceof ServerLevel lvl)) return 0;
                                            // The id uses the greedy string argument, so it takes
                                            // the rest of the input, spaces included; surrounding
                                            // whitespace is trimmed.
                                            String raw = StringArgumentType.getString(ctx, "id").trim();
                                            NpcSpawnDef def = NpcSpawnDef.byId(raw);
                                            // Falls back to the same name with an "npc:" prefix,
                                            // so typing guard finds a def whose id is npc:guard
                                            // when no def is named plain guard.
                                            if (def == null) def = NpcSpawnDef.byId("npc:" + raw);
                                            if (def == null) {
                                                ctx.getSource().sendFailure(Component.literal(
                                                        "no quest_npcs def with id '" + raw
                                                                + "' (try /exfilcraft questnpc defs)"));
                                                return 0;
                                            }
                                            // The NPC is placed at the caller's current block
                                            // position.
                                            BlockPos at = p.blockPosition();
                                            int n = QuestNpcs.spawnFromDef(lvl, def, at);
                                            // Zero placed is the only failure case; the message
                                            // suggests the def's entity type as the likely cause.
                                            if (n == 0) {
                                                ctx.getSource().sendFailure(Component.literal(
                                                        "failed to spawn " + def.id() + " (is '"
                                                                + def.entity() + "' a real entity type?)"));
                                                return 0;
                                            }
                                            String id = def.id();
                                            // Copied into effectively final locals so the message
                                            // lambda can capture them.
                                            int placed = n;
                                            // A spawn count of zero or less is treated as 1 here.
                                            // The count is shown only on a shortfall: placing 2 of
                                            // 3 reads "spawned 2/3 x id", while placing 3 of 3
                                            // reads "spawned 3 x id".
                                            int wanted = Math.max(1, def.spawn().count());
                                            ctx.getSource().sendSuccess(() -> Component.literal("spawned " + placed
                                                    + (placed == wanted ? "" : "/" + wanted) + " x " + id
                                                    + " at " + at.getX() + "," + at.getY() + "," + at.getZ()), false);
                                            return placed;
                                        })))
                        .then(Commands.literal("tp").executes(ctx -> {
                            // teleport the player to the first registered quest NPC
                            ServerPlayer p = ctx.getSource().getPlayerOrException();
                            if (!(p.level() instanceof ServerLevel lvl)) return 0;
                            // Uses the records of the caller's current level, so the target is
                            // always in the same level as the caller.
                            List<QuestNpc> list = RaidData.get(lvl).questNpcs();
                            if (list.isEmpty()) {
                                ctx.getSource().sendFailure(Component.literal("no quest NPCs here"));
                                return 0;
                            }
                            QuestNpc n = list.get(0);
                            // Adding 0.5 to x and z centres the player on the recorded block, and
                            // adding 1 puts them one block above its y.
                            p.teleportTo(n.x() + 0.5, n.y() + 1, n.z() + 0.5);
                            ctx.getSource().sendSuccess(() -> Component.literal("tp'd to " + n.id()), false);
                            return 1;
                        })))
        );
    }
}
