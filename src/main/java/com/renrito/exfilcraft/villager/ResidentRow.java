/*
 * Snapshots one resident for the recall list as a 15-field record: of builds it from the entity
 * and the viewing player, encode flattens it into one ';'-separated string, and parse rebuilds it.
 * Field order in encode and parse must match exactly, and booleans travel as "1" or "0". Traits
 * stay in their own comma-separated text form until baseTraits decodes them.
 */
package com.renrito.exfilcraft.villager;

import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.entity.PlotVillagerEntity;
import com.renrito.exfilcraft.events.TraderInteractionHandler;

import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.npc.villager.VillagerProfession;

import org.jspecify.annotations.Nullable;

/**
 * One resident, as shown on the recall list, with an encoded form of
 * ';'-separated fields for sending it as a single string.
 */
public record ResidentRow(String professionPath,   // "" when unemployed
                          int health,              // health points, rounded up
                          int food,                // current hunger
                          int attack,              // displayed attack
                          int defence,
                          int tiredness,           // tiredness stage
                          String uuid, boolean summoned, boolean nearby,
                          boolean inventory, boolean needsSleep,
                          String traits,           // "stat:steps" joined by ',', possibly empty
                          int attackSpeed,         // attack speed bonus, in percent
                          int moveSpeed,           // movement speed against base, in percent
                          int level) {
    /**
     * The traits field uses ',' and ':' internally, so it never contains this separator.
     */
    private static final String SEP = ";";
    /** Distance in blocks within which a resident counts as nearby. */
    public static final double NEARBY_RANGE = 8.0;

    /**
     * The viewer matters for two fields: distance for nearby and the manage check for inventory.
     */
    public static ResidentRow of(PlotVillagerEntity villager, ServerPlayer viewer) {
        ResourceKey<VillagerProfession> profession = PlotJobs.professionKey(villager);
        // Health is rounded up, so 0.5 shows as 1. Nearby compares squared distance with 8 × 8 =
        // 64, so a resident 7 blocks away (49) counts. Inventory needs both the config switch and
        // mayManage to pass.
        return new ResidentRow(
                profession == null ? "" : profession.identifier().getPath(),
                Mth.ceil(villager.getHealth()),
                villager.getHunger(),
                PlotVillagerEntity.displayAttack(villager),
                PlotVillagerEntity.displayDefence(villager),
                villager.getTirednessStage(),
                villager.getStringUUID(),
                villager.summoner(villager.level().getGameTime()) != null,
                villager.distanceToSqr(viewer) <= NEARBY_RANGE * NEARBY_RANGE,
                ExfilCraftConfig.RESIDENT_INVENTORY_FROM_SHOP.get()
                        && TraderInteractionHandler.mayManage(viewer, villager),
                villager.desperatelyNeedsSleep(),
                villager.baseTraitsEncoded(),
                ResidentTraits.attackSpeedPercent(villager),
                ResidentTraits.movementPercent(villager),
                villager.residentLevel());
    }

    public String encode() {
        // An unemployed resident's encoding starts with ';', because its profession field is
        // empty.
        return professionPath + SEP + health + SEP + food + SEP + attack + SEP + defence
                + SEP + tiredness + SEP + uuid + SEP + (summoned ? "1" : "0")
                + SEP + (nearby ? "1" : "0") + SEP + (inventory ? "1" : "0")
                + SEP + (needsSleep ? "1" : "0") + SEP + traits
                + SEP + attackSpeed + SEP + moveSpeed + SEP + level;
    }

    public static @Nullable ResidentRow parse(String arg) {
        // Limit -1 keeps trailing empty fields as well, so every separator counts toward the 15.
        String[] p = arg.split(SEP, -1);
        // Any other field count means the string is not a row.
        if (p.length != 15) return null;
        try {
            return new ResidentRow(p[0],
                    Integer.parseInt(p[1]), Integer.parseInt(p[2]),
                    Integer.parseInt(p[3]), Integer.parseInt(p[4]), Integer.parseInt(p[5]),
                    p[6], "1".equals(p[7]), "1".equals(p[8]),
                    "1".equals(p[9]), "1".equals(p[10]), p[11],
                    Integer.parseInt(p[12]), Integer.parseInt(p[13]), Integer.parseInt(p[14]));
        } catch (NumberFormatException e) {
            // A non-numeric integer field yields null rather than an exception.
            return null;
        }
    }

    public List<ResidentTraits.Trait> baseTraits() {
        // Parsed again on every call; unknown stats, bad numbers and zero steps are dropped.
        return ResidentTraits.parse(traits);
    }

    /**
     * An empty path is what of writes when the resident has no profession.
     */
    public boolean employed() { return !professionPath.isEmpty(); }

    /** The {@code entity.minecraft.villager.*} translation key, or "" when jobless. */
    public String professionLabel() {
        return employed() ? "entity.minecraft.villager." + professionPath : "";
    }
}
