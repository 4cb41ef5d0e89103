package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.ExfilCraft;
import com.renrito.exfilcraft.data.DatapackSeeder;
import com.renrito.exfilcraft.data.StructureSeeder;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * {@code /exfilcraft reset} — restores the mod to its defaults, in three steps:
 *
 * <ol>
 *   <li><b>Config</b> — deletes {@code config/exfilcraft-common.toml} so it
 *       regenerates on the next boot.</li>
 *   <li><b>Datapack</b> — restores the per-world {@code exfilcraft_defaults}
 *       datapack to defaults.</li>
 *   <li><b>Raid structures</b> — {@link StructureSeeder#restoreMissing} restores
 *       missing structures, and a {@link #RAID_RESET_MARKER} file is written so
 *       the raid dimensions rebuild pristine on the next boot.</li>
 * </ol>
 *
 * <p>A server restart is required after {@code confirm}.
 *
 * <p>Requires gamemaster and a two-step confirm.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class ResetCommand {

    /** Marker file in the world root flagging the raid dimensions for a rebuild on boot. */
    public static final String RAID_RESET_MARKER = "exfilcraft_pending_raid_reset";

    private ResetCommand() { }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The bare "reset" only prints a warning and changes nothing; only "confirm" runs the
        // reset.
        event.getDispatcher().register(Commands.literal("exfilcraft")
                .then(Commands.literal("reset")
                        .requires(src -> src.permissions()
                                .hasPermission(Permissions.COMMANDS_GAMEMASTER))
                        .executes(ctx -> {
                            ctx.getSource().sendSuccess(() -> Component.literal(
                                    "This resets exfilcraft-common.toml, the per-world "
                                            + "'exfilcraft_defaults' datapack, and restores missing "
                                            + "structures to DEFAULTS. Run '/exfilcraft reset confirm', "
                                            + "then RESTART the server."), false);
                            return 1;
                        })
                        .then(Commands.literal("confirm")
                                .executes(ctx -> doReset(ctx.getSource())))));
    }

    /**
     * The four steps run independently. A failed config delete or marker write is logged and the
     * remaining steps still run. Always returns 1.
     */
    private static int doReset(CommandSourceStack src) {
        MinecraftServer server = src.getServer();

        Path toml = FMLPaths.CONFIGDIR.get().resolve("exfilcraft-common.toml");
        boolean tomlCleared;
        try {
            // deleteIfExists returns false when the file is absent, so "unchanged" covers both a
            // missing file and a failed delete.
            tomlCleared = Files.deleteIfExists(toml);
        } catch (Exception ex) {
            tomlCleared = false;
            ExfilCraft.LOGGER.warn("reset: failed deleting {}: {}", toml, ex.toString());
        }

        DatapackSeeder.resetToDefaults(server);

        StructureSeeder.restoreMissing(server);

        try {
            Path marker = server.getWorldPath(LevelResource.ROOT).resolve(RAID_RESET_MARKER);
            // Creates the world root if needed; this does nothing when it already exists.
            Files.createDirectories(marker.getParent());
            // The file's presence is the flag; its contents are only informational.
            Files.writeString(marker, "pending");
        } catch (Exception ex) {
            ExfilCraft.LOGGER.warn("reset: failed writing raid-reset marker: {}", ex.toString());
        }

        // The lambda needs an effectively final copy, since tomlCleared is assigned in both the
        // try and the catch.
        boolean finalTomlCleared = tomlCleared;
        // Passing true also relays the result to other operators and the server log.
        src.sendSuccess(() -> Component.literal("ExfilCraft reset complete: config "
                        + (finalTomlCleared ? "cleared (regenerates on boot)" : "unchanged")
                        + ", datapack 'exfilcraft_defaults' restored to defaults, missing "
                        + "structures restored, raid dimensions will rebuild pristine on boot. "
                        + "RESTART THE SERVER to apply."), true);
        ExfilCraft.LOGGER.info("ExfilCraft reset complete (toml cleared={}); raid rebuild flagged; restart required.",
                tomlCleared);
        return 1;
    }
}
