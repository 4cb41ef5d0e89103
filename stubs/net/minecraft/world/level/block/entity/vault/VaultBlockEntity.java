// Stand-in for Minecraft's class VaultBlockEntity: a vault's config and data; it wakes for a player near it whom it
// has not rewarded, and a fitting key rewards that player once with its loot.
package net.minecraft.world.level.block.entity.vault;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.VaultBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

public class VaultBlockEntity extends BlockEntity {
    private VaultConfig config = VaultConfig.DEFAULT;
    private final VaultServerData serverData = new VaultServerData();
    private final VaultSharedData sharedData = new VaultSharedData();

    public VaultBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.VAULT, pos, state);
    }

    public VaultConfig getConfig() {
        return config;
    }

    public void setConfig(VaultConfig config) {
        this.config = config;
    }

    public VaultServerData getServerData() {
        return serverData;
    }

    public VaultSharedData getSharedData() {
        return sharedData;
    }

    /** The server-side vault logic. */
    public static final class Server {
        private Server() {
        }

        // An inactive vault wakes (ACTIVE) with a player it has not rewarded within its activation range, and an
        // active one sleeps again once none is left within its deactivation range.
        public static void tick(ServerLevel level, BlockPos pos, BlockState state, VaultBlockEntity vault) {
            VaultState now = state.getValue(VaultBlock.STATE);
            if (now != VaultState.INACTIVE && now != VaultState.ACTIVE) return;
            double range = now == VaultState.ACTIVE ? vault.config.deactivationRange() : vault.config.activationRange();
            Vec3 at = Vec3.atCenterOf(pos);
            boolean near = level.getNearestPlayer(at.x, at.y, at.z, range,
                    p -> !p.isSpectator() && !vault.serverData.hasRewardedPlayer(p.getUUID())) != null;
            VaultState next = near ? VaultState.ACTIVE : VaultState.INACTIVE;
            if (next != now) level.setBlock(pos, state.setValue(VaultBlock.STATE, next), Block.UPDATE_ALL);
        }

        /** Takes one key when it matches the vault's key item and the player was not rewarded yet, and ejects the loot. */
        public static void tryInsertKey(ServerLevel level, BlockPos pos, BlockState state, VaultConfig config,
                                        VaultServerData serverData, VaultSharedData sharedData, Player player, ItemStack key) {
            if (config == null || key.isEmpty() || serverData.hasRewardedPlayer(player.getUUID())) return;
            if (!ItemStack.isSameItemSameComponents(key, config.keyItem())) return;
            key.shrink(1);
            serverData.addToRewardedPlayers(player.getUUID());
            LootParams params = new LootParams.Builder(level).withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                    .withParameter(LootContextParams.THIS_ENTITY, player).withLuck(player.getLuck())
                    .create(LootContextParamSets.CHEST);
            for (ItemStack loot : level.getServer().reloadableRegistries().getLootTable(config.lootTable()).getRandomItems(params)) {
                Block.popResource(level, pos.above(), loot);
            }
        }
    }
}
