package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.item.KeyRing;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.VaultBlock;
import net.minecraft.world.level.block.entity.vault.VaultBlockEntity;
import net.minecraft.world.level.block.entity.vault.VaultConfig;
import net.minecraft.world.level.block.entity.vault.VaultServerData;
import net.minecraft.world.level.block.entity.vault.VaultState;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Feeds Vaults from a key ring, whose keys the Vault would otherwise not see.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class KeyRingVaultHandler {
    private KeyRingVaultHandler() {}

    @SubscribeEvent
    public static void onRightClick(PlayerInteractEvent.RightClickBlock event) {
        // RightClickBlock fires once per hand, so handling only the main hand keeps one click from
        // feeding the Vault twice.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        ItemStack held = event.getItemStack();
        if (!KeyRing.isRing(held)) return;
        // Insertion is done here on the server only; the client-side event returns early and is
        // left to vanilla.
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        BlockPos pos = event.getPos();
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof VaultBlock)) return;
        // Keys are fed only to an ACTIVE Vault; any other state leaves the click to normal
        // handling.
        if (state.getValue(VaultBlock.STATE) != VaultState.ACTIVE) return;
        if (!(level.getBlockEntity(pos) instanceof VaultBlockEntity vault)) return;

        VaultConfig config = vault.getConfig();
        VaultServerData serverData = vault.getServerData();
        if (serverData == null) return;

        // A key stack taken from the ring's keys that fits this Vault. If none
        // of them fit, there is nothing to do.
        ItemStack key = KeyRing.matching(held, config.keyItem());
        if (key.isEmpty()) return;

        // Cancelling only after a fitting key is found means a ring with no match still behaves as
        // usual on a Vault.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);

        // The key's count before insertion is the baseline for what was spent. If 3 before and 2
        // after, one key is taken from the ring.
        int before = key.getCount();
        VaultBlockEntity.Server.tryInsertKey(
                level, pos, state, config, serverData, vault.getSharedData(), player, key);

        // Pull whatever the Vault took back out of the ring. Creative is left
        // alone, the same way a held consumable is left alone there.
        int spent = before - key.getCount();
        if (spent > 0 && !player.getAbilities().instabuild) {
            KeyRing.take(held, config.keyItem(), spent);
        }
    }
}
