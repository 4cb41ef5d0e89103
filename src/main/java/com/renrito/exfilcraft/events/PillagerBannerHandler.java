/*
 * In raid levels, when a broken banner block's drops include an ominous banner, every banner item
 * in the drop list is swapped for one freshly built ominous banner at the block centre.
 * isOminousBanner is the shared test: it compares a stack's pattern layers with those of the raid
 * banner built from the level's banner pattern registry.
 */
package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.AbstractBannerBlock;
import net.minecraft.world.level.block.entity.BannerPatternLayers;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.BlockDropsEvent;

/**
 * When a banner block broken in a raid level drops an ominous banner, all
 * banner item drops are replaced with a single fresh ominous banner instance
 * at the block's centre.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class PillagerBannerHandler {

    private PillagerBannerHandler() {}

    @SubscribeEvent
    public static void onBannerDrops(BlockDropsEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!ModDimensions.isRaidLevel(level.dimension())) return;
        if (!(event.getState().getBlock() instanceof AbstractBannerBlock)) return;
        List<ItemEntity> drops = event.getDrops();
        boolean ominous = false;
        // Stops at the first ominous banner found; drop lists without one keep all their items
        // unchanged.
        for (ItemEntity ie : drops) {
            if (ie.getItem().getItem() instanceof BannerItem
                    && isOminousBanner(ie.getItem().get(DataComponents.BANNER_PATTERNS),
                            level.registryAccess())) {
                ominous = true;
                break;
            }
        }
        if (!ominous) return;

        // Replace every banner entry with one canonical ominous banner.
        drops.removeIf(ie -> ie.getItem().getItem() instanceof BannerItem);
        // The replacement is built from the registry rather than reused from a dropped stack, so
        // it carries none of that stack's other components.
        ItemStack omen = Raid
                .getOminousBannerInstance(level.registryAccess().lookupOrThrow(Registries.BANNER_PATTERN));
        // Adding 0.5 on each axis places the item at the centre of the broken block.
        drops.add(new ItemEntity(level,
                event.getPos().getX() + 0.5, event.getPos().getY() + 0.5, event.getPos().getZ() + 0.5, omen));
    }

    /** Compares the pattern layers against those of the canonical ominous banner. */
    public static boolean isOminousBanner(BannerPatternLayers layers,
                                           RegistryAccess registries) {
        // Missing or empty layers never match, so a plain banner is never ominous.
        if (layers == null || layers.layers().isEmpty()) return false;
        ItemStack omen = Raid
                .getOminousBannerInstance(registries.lookupOrThrow(Registries.BANNER_PATTERN));
        BannerPatternLayers omenLayers = omen.get(DataComponents.BANNER_PATTERNS);
        // The whole layer list must be equal, so an extra or reordered layer fails the match.
        return layers.equals(omenLayers);
    }
}
