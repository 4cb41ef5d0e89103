package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.network.TraitRollsPayload;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Sends the current trait roll table to clients on datapack sync — to the joining
 * player, or to everyone on a reload — so client-side tooltips match the server.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class SchematicTraitsSync {
  private SchematicTraitsSync() {
  }

  @SubscribeEvent
  public static void onDatapackSync(OnDatapackSyncEvent event) {
    // One payload, built from the current table, serves both the join path and the reload path.
    var payload = TraitRollsPayload.current();
    var player = event.getPlayer();
    // A null player means a reload, so the table goes to everyone. Otherwise only the joining
    // player gets it.
    if (player != null)
      PacketDistributor.sendToPlayer(player, payload);
    else
      PacketDistributor.sendToAllPlayers(payload);
  }
}
