package com.renrito.exfilcraft.events;

import com.renrito.exfilcraft.quest.QuestActors;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.raid.Raid;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Equips pillager leaders when they join a server level, identified by the
 * id stamped on them ({@link QuestActors#stampedId}).
 *
 * <ul>
 *   <li><b>Captain</b> → iron chestplate, leggings and boots plus an ominous
 *       banner on the head that never drops.</li>
 *   <li><b>Warlord</b> → an ominous banner on the head that always drops.</li>
 * </ul>
 *
 * <p>Mobs that already have something in the head slot are left as they are.
 */
@EventBusSubscriber(modid = "exfilcraft")
public final class PillagerCaptainHandler {

    private PillagerCaptainHandler() {}

    /* Stamped ids of the two leader tiers. */
    public static final String PATROL_CAPTAIN_ID  = "npc:patrol_captain";
    public static final String WARLORD_ID         = "npc:pillager_warlord";

    @SubscribeEvent
    public static void onLeaderJoin(EntityJoinLevelEvent event) {
        Entity e = event.getEntity();

        final String id = QuestActors.stampedId(e);
        final boolean warlord = WARLORD_ID.equals(id);
        final boolean captain = PATROL_CAPTAIN_ID.equals(id);
        // Non-leaders leave here, before any type or level check.
        if (!warlord && !captain) return; // leaders only
        if (!(e instanceof Mob mob) || !(mob.level() instanceof ServerLevel level)) return;
        // The join event fires again whenever the mob is reloaded; the banner already on the head
        // stops a second equip, and headgear given elsewhere is kept.
        if (!mob.getItemBySlot(EquipmentSlot.HEAD).isEmpty()) return;   // already equipped
        if (captain) {
            // Armour slots are overwritten without checking; only the head slot is tested.
            mob.setItemSlot(EquipmentSlot.CHEST, new ItemStack(Items.IRON_CHESTPLATE));
            mob.setItemSlot(EquipmentSlot.LEGS, new ItemStack(Items.IRON_LEGGINGS));
            mob.setItemSlot(EquipmentSlot.FEET, new ItemStack(Items.IRON_BOOTS));
        }
        ItemStack banner = Raid.getOminousBannerInstance(
                level.registryAccess().lookupOrThrow(Registries.BANNER_PATTERN));
        mob.setItemSlot(EquipmentSlot.HEAD, banner);
        // A drop chance above 1 makes the warlord's banner a certain drop; 0 means the captain's
        // never drops.
        mob.setDropChance(EquipmentSlot.HEAD, warlord ? 2.0F : 0.0F);
    }
}
