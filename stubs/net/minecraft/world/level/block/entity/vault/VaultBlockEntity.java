// Stand-in for Minecraft's class VaultBlockEntity: a vault's config and data.
package net.minecraft.world.level.block.entity.vault;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class VaultBlockEntity extends BlockEntity {
    private VaultConfig config;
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

        /** Takes one key when it matches the vault's key item and the player was not rewarded yet (no loot is rolled). */
        public static void tryInsertKey(ServerLevel level, BlockPos pos, BlockState state, VaultConfig config,
                                        VaultServerData serverData, VaultSharedData sharedData, Player player, ItemStack key) {
            if (config == null || key.isEmpty() || serverData.hasRewardedPlayer(player.getUUID())) return;
            if (!ItemStack.isSameItemSameComponents(key, config.keyItem())) return;
            key.shrink(1);
            serverData.addToRewardedPlayers(player.getUUID());
        }
    }
}
