// Stand-in for Minecraft's class MultiPlayerGameMode: the client's side of game-mode actions.
package net.minecraft.client.multiplayer;

import net.minecraft.world.item.ItemStack;

public class MultiPlayerGameMode {
    public void handleCreativeModeItemAdd(ItemStack stack, int slot) {
    }
}
