package com.renrito.exfilcraft.data;

import static org.junit.jupiter.api.Assertions.*;

import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.network.Net;
import com.renrito.exfilcraft.network.NpcDialogActionPayload;
import com.renrito.exfilcraft.quest.Givers;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.storage.LevelResource;
import org.junit.jupiter.api.Test;

/** The world's own data packs (its datapacks/ folder), put on top of the built-in data when the server starts. */
class WorldPacksTest {
    private static final Host host = Host.shared();

    private static Path datapacks() {
        return host.server().getWorldPath(LevelResource.DATAPACK_DIR);
    }

    @Test
    void aLobbyTradeEditedInTheSeededPackIsOfferedAsEditedAfterARestart() throws Exception {
        Path trades = datapacks().resolve(DatapackSeeder.PACK_NAME).resolve("data/exfilcraft/lobby_trades/librarian.json");
        String shipped = Files.readString(trades);
        try {
            Files.writeString(trades, shipped.replace("\"count\": 1", "\"count\": 3"));
            host.restart();
            ServerPlayer p = host.login("packEditor", false);
            Villager librarian = Givers.goTo(p, "market_merchant:librarian");
            Net.send(p, new NpcDialogActionPayload("market_merchant:librarian", librarian.getId(), 2, ""));
            var offer = assertInstanceOf(MerchantMenu.class, p.containerMenu).getOffers().getFirst();
            assertTrue(offer.getResult().is(Items.BOOK));
            assertEquals(3, offer.getCostA().getCount(), "the book now costs what the operator wrote");
        } finally {
            Files.writeString(trades, shipped);
            host.restart();
        }
    }

    @Test
    void aSpawnWeightModifierPutInTheWorldsPacksReweighsItsBiomeAtTheNextStart() throws Exception {
        Path pack = datapacks().resolve("witch_hills");
        Path modifier = pack.resolve("data/witch_hills/neoforge/biome_modifier/witches.json");
        Files.createDirectories(modifier.getParent());
        Files.writeString(pack.resolve("pack.mcmeta"), "{\"pack\": {\"description\": \"more witches\", \"pack_format\": 80}}");
        Files.writeString(modifier, """
                {"type": "exfilcraft:set_spawn_weight", "biomes": "minecraft:windswept_gravelly_hills",
                 "mobs": "minecraft:witch", "weight": 42}""");
        try {
            host.restart();
            var spawns = host.server().registryAccess().lookupOrThrow(Registries.BIOME).getValue(Biomes.WINDSWEPT_GRAVELLY_HILLS)
                    .getMobSettings().getMobs(MobCategory.MONSTER).unwrap();
            assertEquals(42, spawns.stream().filter(w -> w.value().type() == EntityTypes.WITCH).findFirst().orElseThrow().weight());
            assertTrue(spawns.stream().anyMatch(w -> w.value().type() == EntityTypes.ZOMBIE && w.weight() == 95), "the others keep theirs");
        } finally {
            // Gone at the next start; no other test reads this biome meanwhile.
            try (var files = Files.walk(pack)) {
                files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
            }
        }
    }
}
