package com.renrito.exfilcraft.raid;
import com.renrito.exfilcraft.config.ExfilCraftConfig;
import com.renrito.exfilcraft.config.ServerRules;
import com.renrito.exfilcraft.extraction.ActivationState;
import com.renrito.exfilcraft.network.RaidSnapshotPayload;
import com.renrito.exfilcraft.quest.NpcSpawnDef;
import com.renrito.exfilcraft.quest.QuestActors;
import com.renrito.exfilcraft.quest.QuestDef;
import com.renrito.exfilcraft.quest.QuestDefinitions;
import com.renrito.exfilcraft.quest.QuestManager;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.renrito.exfilcraft.registry.ModItems;
import com.renrito.exfilcraft.squad.SquadManager;
import com.renrito.exfilcraft.util.InventoryUtil;
import com.renrito.exfilcraft.wanted.WantedContract;
import com.renrito.exfilcraft.wanted.WantedManager;
import com.renrito.exfilcraft.wanted.WantedTracking;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;

public final class RaidManager {
    // In-flight warmups, keyed by map id.
    private static final Map<String, Warmup> WARMUPS;
    // Map ids queued for a boot-time warmup, started one at a time.
    private static final Set<String> PENDING_BOOT_WARMUP;
    // Each player's placed map marker.
    private static final Map<UUID, BlockPos> MARKERS;
    /**
     * 100 ticks is 5 seconds at the standard 20 ticks per second.
     */
    private static final int BOOT_WARMUP_GAP_TICKS = 100;

    /**
     * Builds a footprint validator for island terrain over the void. The generator, noise state
     * and minimum y are taken once from this raid level; each call samples the level it is given.
     */
    public static PlacementPicker.FootprintValidator endIslandValidator(ServerLevel raid) {
        ChunkGenerator gen = raid.getChunkSource().getGenerator();
        RandomState rs = raid.getChunkSource().randomState();
        int minY = raid.getMinY();
        return new PlacementPicker.FootprintValidator() {
            @Override public boolean acceptable(ServerLevel level, int x, int z, int extent) {
                // min and max start at opposite extremes so the first ground sample sets both;
                // void samples count only towards total.
                int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE, island = 0, total = 0;
                // Samples a 3x3 grid spanning the footprint (a single point when extent is 0).
                for (int dx = -extent; dx <= extent; dx += Math.max(1, extent)) {
                    for (int dz = -extent; dz <= extent; dz += Math.max(1, extent)) {
                        total++;
                        int h = endSampleHeight(level, x + dx, z + dz);
                        if (h == Integer.MIN_VALUE) continue;
                        island++;
                        if (h < min) min = h;
                        if (h > max) max = h;
                    }
                }
                // At least two thirds of the samples must hit ground. With 9 samples, 9 - 3 = 6
                // must be non-void; with a single sample (extent 0) that one must be. A negative
                // extent runs no samples and is rejected here.
                if (island == 0 || island < total - total / 3) return false; // open void
                // Example: ground heights from 64 to 72 pass, 64 to 73 do not.
                return (max - min) <= 8; // keep only a reasonably flat island top
            }
            // Checks the center column alone, not the whole footprint.
            @Override public boolean dry(ServerLevel level, int x, int z, int extent) {
                return endSampleHeight(level, x, z) != Integer.MIN_VALUE;
            }
            /** Ground y, or MIN_VALUE for void. Live ground height if the chunk is loaded,
             *  else the generator's OCEAN_FLOOR_WG base height. */
            private int endSampleHeight(ServerLevel level, int px, int pz) {
                // The level is read only on the server thread and only when the chunk is already
                // loaded, so sampling never loads a chunk. Here a column counts as void when its
                // height is at or below minY or the block just below it is air.
                if (level.getServer().isSameThread() && level.hasChunk(px >> 4, pz >> 4)) {
                    int h = groundY(level, px, pz);
                    return (h <= minY || level.getBlockState(new BlockPos(px, h - 1, pz)).isAir()) ? Integer.MIN_VALUE : h;
                }
                // On this path only the minY test applies; there is no air check below the
                // surface.
                int h = gen.getBaseHeight(px, pz, Heightmap.Types.OCEAN_FLOOR_WG, level, rs);
                return h <= minY ? Integer.MIN_VALUE : h;
            }
        };
    }

    /**
     * Queues a boot-time warmup for an OPEN, warmable raid map whose layout is not
     * built yet and that is not already warming.
     */
    public static void onRaidLevelCreatedAtBoot(ServerLevel raid) {
        // Only queues the map; drainPendingBootWarmups starts the warmup later. Queuing a map id
        // that is already queued changes nothing.
        if (!ExfilCraftConfig.RAID_BOOT_WARMUP.get()) return;
        RaidData data = RaidData.get(raid);
        if (data.phase() != RaidPhase.OPEN) return;
        RaidMap map = mapForLevel(raid);
        if (!isWarmableMap(map)) return;
        if (WARMUPS.containsKey(map.id())) return;
        if (layoutBuilt(map, data)) return;
        PENDING_BOOT_WARMUP.add(map.id());
    }

    /**
     * Starts at most one queued boot warmup per call, and only once nothing else is
     * warming.
     */
    private static void drainPendingBootWarmups(MinecraftServer server) {
        // Wait until the server has run for BOOT_WARMUP_GAP_TICKS ticks; the maps stay queued until then.
        if (PENDING_BOOT_WARMUP.isEmpty() || server.getTickCount() < BOOT_WARMUP_GAP_TICKS) return;
        if (!WARMUPS.isEmpty()) return; // one boot warmup at a time
        // Iterates over a copy because entries are removed inside the loop. Each map leaves the
        // queue as soon as it is examined, so one that fails the re-check below is dropped for
        // good and not retried.
        for (String mapId : java.util.List.copyOf(PENDING_BOOT_WARMUP)) {
            PENDING_BOOT_WARMUP.remove(mapId);
            ServerLevel raid = server.getLevel(ModDimensions.raidLevelKey(mapId));
            if (raid == null) continue; // no level for this map
            RaidData data = RaidData.get(raid);
            // Re-check: the state may have changed since the map was queued.
            if (data.phase() != RaidPhase.OPEN || WARMUPS.containsKey(mapId)
                    || layoutBuilt(mapForLevel(raid), data)) continue;
            armWarmup(server, raid, data);
            return; // one per call
        }
    }

    /**
     * Builds one player's map snapshot. Every x and z sent is relative to the effective origin
     * (ox, oz), while y stays absolute. Entries more than half the map size from the origin on
     * either axis are left out.
     */
    public static RaidSnapshotPayload snapshotFor(ServerLevel raid, ServerPlayer player) {
        RaidData data = RaidData.get(raid);
        RaidMap map = mapForLevel(raid);
        int[] o = effectiveOrigin(map, data);
        int ox = o[0], oz = o[1];
        BlockPos at = player.blockPosition();

        List<RaidSnapshotPayload.Zone> zones = new ArrayList<>();
        for (RaidZone z : data.zones())
            zones.add(new RaidSnapshotPayload.Zone(z.x() - ox, z.z() - oz, z.y(), z.deadlineTicks(), z.open()));
        if (map.dimensionTypeKey().equals(ModDimensions.RAID_DEEPDARK_TYPE)) {
            DeepDarkCityPortal.CityPortal cp = data.deepDarkCityPortal();
            // The origin fallback sits at offset 0 and always passes the frame check below; a real
            // city portal outside the frame is left out. Its deadline is the map duration.
            BlockPos pc = cp != null ? cp.center() : new BlockPos(ox, raid.getMinY() + 1, oz); // city portal, else the origin
            // Only added as an open zone when it lies inside the map frame.
            if (Math.abs(pc.getX() - ox) <= map.mapSize() / 2 && Math.abs(pc.getZ() - oz) <= map.mapSize() / 2)
                zones.add(new RaidSnapshotPayload.Zone(pc.getX() - ox, pc.getZ() - oz, pc.getY(), map.durationTicks(), true));
        }

        // One entry per air drop not in status 0 or 3: its ring (radius only in status 2)
        // and the live courier position when there is one.
        List<RaidSnapshotPayload.AirDropView> airDrops = new ArrayList<>();
        List<AirDrop> dropList = data.airDrops();
        for (int di = 0; di < dropList.size(); di++) {
            AirDrop a = dropList.get(di);
            if (a.status() == 0 || a.status() == 3) continue;
            // Integer.MIN_VALUE coordinates and an empty track id stand for a drop with no courier
            // position.
            int cx = Integer.MIN_VALUE, cz = Integer.MIN_VALUE;
            // Couriers and their track ids are looked up by the drop's list index, which is why
            // this loop walks indices rather than elements.
            int[] courier = AirDropManager.courierPos(raid, di);
            String courierTrack = "";
            if (courier != null) {
                cx = courier[0] - ox;
                cz = courier[1] - oz;
                courierTrack = MarkerTracking.courier(di);
            }
            // A non-zero ring radius is sent only in status 2.
            int radius = a.status() == 2
                    ? a.radius() : 0;
            airDrops.add(new RaidSnapshotPayload.AirDropView(a.ringX() - ox, a.ringZ() - oz,
                    radius, a.tierIndex(), cx, cz, courierTrack));
        }
        List<RaidSnapshotPayload.TunnelView> tunnels = new ArrayList<>();
        for (Tunnel t : data.tunnels())
            tunnels.add(new RaidSnapshotPayload.TunnelView(t.x() - ox, t.z() - oz, t.y(),
                    t.activation() == ActivationState.ACTIVE));
        // Map access depends on a held raid map, unless the config waives it.
        boolean hasMap = !ExfilCraftConfig.RAID_MAP_REQUIRED.get()
                || InventoryUtil.playerHasItem(player, ModItems.RAID_MAP.get());
        // The compass gates the live markers and the squad view, unless the rule waives it.
        boolean hasCompass = !ServerRules.flag(ServerRules.Rule.RAID_COMPASS_REQUIRED)
                || InventoryUtil.playerHasItem(player, ModItems.RAID_COMPASS.get());

        // Bunker structures, shown only with a map.
        List<RaidSnapshotPayload.StructureView> structures = new ArrayList<>();
        if (hasMap && ExfilCraftConfig.ZONE_STRUCTURES_ENABLED.get()) {
            List<Bunker> secs = data.bunkers();
            for (int i = 0; i < secs.size(); i++) {
                Bunker s = secs.get(i);
                // Marker kind 4 = cleared: cleared by key or defeated.
                boolean cleared = data.isBunkerCleared(RaidData.bunkerKey(s.centerX(), s.centerZ()))
                        || data.isDefeatedBunker(i);
                int markerKind = cleared ? 4 : 0;
                // A stored y of Integer.MIN_VALUE is replaced by the surface height looked up at
                // the bunker center.
                int bunkerY = s.y() != Integer.MIN_VALUE ? s.y()
                        : loadedSurfaceY(raid, map, s.centerX(), s.centerZ());
                structures.add(new RaidSnapshotPayload.StructureView(s.centerX() - ox,
                        s.centerZ() - oz, bunkerY, s.tier(), 0, markerKind));
            }
            // World structures are not added here; they go through the fog block below.
        }
        // Minimap points of interest.
        List<RaidSnapshotPayload.PoiView> pois = new ArrayList<>();
        List<RaidSnapshotPayload.WantedPinView> wantedPins = new ArrayList<>();
        // Fog-of-war: world structures and POIs collected here pass through the
        // per-player discovery gate further down.
        List<RaidSnapshotPayload.StructureView> fogStructures = new ArrayList<>();
        WorldStructures.appendMarkers(
                raid, data, ox, oz, fogStructures);
        List<RaidSnapshotPayload.PoiView> fogPois = new ArrayList<>();
        if (ExfilCraftConfig.VANILLA_STRUCTURES_ENABLED.get())
            fogPois.addAll(PoiScanner.collect(raid, ox, oz));
        PoiScanner.appendSweptPois(raid, data, ox, oz, fogPois);
        RuinedPortals.appendPois(data, ox, oz, fogPois);
        FlagStands.appendPois(data, ox, oz, fogPois);
        StrongholdSite.appendPois(data, ox, oz, fogPois);
        WorldSchematics.appendPois(data, ox, oz, fogPois);
        // Trial Chamber elevators, fog-gated like the other world structures.
        if (ExfilCraftConfig.SHOW_TRIALS_ON_MAP.get()) {
            for (BlockPos trialTop : trialElevators(raid))
                fogPois.add(new RaidSnapshotPayload.PoiView(trialTop.getX() - ox, trialTop.getZ() - oz,
                        trialTop.getY(), "Trial Chamber", 0xFF5CD6C4));
        }
        // Quest NPCs that are meant to show on the map.
        for (QuestNpc n : data.questNpcs()) {
            NpcSpawnDef def = NpcSpawnDef.byId(n.id());
            if (def == null || !def.showOnMap()) continue;
            // Gate the marker on the quest groups it requires, if any.
            if (def != null) {
                // A new list is built because requiresQuest is appended to it. The marker shows
                // when the player has an active quest in any listed group; with no groups listed
                // it always shows.
                List<String> markerGate = new ArrayList<>(def.mapRequiresQuest());
                def.requiresQuest().ifPresent(markerGate::add);
                if (!markerGate.isEmpty()
                        && markerGate.stream().noneMatch(q -> QuestManager.hasActiveInGroup(player, q))) {
                    continue;
                }
            }
            String label = QuestActors.nameOf(n.id());
            int px = n.x(), pz = n.z(), py = n.y(), ring = 0;
            if (def != null && def.tracked()) {
                // Tracked NPCs: pin the live position when available instead of the spawn spot.
                BlockPos live = QuestNpcs.livePos(raid, n.id());
                if (live != null) { px = live.getX(); pz = live.getZ(); py = live.getY(); }
            } else if (def != null && def.area()) {
                // A negative marker radius is clamped to 0.
                ring = Math.max(0, def.markerRadius()); // area NPCs get a ring
            }
            pois.add(new RaidSnapshotPayload.PoiView(px - ox, pz - oz, py, label,
                    0xFF9B59B6, ring));
        }
        // Overworld contract villagers — pinned while their contract is active.
        if (map.overworldContent()) {
            List<RaidVillager> rvs = data.raidVillagers();
            int vw = data.villagerWindow();
            for (int i = 0; i < rvs.size(); i++) {
                // Contract quest ids depend on the map id, the villager's list index and the
                // current villager window.
                String qid = RaidVillagerQuests.questId(map.id(), i, vw);
                if (!QuestManager.hasActive(player, qid)) continue;
                RaidVillager rv = rvs.get(i);
                QuestDef qdef = QuestDefinitions.get(qid);
                String label = qdef != null ? qdef.displayName() : "Contract";
                pois.add(new RaidSnapshotPayload.PoiView(rv.x() - ox, rv.z() - oz, rv.y(),
                        label, 0xFF9B59B6, 0));
            }
        }

        // This viewer's own death markers.
        List<RaidSnapshotPayload.DeathView> residentDeaths = new ArrayList<>();
        for (ResidentDeath rd : data.residentDeaths()) {
            if (!player.getUUID().equals(rd.owner())) continue;
            residentDeaths.add(new RaidSnapshotPayload.DeathView(rd.x() - ox, rd.z() - oz, rd.y(), rd.name()));
        }
        // Drop everything outside the map frame.
        int half = Math.max(1, map.mapSize() / 2);
        zones.removeIf(e -> Math.abs(e.x()) > half || Math.abs(e.z()) > half);
        airDrops.removeIf(e -> Math.abs(e.x()) > half || Math.abs(e.z()) > half);
        tunnels.removeIf(e -> Math.abs(e.x()) > half || Math.abs(e.z()) > half);
        structures.removeIf(e -> Math.abs(e.x()) > half || Math.abs(e.z()) > half);
        pois.removeIf(e -> Math.abs(e.x()) > half || Math.abs(e.z()) > half);
        fogStructures.removeIf(e -> Math.abs(e.x()) > half || Math.abs(e.z()) > half);
        fogPois.removeIf(e -> Math.abs(e.x()) > half || Math.abs(e.z()) > half);
        residentDeaths.removeIf(e -> Math.abs(e.x()) > half || Math.abs(e.z()) > half);
        // While a village battle is unresolved, hide the plain village POIs near it.
        for (VillageSite vs : data.villageSites()) {
            if (vs.resolved() != 0) continue;
            int vx = vs.x() - ox, vz = vs.z() - oz;
            // Runs on fogPois before the fog gate, so a hidden village POI is sent neither as a
            // real marker nor as fog. The area is a square reaching 128 blocks each way from the
            // site on both axes.
            fogPois.removeIf(e -> isVillagePoi(e.label()) && Math.abs(e.x() - vx) <= 128 && Math.abs(e.z() - vz) <= 128);
        }

        // Without a map, withhold tunnels, points of interest and death markers.
        if (!hasMap) {
            tunnels.clear();
            pois.clear();
            residentDeaths.clear();
        }
        // Fog-of-war: discovered entries are sent as real markers, undiscovered ones
        // as a fog marker at the same spot (only with a map).
        UUID viewer = player.getUUID();
        for (RaidSnapshotPayload.StructureView sv : fogStructures) {
            // Discovery is looked up in absolute world coordinates, so the origin is added back.
            if (RaidDiscovery.isDiscovered(data, viewer, sv.x() + ox, sv.z() + oz))
                structures.add(sv);
            else if (hasMap)
                pois.add(fogMarker(sv.x(), sv.z(), sv.y()));
        }
        for (RaidSnapshotPayload.PoiView pv : fogPois) {
            if (RaidDiscovery.isDiscovered(data, viewer, pv.x() + ox, pv.z() + oz))
                pois.add(pv);
            else if (hasMap)
                pois.add(fogMarker(pv.x(), pv.z(), pv.y()));
        }
        // Temporary schematic markers.
        WorldSchematics.appendTempMarkers(
                data, ox, oz, half, pois);
        // Debug markers.
        for (DebugMarkers.Marker dm :
                DebugMarkers.all()) {
            int tx = dm.x() - ox, tz = dm.z() - oz;
            if (Math.abs(tx) <= half && Math.abs(tz) <= half)
                pois.add(new RaidSnapshotPayload.PoiView(tx, tz, dm.y(), dm.label(), 0xFFFFFF00));
        }
        // Held treasure map: pin its target.
        BlockPos treasure = heldTreasureTarget(player);
        if (treasure != null) {
            int tx = treasure.getX() - ox, tz = treasure.getZ() - oz;
            if (Math.abs(tx) <= half && Math.abs(tz) <= half)
                pois.add(new RaidSnapshotPayload.PoiView(tx, tz, treasure.getY(), "Treasure", 0xFFFF0000));
        }
        // Live trader marker, compass only.
        BlockPos trader = hasCompass ? RaidTraderManager.traderPos(raid) : null;
        if (trader != null) {
            int tx = trader.getX() - ox, tz = trader.getZ() - oz;
            if (Math.abs(tx) <= half && Math.abs(tz) <= half)
                pois.add(new RaidSnapshotPayload.PoiView(tx, tz, trader.getY(), "Trader",
                        0xFF2ECC71, 0, "trader"));
        }
        // Live archeologist marker — same compass gate as the trader.
        BlockPos digger = hasCompass ? ArcheologistManager.archeologistPos(raid) : null;
        if (digger != null) {
            int tx = digger.getX() - ox, tz = digger.getZ() - oz;
            if (Math.abs(tx) <= half && Math.abs(tz) <= half)
                pois.add(new RaidSnapshotPayload.PoiView(tx, tz, digger.getY(), "Archeologist",
                        0xFFC2894B, 0, "archeologist"));
        }
        // The Chest Merchant — same compass gate.
        BlockPos collector = hasCompass ? ChestCollectorManager.collectorPos(raid) : null;
        if (collector != null) {
            int tx = collector.getX() - ox, tz = collector.getZ() - oz;
            if (Math.abs(tx) <= half && Math.abs(tz) <= half)
                pois.add(new RaidSnapshotPayload.PoiView(tx, tz, collector.getY(), "Chest Merchant",
                        0xFFE0A030, 0, "collector"));
        }
        // The Defector — same compass gate.
        BlockPos defector = hasCompass ? DefectorManager.defectorPos(raid) : null;
        if (defector != null) {
            int tx = defector.getX() - ox, tz = defector.getZ() - oz;
            if (Math.abs(tx) <= half && Math.abs(tz) <= half)
                pois.add(new RaidSnapshotPayload.PoiView(tx, tz, defector.getY(), "Defector",
                        0xFF9B59B6, 0, "defector"));
        }
        // Monument markers, compass only.
        if (hasCompass)
            MonumentSite.appendPois(data, raid, player, ox, oz, pois);
        // Village battles — a marker while the battle is unresolved.
        for (VillageSite vs : data.villageSites()) {
            if (vs.resolved() != 0) continue;
            int vx = vs.x() - ox, vz = vs.z() - oz;
            if (Math.abs(vx) <= half && Math.abs(vz) <= half)
                pois.add(new RaidSnapshotPayload.PoiView(vx, vz, vs.y(), "Village Under Attack", 0xFFE74C3C));
        }
        // Wanted contracts in the inventory, one marker per target, inside the map frame.
        // Not gated by the compass.
        if (WantedManager.enabled()) {
            // A target is recorded before the binding check, so only the first contract item per
            // target, in slot order, is looked at. A later copy of the same target is skipped even
            // when the first one no longer binds.
            Set<UUID> ringed = new HashSet<>();
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                WantedContract.Info c =
                        WantedContract.infoOf(
                                player.getInventory().getItem(i));
                if (c == null || !ringed.add(c.target())) continue;
                // A contract that no longer binds stops being tracked.
                if (!WantedManager.contractBinds(
                        raid.getServer(), c)) {
                    // Building the snapshot also drops this target from the player's tracking.
                    WantedTracking.drop(player, c.target());
                    continue;
                }
                int wanteds = WantedManager.trackingLevelOf(
                        raid.getServer(), c.target());
                WantedTracking.Sample s =
                        WantedTracking.sampleFor(
                                player, c.target(), raid, wanteds);
                if (s == null) continue; // no sample available
                int wx = s.x() - ox, wz = s.z() - oz;
                if (Math.abs(wx) > half || Math.abs(wz) > half) continue; // outside the map frame
                // Exact tracking: a wanted pin at the target.
                if (WantedManager.tracksExactly(wanteds))
                    wantedPins.add(new RaidSnapshotPayload.WantedPinView(wx, wz, c.target(),
                            c.targetName()));
                // Otherwise an area ring of the tracking radius.
                else pois.add(new RaidSnapshotPayload.PoiView(wx, wz, Integer.MIN_VALUE,
                        "Wanted: " + c.targetName(), 0xFFFF3B30,
                        WantedManager.trackRadius(wanteds)));
            }
        }

        // The center chest: the portal marker with its status once discovered, a fog marker otherwise.
        BlockPos centerChest = centerChest(raid);
        if (centerChest != null) {
            int cx2 = centerChest.getX() - ox, cz2 = centerChest.getZ() - oz;
            if (Math.abs(cx2) <= half && Math.abs(cz2) <= half) {
                if (RaidDiscovery.isDiscovered(data, viewer, centerChest.getX(), centerChest.getZ()))
                    pois.add(new RaidSnapshotPayload.PoiView(cx2, cz2, centerChest.getY(),
                            "Deep Dark Portal\n" + deepDarkPortalStatus(raid.getServer()), 0xFF1FB2A6));
                else
                    pois.add(fogMarker(cx2, cz2, centerChest.getY()));
            }
        }
        // Terrain key — changes with each reset; 0 when terrain is disabled or no map is held.
        int terrainKey = terrainEnabled(raid) && hasMap ? (data.resetSalt() + 1) : 0;
        // Squadmates and placed markers.
        List<RaidSnapshotPayload.Mate> mates = new ArrayList<>();
        List<RaidSnapshotPayload.MarkerView> markerViews = new ArrayList<>();
        if (hasCompass) {
            List<ServerPlayer> matePlayers = new ArrayList<>();
            for (ServerPlayer p : raid.getServer().getPlayerList().getPlayers()) {
                // Only other players in this same raid level are candidates; the viewer is skipped
                // by reference.
                if (p == player || p.level() != raid) continue;
                if (!SquadManager.sameSquad(player.getUUID(), p.getUUID())) continue;
                matePlayers.add(p);
            }
            // Sort by UUID for a stable order.
            matePlayers.sort(Comparator.comparing(Entity::getUUID));

            // Placed markers, the viewer's own included, are sent only with the compass.
            BlockPos ownMarker = MARKERS.get(player.getUUID());
            // The viewer's own marker uses color -1.
            if (ownMarker != null)
                markerViews.add(new RaidSnapshotPayload.MarkerView(ownMarker.getX() - ox, ownMarker.getZ() - oz, -1));

            for (ServerPlayer p : matePlayers) {
                BlockPos mp = p.blockPosition();
                mates.add(new RaidSnapshotPayload.Mate(mp.getX() - ox, mp.getZ() - oz,
                        mp.getY(), p.getYRot(), SquadManager.colorOf(p.getUUID())));
                // A squadmate's placed marker, in their squad color.
                BlockPos mk = MARKERS.get(p.getUUID());
                if (mk != null) markerViews.add(new RaidSnapshotPayload.MarkerView(
                        mk.getX() - ox, mk.getZ() - oz, SquadManager.colorOf(p.getUUID())));
            }
        }

        // The player entry carries the absolute origin (ox, oz) next to its relative position.
        return new RaidSnapshotPayload(map.mapSize(), map.durationTicks(), data.elapsedTicks(),
                new RaidSnapshotPayload.Player(at.getX() - ox, at.getZ() - oz, at.getY(),
                        player.getYRot(), ox, oz),
                zones,
                new RaidSnapshotPayload.Extras(airDrops, tunnels, structures, pois,
                        terrainKey,
                        new RaidSnapshotPayload.Markers(ExfilCraftConfig.MAP_MARKER_SIZE.get(), mates, markerViews, residentDeaths),
                        wantedPins));
    }
}
