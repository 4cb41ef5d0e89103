package com.renrito.exfilcraft.events;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.renrito.exfilcraft.Hands;
import com.renrito.exfilcraft.RegistryAreaWorld;
import com.renrito.exfilcraft.example.Host;
import com.renrito.exfilcraft.quest.QuestDef;
import com.renrito.exfilcraft.quest.QuestDefinitions;
import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.registry.ModBlocks;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import org.junit.jupiter.api.Test;

/** Game events feeding quests: kills and quest loot placed in chests. */
class QuestHooksTest {
    private final Host host = Host.shared();

    private static QuestDef quest(String objective) {
        return QuestDef.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(
                "{\"displayName\": \"Hook\", \"steps\": [{\"id\": \"a\", \"objectives\": [" + objective + "]}]}")).getOrThrow();
    }

    private ServerLevel raid() {
        return RegistryAreaWorld.levelOf(ModDimensions.raidLevelKey("overworld"));
    }

    @Test
    void aPlayersKillSignalsHisKillQuest() {
        QuestDefinitions.registerRuntime("ev2_hook_kill", quest("{\"type\": \"kill_entities\", \"entity\": \"minecraft:zombie\", \"count\": 1}"));
        ServerPlayer p = host.login("hookKiller", false);
        assertTrue(QuestManager.accept(p, "ev2_hook_kill"));
        Zombie z = new Zombie(EntityTypes.ZOMBIE, host.server().overworld());
        z.hurtServer(host.server().overworld(), z.damageSources().generic(), Float.MAX_VALUE);
        assertTrue(QuestManager.hasActive(p, "ev2_hook_kill"), "a kill nobody made counts for nobody");
        Zombie slain = new Zombie(EntityTypes.ZOMBIE, host.server().overworld());
        slain.hurtServer(host.server().overworld(), p.damageSources().source(DamageTypes.PLAYER_ATTACK, p), Float.MAX_VALUE);
        assertFalse(QuestManager.hasActive(p, "ev2_hook_kill"));
    }

    @Test
    void theBlueprintQuestPutsABlueprintInADungeonChestOnce() {
        ServerPlayer p = host.login("hookLooter", false);
        p.teleportTo(raid(), 0, 64, 0, Set.of(), 0f, 0f, false);
        BlockPos pos = new BlockPos(9, 64, 9);
        raid().setBlock(pos, Blocks.CHEST.defaultBlockState(), 3);
        ChestBlockEntity chest = new ChestBlockEntity(pos, Blocks.CHEST.defaultBlockState());
        raid().setBlockEntity(chest);
        chest.setLootTable(BuiltInLootTables.SIMPLE_DUNGEON);
        Runnable open = () -> {
            Hands.use(p, pos);
            p.closeContainer();
        };
        open.run();
        assertFalse(chest.getItem(0).is(ModItems.WEAPON_BLUEPRINT.get()), "no quest, no blueprint");
        assertTrue(QuestManager.accept(p, "old_patterns"));
        chest.setLootTable(BuiltInLootTables.SIMPLE_DUNGEON);
        open.run();
        assertTrue(chest.getItem(0).is(ModItems.WEAPON_BLUEPRINT.get()));
        assertNull(chest.getLootTable());
    }

    @Test
    void aChestTheClickCannotOpenIsNotCountedForTheContainerQuest() {
        QuestDefinitions.registerRuntime("ev2_hook_open", quest("{\"type\": \"open_container\", \"loot_table\": \"minecraft:chests/ruined_portal\"}"));
        ServerPlayer p = RegistryAreaWorld.onOverworld(host.login("hookOpener", false));
        assertTrue(QuestManager.accept(p, "ev2_hook_open"));
        ServerLevel ow = host.server().overworld();
        BlockPos pos = new BlockPos(2, 64, 2), lidded = new BlockPos(4, 64, 2);
        ow.setBlock(pos, ModBlocks.RUSTY_CHEST.get().defaultBlockState(), 3);
        ((ChestBlockEntity) ow.getBlockEntity(pos)).setLootTable(BuiltInLootTables.RUINED_PORTAL);
        ow.setBlock(lidded, Blocks.CHEST.defaultBlockState(), 3);
        ((ChestBlockEntity) ow.getBlockEntity(lidded)).setLootTable(BuiltInLootTables.RUINED_PORTAL);
        ow.setBlock(lidded.above(), Blocks.STONE.defaultBlockState(), 3);
        Hands.use(p, pos);
        Hands.use(p, lidded);
        assertTrue(QuestManager.hasActive(p, "ev2_hook_open"), "a locked chest and one with a stone on its lid stay shut");
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.RUSTY_KEY.get()));
        Hands.use(p, pos);
        p.closeContainer();
        assertFalse(QuestManager.hasActive(p, "ev2_hook_open"), "the key opens it");
    }
}
