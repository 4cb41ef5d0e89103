package com.renrito.exfilcraft.quest;

import com.renrito.exfilcraft.dimension.PlotResidents;
import com.renrito.exfilcraft.lobby.LobbyVillagers;
import com.renrito.exfilcraft.raid.RaidVillagerQuests;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.repair.RepairsmithManager;
import com.renrito.exfilcraft.shop.DailyQuests;
import com.renrito.exfilcraft.villager.ResidentRequests;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;

/**
 * The shared vocabulary for "an entity you can talk to", so quests and dialogs
 * identify the *same* character with the *same id string*.
 *
 * <p>This class only *names* the actor so quests can target it, and looks up
 * human-readable names/dialogue flags from the already-registered stores
 * ({@link ActorDef}, {@link NpcSpawnDef}).
 *
 * <h3>Id strings</h3>
 * <ul>
 *   <li>An NPC with a stamped id: that id.</li>
 *   <li>The faction officer: {@code faction_officer}.</li>
 *   <li>The Plot Trader: {@code plot_trader}.</li>
 *   <li>A resident with an open request: the id from
 *       {@link ResidentRequests#actorId}.</li>
 *   <li>A lobby merchant: {@code market_merchant:<profession>}.</li>
 * </ul>
 */
public final class QuestActors {
    private QuestActors() {}

    /** Persistent-data key for the NPC's stable id (set by {@link #stamp}). */
    public static final String ID_KEY = "exfilcraft:npc_id";

    /** Tags {@code e} with a stable NPC {@code id}. */
    public static void stamp(Entity e, String id) {
        e.getPersistentData().putString(ID_KEY, id);
    }

    /** The stamped NPC id on {@code e}, or {@code null} if it has none. */
    public static String stampedId(Entity e) {
        // A missing key reads as the default here, so an absent or blank stamp both come back as
        // null and callers only test for null.
        String s = e.getPersistentData().getStringOr(ID_KEY, "");
        return s.isEmpty() ? null : s;
    }

    /**
     * The canonical actor id for {@code e}, or {@code null} if it isn't a
     * talk-able mod NPC.
     */
    public static String idOf(Entity entity) {
        // A stamped id wins: a datapack-spawned NPC identifies by the SAME id
        // authored quests target, whatever it renders as (a player, a mob…).
        String stamped = stampedId(entity);
        // The stamp is checked before the Villager test, so any stamped entity, villager or not,
        // can be a quest actor.
        if (stamped != null) return stamped;
        if (!(entity instanceof Villager v)) return null;

        // Officer and trader are tested first, so a lobby trader with a profession never falls
        // through to a market_merchant id.
        if (LobbyVillagers.isFactionOfficer(v)) return "faction_officer";
        if (v.getPersistentData().getBooleanOr("exfilcraft:trader", false)) return "plot_trader";

        // Only a resident who is actually asking gets a request actor id.
        if (PlotResidents.isResident(v) && ResidentRequests.hasRequest(v)) {
            // A resident without an open request drops through to the checks below.
            return ResidentRequests.actorId(v.getUUID());
        }

        // Excluded before the merchant fallback, which would otherwise give a lobby repairsmith a
        // market_merchant id.
        if (RepairsmithManager.isRepairsmith(v)) return null;

        // Any other lobby villager with a profession -> merchant id.
        if (!ModDimensions.isLobbyLevel(v.level().dimension())) return null;
        // Only the key's path is kept: a profession key with path "armorer" gives
        // "market_merchant:armorer".
        String prof = v.getVillagerData().profession().unwrapKey()
                .map(k -> k.identifier().getPath()).orElse("");
        // An unemployed villager or a profession with no registry key gets no id.
        if (prof.isEmpty() || "none".equals(prof)) return null;
        return "market_merchant:" + prof;
    }

    /**
     * A human-readable name for an actor id, for the tracker / quest list.
     * Resolves datapack NPCs to their authored {@code displayName}; falls back
     * to a tidied id so we never show raw ids.
     */
    public static String nameOf(String id) {
        // The id families with their own naming are checked before the datapack registries are
        // scanned.
        if (DailyQuests.isDailyId(id)) return "Plot Trader";
        if (RaidVillagerQuests.isActorId(id)) return "Villager";
        if (ResidentRequests.isActorId(id)) return ResidentRequests.nameOf(id);
        // Datapack NPC registrations take precedence over the tidied fallback.
        for (ActorDef def : ActorDef.LOADER.values().values()) {
            // An ActorDef's displayName is returned even when blank; only NpcSpawnDef skips blank
            // names below.
            if (def.target().equals(id)) return def.displayName();
        }
        for (NpcSpawnDef def : NpcSpawnDef.LOADER.values().values()) {
            if (def.id().equals(id) && !def.displayName().isBlank()) return def.displayName();
        }
        return prettify(id);
    }

    /** Title-case a snake/namespaced id: "exfilcraft:market_merchant:smith" -> "Smith". */
    private static String prettify(String id) {
        String s = id;
        // Only text after the last colon is kept, and only if any follows:
        // "exfilcraft:market_merchant:smith" gives "smith", while "foo:" is left whole.
        int colon = s.lastIndexOf(':');
        if (colon >= 0 && colon < s.length() - 1) s = s.substring(colon + 1);
        s = s.replace('_', ' ').trim();
        // An id of only underscores or spaces returns the raw id, so the name is never empty.
        if (s.isEmpty()) return id;
        StringBuilder sb = new StringBuilder(s.length());
        boolean cap = true;
        for (char c : s.toCharArray()) {
            // A space starts a new word; only each word's first letter is uppercased, so
            // "plot_trader" gives "Plot Trader" and the rest keeps its case.
            if (c == ' ') { cap = true; sb.append(c); }
            else if (cap) { sb.append(Character.toUpperCase(c)); cap = false; }
            else sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Whether {@code id}'s registered NPC should show a dialog.
     * Resolves the first {@link ActorDef} targeting {@code id}, then an
     * {@link NpcSpawnDef} with that id, defaulting to {@code true} — so an
     * NPC shows its dialog unless it explicitly opts out.
     */
    public static boolean showDialogFor(String id) {
        // An ActorDef match wins over any NpcSpawnDef. If several ActorDefs target the id, the
        // first one the loader's map yields decides.
        for (ActorDef def : ActorDef.LOADER.values().values()) {
            if (def.target().equals(id)) return def.showDialog();
        }
        for (NpcSpawnDef def : NpcSpawnDef.LOADER.values().values()) {
            if (def.id().equals(id)) return def.showDialog();
        }
        return true;
    }

    /**
     * The authored {@code greeting} for {@code id}, resolved the same way as
     * {@link #showDialogFor} (first {@link ActorDef}, then {@link NpcSpawnDef}),
     * or {@code null} when none is authored.
     */
    public static String greetingFor(String id) {
        for (ActorDef def : ActorDef.LOADER.values().values()) {
            if (def.target().equals(id)) return def.greeting().orElse(null);
        }
        for (NpcSpawnDef def : NpcSpawnDef.LOADER.values().values()) {
            if (def.id().equals(id)) return def.greeting().orElse(null);
        }
        return null;
    }
}
