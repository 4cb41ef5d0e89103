package com.renrito.exfilcraft.registry;

import com.renrito.exfilcraft.data.AfkSettingsData;
import com.renrito.exfilcraft.data.ArmorCosmeticsData;
import com.renrito.exfilcraft.data.CapeSlotData;
import com.renrito.exfilcraft.data.HeldDeathData;
import com.renrito.exfilcraft.data.PlayerHomeData;
import com.renrito.exfilcraft.data.PlayerMetricsData;
import com.renrito.exfilcraft.data.QuestJournal;
import com.renrito.exfilcraft.data.SafePocketData;
import com.renrito.exfilcraft.data.SquadSettingsData;
import com.renrito.exfilcraft.data.StealthData;
import com.renrito.exfilcraft.data.WantedStatusData;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * All ExfilCraft entity data attachments.
 */
public final class ModAttachments {

    /**
     * Nothing below exists until this register is attached to the mod event bus. Every attachment
     * using copyOnDeath also has a serializer, which NeoForge requires for copying. HELD_DEATH,
     * SQUAD_SETTINGS and AFK_SETTINGS lack copyOnDeath, so a respawned player starts from their
     * defaults.
     */
    public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "exfilcraft");

    /** A player's saved home list. Persisted to disk and kept across death. */
    public static final Supplier<AttachmentType<PlayerHomeData>> HOME_DATA = ATTACHMENTS.register(
            "home_data",
            () -> AttachmentType.serializable(PlayerHomeData::new)
                    .copyOnDeath()
                    .build());

    /** The player's safe-pocket container. Persisted to disk and kept across death. */
    public static final Supplier<AttachmentType<SafePocketData>> SAFE_POCKET = ATTACHMENTS.register(
            "safe_pocket",
            () -> AttachmentType.builder(SafePocketData::new)
                    .serialize(SafePocketData.MAP_CODEC)
                    .copyOnDeath()
                    .sync(SafePocketData.STREAM_CODEC)
                    .build());

    /** Equipped cape-slot cosmetics. Persisted and kept across death. */
    public static final Supplier<AttachmentType<CapeSlotData>> CAPE_SLOT = ATTACHMENTS.register(
            "cape_slot",
            () -> AttachmentType.builder(CapeSlotData::new)
                    .serialize(CapeSlotData.MAP_CODEC)
                    .copyOnDeath()
                    .sync(CapeSlotData.STREAM_CODEC)
                    .build());

    /** Equipped armor cosmetics. Persisted and kept across death. */
    public static final Supplier<AttachmentType<ArmorCosmeticsData>> ARMOR_COSMETICS = ATTACHMENTS.register(
            "armor_cosmetics",
            () -> AttachmentType.builder(ArmorCosmeticsData::new)
                    .serialize(ArmorCosmeticsData.MAP_CODEC)
                    .copyOnDeath()
                    .sync(ArmorCosmeticsData.STREAM_CODEC)
                    .build());

    /** The player's stealth state. Synced to clients, not persisted. */
    public static final Supplier<AttachmentType<StealthData>> STEALTH = ATTACHMENTS.register(
            "stealth",
            () -> AttachmentType.builder(() -> new StealthData())
                    .sync(StealthData.STREAM_CODEC)
                    .build());

    /** The player's wanted status. Synced to clients, not persisted. */
    public static final Supplier<AttachmentType<WantedStatusData>> WANTED = ATTACHMENTS.register(
            "wanted",
            () -> AttachmentType.builder(() -> new WantedStatusData())
                    .sync(WantedStatusData.STREAM_CODEC)
                    .build());

    /** Whether a Soul Burn is in progress. Synced to clients, not persisted. */
    public static final Supplier<AttachmentType<Boolean>> SOUL_BURN = ATTACHMENTS.register(
            "soul_burn",
            () -> AttachmentType.builder(() -> Boolean.FALSE).sync(ByteBufCodecs.BOOL).build());

    /** Per-player aggregate metrics. Persisted and kept across death. */
    public static final Supplier<AttachmentType<PlayerMetricsData>> METRICS = ATTACHMENTS.register(
            "player_metrics",
            () -> AttachmentType.serializable(PlayerMetricsData::new)
                    .copyOnDeath()
                    .build());

    /** Players that have damaged a boss. Server-only: neither synced nor persisted. */
    public static final Supplier<AttachmentType<Set<UUID>>> BOSS_DAMAGERS = ATTACHMENTS.register(
            "boss_damagers",
            () -> AttachmentType.<Set<UUID>>builder(() -> new LinkedHashSet<>()).build());

    /** The player's squad preferences. Persisted. */
    public static final Supplier<AttachmentType<SquadSettingsData>> SQUAD_SETTINGS = ATTACHMENTS.register(
            "squad_settings",
            () -> AttachmentType.serializable(SquadSettingsData::new).build());

    /** The player's quest journal. Persisted and kept across death. */
    public static final Supplier<AttachmentType<QuestJournal>> QUEST_JOURNAL = ATTACHMENTS.register(
            "quest_journal",
            () -> AttachmentType.builder(QuestJournal::new)
                    .serialize(QuestJournal.MAP_CODEC)
                    .copyOnDeath()
                    .build());

    /** The player's AFK settings. Persisted on disk. */
    public static final Supplier<AttachmentType<AfkSettingsData>> AFK_SETTINGS = ATTACHMENTS.register(
            "afk_settings",
            () -> AttachmentType.serializable(AfkSettingsData::new).build());

    /** A dying player's held-carry death rule. Persisted but not copied on death;
     *  defaults to NONE. */
    public static final Supplier<AttachmentType<HeldDeathData>> HELD_DEATH = ATTACHMENTS.register(
            "held_death",
            () -> AttachmentType.builder(() -> HeldDeathData.NONE)
                    .serialize(HeldDeathData.MAP_CODEC)
                    .build());

    /** Convenience: get the journal from a server player. */
    public static QuestJournal getQuestJournal(ServerPlayer player) {
        // getData never returns null: on first access it creates the type's default and attaches
        // it. The journal is persisted but not synced, so only the server copy holds real entries.
        return player.getData(QUEST_JOURNAL.get());
    }

    /** Convenience: get the home data from a player. */
    public static PlayerHomeData get(ServerPlayer player) {
        // Returns the saved home list, despite the generic method name.
        return player.getData(HOME_DATA.get());
    }

    /** Convenience: get metrics data from a player. */
    public static PlayerMetricsData getMetrics(ServerPlayer player) {
        // Created with defaults on first read. The metrics survive death through copyOnDeath.
        return player.getData(METRICS.get());
    }

    /** Convenience: get the safe-pocket data from a player. */
    public static SafePocketData getPocket(Player player) {
        // Takes Player rather than ServerPlayer because this data is synced, so client code can
        // read its copy. Changing the returned object in place does not send it; clients see the
        // change only after setData or syncData.
        return player.getData(SAFE_POCKET.get());
    }

    /** Convenience: get the cape-slot data from a player. */
    public static CapeSlotData getCape(Player player) {
        // Synced like the safe pocket, so in-place changes also reach clients only through setData
        // or syncData.
        return player.getData(CAPE_SLOT.get());
    }

    /** Convenience: get the armor-cosmetic data from a player. */
    public static ArmorCosmeticsData getArmorCosmetics(Player player) {
        // The same sync rule applies as for the cape slot.
        return player.getData(ARMOR_COSMETICS.get());
    }

    /** Convenience: get a player's squad settings. */
    public static SquadSettingsData getSquadSettings(ServerPlayer player) {
        // Not copied on death, so after respawn this returns fresh defaults.
        return player.getData(SQUAD_SETTINGS.get());
    }

    /** Convenience: get a player's AFK settings. */
    public static AfkSettingsData getAfkSettings(ServerPlayer player) {
        // Also not copied on death; a respawned player gets default AFK settings.
        return player.getData(AFK_SETTINGS.get());
    }

}
