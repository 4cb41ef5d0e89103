// Stand-in for Minecraft's class VaultServerData: which players a vault has rewarded.
package net.minecraft.world.level.block.entity.vault;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class VaultServerData {
    private final Set<UUID> rewardedPlayers = new HashSet<>();

    public boolean hasRewardedPlayer(UUID player) {
        return rewardedPlayers.contains(player);
    }

    public void addToRewardedPlayers(UUID player) {
        rewardedPlayers.add(player);
    }

    public Set<UUID> getRewardedPlayers() {
        return rewardedPlayers;
    }
}
