/*
 * Consumable map that, used inside a raid dimension, marks every point of interest of its Kind on
 * the user's raid map. A use checks the dimension and gathers target positions from the level's
 * RaidData by kind. It then reveals them all for the player, sends a fresh raid snapshot, and
 * consumes one item unless the player has infinite materials. gatherTargets records landmark and
 * fortress counts in instance fields that revealMessage reads afterwards, so those two must run in
 * that order within one use.
 */
package com.renrito.exfilcraft.item;

import com.renrito.exfilcraft.raid.FlagStand;
import com.renrito.exfilcraft.raid.PoiScanner;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.RaidDiscovery;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.raid.RaidMap;
import com.renrito.exfilcraft.raid.Stronghold;
import com.renrito.exfilcraft.raid.WorldSchematic;
import com.renrito.exfilcraft.raid.WorldStructure;
import com.renrito.exfilcraft.registry.ModDimensions;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Consumable reveal maps. Right-clicking inside a raid reveals every matching
 * point of interest on the player's raid map and consumes one item (unless the
 * player has infinite materials).
 */
public class RaidRevealMapItem extends Item {

    /**
     * Schematic name the CATACOMBS map matches against the raid's world schematics.
     */
    private static final String CATACOMBS_STRUCTURE_ID = "stormborn_tomb";

    /**
     * Each kind holds the plural noun used in chat messages and the translation key of its tooltip
     * description.
     */
    public enum Kind {
        CAMP("camps", "item.exfilcraft.camp_map.desc"),
        TOWER("pillager towers", "item.exfilcraft.tower_map.desc"),
        RUINED_PORTAL("ruined portals", "item.exfilcraft.ruined_portal_map.desc"),
        STRONGHOLD("strongholds", "item.exfilcraft.stronghold_map.desc"),
        CATACOMBS("catacombs entrances", "item.exfilcraft.catacombs_map.desc"),
        FLAG_STAND("flag stands", "item.exfilcraft.flag_stand_map.desc"),
        NETHER_LANDMARKS("Nether landmarks", "item.exfilcraft.nether_landmark_map.desc"),
        MASTER("markers", "item.exfilcraft.master_reveal_map.desc");

        final String plural;
        final String descKey;
        Kind(String plural, String descKey) { this.plural = plural; this.descKey = descKey; }
    }

    private final Kind kind;

    /** Schematic names of the Nether landmarks the {@link Kind#NETHER_LANDMARKS} map reveals. */
    private static final Set<String> NETHER_LANDMARK_IDS = Set.of("piglin_manor", "citadel", "mausoleum");

    /** What the last {@link Kind#NETHER_LANDMARKS} use placed, so the message can say what it actually saw. */
    private int lastLandmarks = 0;
    /**
     * Both counts are reset to zero on every gatherTargets call, so every kind other than
     * NETHER_LANDMARKS leaves them at zero.
     */
    private int lastFortresses = 0;

    public RaidRevealMapItem(Item.Properties props, Kind kind) {
        // Reveal maps stack to 16, whatever stack size the given properties set.
        super(props.stacksTo(16));
        this.kind = kind;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> adder, TooltipFlag flag) {
        adder.accept(Component.translatable(kind.descKey).withStyle(ChatFormatting.GRAY));
        adder.accept(Component.translatable("item.exfilcraft.reveal_map.hint")
                .withStyle(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The client side reports success without acting; all the work happens on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (!(level instanceof ServerLevel raid) || !(player instanceof ServerPlayer sp))
            return InteractionResult.SUCCESS;

        // Outside a raid level the use fails and the item is not consumed.
        if (!ModDimensions.isRaidLevel(raid.dimension())) {
            sp.sendSystemMessage(Component.literal("Reveal maps only work out in a raid."), true);
            return InteractionResult.FAIL;
        }
        RaidData data = RaidData.get(raid);
        List<BlockPos> targets = gatherTargets(raid, data);
        // An empty target list also fails without consuming the item, which is why revealMessage
        // never sees a total of zero.
        if (targets.isEmpty()) {
            sp.sendSystemMessage(Component.literal("There are no " + kind.plural + " to reveal on this map."), true);
            return InteractionResult.FAIL;
        }

        // Positions are revealed under this player's UUID, and then a new snapshot is sent so the
        // client map shows them.
        RaidDiscovery.revealAll(raid, sp.getUUID(), targets);
        PacketDistributor.sendToPlayer(sp, RaidManager.snapshotFor(raid, sp));
        ItemStack held = player.getItemInHand(hand);
        // Exactly one map is spent per use, and only after the reveal has gone through.
        if (!player.hasInfiniteMaterials()) held.shrink(1);
        sp.sendSystemMessage(Component.literal(revealMessage(targets.size())), true);
        return InteractionResult.SUCCESS;
    }

    /** The use-up line. The landmark map counts what it found rather than what it looked like it found. */
    private String revealMessage(int total) {
        if (kind != Kind.NETHER_LANDMARKS) {
            return "Revealed all " + kind.plural + " on your raid map (" + total + ").";
        }
        // Zero landmarks here still means at least one fortress, since an empty target list never
        // reaches this message.
        if (lastLandmarks == 0) {
            return "Revealed " + lastFortresses + " Nether fortress(es). "
                    + "This raid has no Piglin Manor, Citadel or Mausoleum standing in it.";
        }
        return "Revealed " + lastLandmarks + " landmark(s) and " + lastFortresses
                + " Nether fortress(es) on your raid map.";
    }

    private List<BlockPos> gatherTargets(ServerLevel raid, RaidData data) {
        List<BlockPos> out = new ArrayList<>();
        // Resetting on each call keeps counts from an earlier use out of this use's message.
        lastLandmarks = 0;
        lastFortresses = 0;
        switch (kind) {
            case CAMP -> {
                for (WorldStructure ws : data.worldStructures()) {
                    if (ws.kindOrdinal() == 1) out.add(new BlockPos(ws.x(), ws.y(), ws.z()));
                }
            }
            case TOWER -> {
                for (WorldStructure ws : data.worldStructures()) {
                    if (ws.kindOrdinal() == 2) out.add(new BlockPos(ws.x(), ws.y(), ws.z()));
                }
            }
            case RUINED_PORTAL -> {
                // Ruined portals come from the fog positions with that label, not from the
                // structure lists.
                out.addAll(RaidManager.fogPositionsOfKind(raid, data, "Ruined Portal"));
            }
            case STRONGHOLD -> {
                // Each stronghold is marked at its portal; placeholders are skipped.
                for (Stronghold sh : data.strongholds()) {
                    if (!sh.isPlaceholder()) out.add(sh.portal());
                }
            }
            case CATACOMBS -> {
                for (WorldSchematic ws : data.worldSchematics()) {
                    // Only schematics flagged to show on the map count.
                    if (ws.showOnMap() && CATACOMBS_STRUCTURE_ID.equals(ws.name()))
                        out.add(new BlockPos(ws.x(), ws.y(), ws.z()));
                }
            }
            case FLAG_STAND -> {
                for (FlagStand f : data.flagStands()) {
                    if (f.built()) out.add(new BlockPos(f.x(), f.y(), f.z()));
                }
            }
            case NETHER_LANDMARKS -> {
                // The landmarks come from the raid's world schematics flagged to show on the map.
                for (WorldSchematic ws : data.worldSchematics()) {
                    if (ws.showOnMap() && NETHER_LANDMARK_IDS.contains(ws.name())) {
                        out.add(new BlockPos(ws.x(), ws.y(), ws.z()));
                    }
                }
                // Landmarks are counted before fortresses are appended, so the fortress count
                // below is taken from the growth in list size.
                lastLandmarks = out.size();

                // Nether fortresses are scanned within the raid map's area.
                RaidMap map = RaidManager.mapForLevelPublic(raid);
                int[] o = RaidManager.originForPublic(data, map);
                // The fortress scan takes the raid map's origin, the first two entries of the
                // returned array, plus the map's size.
                out.addAll(PoiScanner.fortressesFor(raid, data, o[0], o[1], map.mapSize()));
                // For example, 2 landmarks followed by 3 fortresses gives a list of 5, and 5 - 2 =
                // 3 fortresses.
                lastFortresses = out.size() - lastLandmarks;
            }
            // The master map reveals every fog position RaidManager lists, with no kind filter.
            case MASTER -> out.addAll(RaidManager.allFogPositions(raid, data));
        }
        return out;
    }
}
