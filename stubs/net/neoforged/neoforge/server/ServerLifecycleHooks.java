// Stand-in for NeoForge's class ServerLifecycleHooks: the running server, set by the host, and the biome modifiers
// NeoForge applies as the server is about to start.
package net.neoforged.neoforge.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

public final class ServerLifecycleHooks {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static MinecraftServer currentServer;

    private ServerLifecycleHooks() {
    }

    @Nullable
    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    // Host hook: called when the stand-in server starts (and with null when it stops).
    public static void setCurrentServer(@Nullable MinecraftServer server) {
        currentServer = server;
    }

    /**
     * Host hook, NeoForge's step before the server starts: the packs' biome modifiers
     * (data/<ns>/neoforge/biome_modifier/*.json, each decoded through the serializer its "type" names) applied to
     * every biome, phase by phase, in the order of their ids. A file that does not decode is logged and skipped.
     */
    public static void runModifiers(MinecraftServer server) {
        Codec<BiomeModifier> codec = NeoForgeRegistries.BIOME_MODIFIER_SERIALIZERS.byNameCodec()
                .dispatch(BiomeModifier::codec, Function.identity());
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, server.registryAccess());
        List<BiomeModifier> modifiers = new ArrayList<>();
        for (Map.Entry<Identifier, Resource> file : FileToIdConverter.json("neoforge/biome_modifier")
                .listMatchingResources(server.getResourceManager()).entrySet()) {
            try (Reader reader = file.getValue().openAsReader()) {
                codec.parse(ops, JsonParser.parseReader(reader)).ifSuccess(modifiers::add)
                        .ifError(e -> LOGGER.error("Couldn't decode biome modifier {}: {}", file.getKey(), e.message()));
            } catch (Exception e) {
                LOGGER.error("Couldn't read biome modifier {}", file.getKey(), e);
            }
        }
        server.registryAccess().lookupOrThrow(Registries.BIOME).listElements()
                .forEach(biome -> biome.value().modifiableBiomeInfo().applyBiomeModifiers(biome, modifiers));
    }
}
