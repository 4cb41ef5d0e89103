/*
 * Delivers chat notices about a player's residents: report sends to an online owner or queues the
 * notice for later, tell and reportTrouble send only to an online owner, and flush replays the
 * queue under a header. Each sending path logs the notice first and checks the config toggle only
 * afterwards, so a disabled notice is still logged but neither sent nor queued. Helpers work out
 * who owns a resident, what to call it and where it was, and reportVanished combines them into one
 * notice. deathLine rewords a vanilla death message so its subject reads as a chosen label.
 */
package com.renrito.exfilcraft.villager;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.data.ResidentLedger;
import com.renrito.exfilcraft.data.ResidentObituaries;
import com.renrito.exfilcraft.dimension.PlotResidents;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.raid.RaidMap;
import com.renrito.exfilcraft.raid.RaidMapRegistry;
import com.renrito.exfilcraft.registry.ModAttachments;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.squad.ResidentSquad;

import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;

import org.jspecify.annotations.Nullable;

/** Tells a player what befell their residents, wherever the resident fell. */
public final class ResidentObituary {
    private ResidentObituary() {}

    /**
     * Read on every call, so each notice sees the current config value.
     */
    private static boolean enabled() {
        return ExfilCraftConfig.RESIDENT_DEATH_NOTICES.get();
    }

    /**
     * A null server, owner or key drops the notice without logging it.
     */
    public static void report(MinecraftServer server, UUID ownerUuid, String key, String... args) {
        if (server == null || ownerUuid == null || key == null) return;
        // List.of rejects null elements, so every arg must be non-null; each arg fills its
        // placeholder as plain text.
        Component text = line(key, List.of(args));
        ExfilCraft.LOGGER.info("Resident notice for {}: {}", ownerUuid, text.getString());
        // The log line comes before this check, so notices are recorded even while delivery is
        // switched off.
        if (!enabled()) return;
        ServerPlayer owner = server.getPlayerList().getPlayer(ownerUuid);
        // The return keeps an online owner's notice from also being queued.
        if (owner != null) { owner.sendSystemMessage(text); return; }
        // Offline: queue it, to be shown when they log in.
        ResidentObituaries.get(server).queue(ownerUuid, new ResidentObituaries.Notice(key, List.of(args)));
    }

    /** Like {@link #report}, but never queued while the owner is away. */
    public static void tell(MinecraftServer server, UUID ownerUuid, String key, String... args) {
        if (server == null || ownerUuid == null || key == null) return;
        Component text = line(key, List.of(args));
        ExfilCraft.LOGGER.info("Resident notice for {}: {}", ownerUuid, text.getString());
        if (!enabled()) return;
        ServerPlayer owner = server.getPlayerList().getPlayer(ownerUuid);
        // An offline owner gets nothing; only the log line remains.
        if (owner != null) owner.sendSystemMessage(text);
    }

    /** Tells an online owner about a trouble their resident is in; never queued. */
    public static void reportTrouble(MinecraftServer server, PlotVillagerEntity resident,
                                     ServerLevel level, PlotVillagerEntity.Trouble reason) {
        if (server == null || reason == null || reason.key() == null) return;
        // A resident with no resolvable owner produces no notice and no log line.
        UUID owner = ownerOf(server, resident, level);
        if (owner == null) return;
        // A reason key "x" gives "exfilcraft.resident.trouble.chat.x", with the short name, not
        // the "Your ..." label, as its only argument.
        Component text = Component.translatable("exfilcraft.resident.trouble.chat." + reason.key(), name(resident));
        ExfilCraft.LOGGER.info("Resident notice for {}: {}", owner, text.getString());
        if (!enabled()) return;
        ServerPlayer online = server.getPlayerList().getPlayer(owner);
        if (online != null) online.sendSystemMessage(text);
    }

    /** Hands over anything that came due while the player was away. */
    public static void flush(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        // Without a server there is no queue to read, so nothing is sent.
        if (server == null) return;
        List<ResidentObituaries.Notice> waiting =
                ResidentObituaries.get(server).takeAll(player.getUUID());
        // With nothing waiting, the header is not sent either.
        if (waiting.isEmpty()) return;
        player.sendSystemMessage(Component.translatable("exfilcraft.resident.death.away_header"));
        for (ResidentObituaries.Notice n : waiting) {
            // Each stored key and its args are turned back into a translatable line here, just as
            // report builds one.
            player.sendSystemMessage(line(n.key(), n.args()));
        }
    }

    private static Component line(String key, List<String> args) {
        // Args become the translation arguments in their original order.
        return Component.translatable(key, args.toArray(Object[]::new));
    }

    /**
     * Sentence-start form: a custom name wins, otherwise "Your " plus the job, e.g. "Your Farmer",
     * or "Your unemployed resident" when there is no profession.
     */
    public static String label(Villager resident) {
        if (resident == null) return "Your resident";
        if (resident.getCustomName() != null) return resident.getCustomName().getString();
        String job = jobName(resident);
        if (job == null) return "Your unemployed resident";
        return "Your " + job;
    }

    /**
     * Shorter form without "Your", falling back to "Resident" when there is neither a custom name
     * nor a profession.
     */
    public static String name(Villager resident) {
        if (resident == null) return "Resident";
        if (resident.getCustomName() != null) return resident.getCustomName().getString();
        String job = jobName(resident);
        return job == null ? "Resident" : job;
    }

    private static @Nullable String jobName(Villager resident) {
        // The profession path picks a vanilla key, e.g. path "farmer" gives
        // "entity.minecraft.villager.farmer", which getString then flattens to text.
        ResourceKey<VillagerProfession> profession = PlotJobs.professionKey(resident);
        return profession == null
                ? null
                : Component.translatable("entity.minecraft.villager."
                + profession.identifier().getPath()).getString();
    }

    /** Finds the resident's owner: from the ledger, then the squad tag, then the home dimension. */
    public static @Nullable UUID ownerOf(MinecraftServer server, PlotVillagerEntity resident,
                                         ServerLevel level) {
        if (server == null) return null;
        // The ledger takes priority over the squad tag; resident must be non-null, since it is
        // dereferenced here.
        UUID fromLedger = ResidentLedger.get(server).ownerOf(resident.getUUID());
        if (fromLedger != null) return fromLedger;
        UUID fromTag = ResidentSquad.ownerOf(resident);
        if (fromTag != null) return fromTag;
        // A home dimension belongs to its owner.
        return ModDimensions.isHomeLevel(level.dimension())
                ? ModDimensions.homeOwner(level.dimension()) : null;
    }

    /** The raid map's display name, or "Raid" when the map is unknown. */
    public static String mapName(ServerLevel level) {
        String path = level.dimension().identifier().getPath();
        // Dimension path "raid/x" looks up map id "x"; a path without the prefix is used whole,
        // and an unknown id gives "Raid".
        String id = path.startsWith("raid/")
                ? path.substring("raid/".length()) : path;
        return RaidMapRegistry.get(id)
                .map(RaidMap::displayName)
                .orElse("Raid");
    }

    /** Which of the owner's plots the resident belongs to. */
    public static String plotName(MinecraftServer server, UUID owner, UUID residentUuid) {
        // A negative plot index means the ledger places the resident on no particular plot.
        int plot = ResidentLedger.get(server).plotOf(owner, residentUuid);
        ServerPlayer online = server.getPlayerList().getPlayer(owner);
        if (online != null) {
            var st = ModAttachments.get(online);
            // An online owner gets the label from their attached plot state.
            return PlotResidents.plotLabel(st, plot);
        }
        // Offline, plots are numbered from one: index 0 reads "Plot 1", a negative index reads
        // "your plot".
        return plot >= 0 ? "Plot " + (plot + 1) : "your plot";
    }

    /** Tells the owner a resident vanished, naming the raid or plot it was on. */
    public static void reportVanished(MinecraftServer server, PlotVillagerEntity resident,
                                      ServerLevel level) {
        // The owner is resolved with the same fallbacks as reportTrouble.
        UUID owner = ownerOf(server, resident, level);
        if (owner == null) return;
        // On a raid level the place reads "the M raid", M being the map's display name; anywhere
        // else the resident's plot is named.
        String where = ModDimensions.isRaidLevel(level.dimension())
                ? "the " + mapName(level) + " raid"
                : plotName(server, owner, resident.getUUID());
        // Sent through report, so an offline owner sees it on their next flush.
        report(server, owner, "exfilcraft.resident.death.vanished", label(resident), where);
    }

    /**
     * The killing blow as the vanilla death message words it, with the given
     * label substituted for its subject.
     */
    public static String deathLine(LivingEntity resident, DamageSource source, String label) {
        // The first translation argument of a vanilla death message is the victim, e.g. "%1$s was
        // slain by %2$s"; swapping in the label "Your Farmer" gives "Your Farmer was slain by
        // Zombie".
        Component message = source.getLocalizedDeathMessage(resident);
        if (message.getContents() instanceof TranslatableContents t
                && t.getArgs().length > 0) {
            // Cloned so the original message's argument array is left untouched.
            Object[] args = t.getArgs().clone();
            args[0] = Component.literal(label);
            message = Component.translatable(t.getKey(), args);
        }
        // A message that is not translatable, or has no arguments, is returned unchanged.
        return message.getString();
    }
}
