package com.renrito.exfilcraft.events;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

/**
 * Sculk blocks (sculk, veins, catalysts, sensors and shriekers) drop no
 * experience: this zeroes the experience on their block-drop events.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class SculkXpHandler {
  private SculkXpHandler() {
  }

  @SubscribeEvent
  public static void onBlockDrops(BlockDropsEvent event) {
    // Drops that give no experience skip the block checks entirely.
    if (event.getDroppedExperience() <= 0)
      return;
    if (isSculk(event.getState()))
      event.setDroppedExperience(0);
  }

  private static boolean isSculk(BlockState s) {
    // Only these exact blocks are matched, not a tag, so any other block keeps its experience.
    return s.is(Blocks.SCULK)
        || s.is(Blocks.SCULK_VEIN)
        || s.is(Blocks.SCULK_CATALYST)
        || s.is(Blocks.SCULK_SENSOR)
        || s.is(Blocks.SCULK_SHRIEKER);
  }
}
