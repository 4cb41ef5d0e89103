package com.renrito.exfilcraft.quest.objective;

import com.renrito.exfilcraft.quest.QuestDims;
import com.renrito.exfilcraft.quest.QuestObjective;
import com.renrito.exfilcraft.quest.QuestSignal;
import com.renrito.exfilcraft.raid.Monument;
import com.renrito.exfilcraft.raid.RaidData;
import com.renrito.exfilcraft.raid.RaidManager;
import com.renrito.exfilcraft.raid.RuinedPortal;
import com.renrito.exfilcraft.raid.WorldSchematic;
import com.renrito.exfilcraft.raid.WorldSchematics;
import com.renrito.exfilcraft.raid.WorldStructure;
import com.renrito.exfilcraft.raid.WorldStructures;
import com.renrito.exfilcraft.registry.ModDimensions;
import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

/**
 * Exploration goal. You complete it by <em>standing somewhere</em> — reaching a structure, a
 * dimension, a biome, a depth — and all the given checks are ANDed together. Every field is optional.
 * <p>
 * A {@code structure} is one string naming either a worldgen {@code Structure} (a
 * {@code "namespace:path"} id, matched by the generated structures around the player) or a raid
 * placement (a bare id, matched against the raid's placements). The bare ids are:
 * {@code ruined_portal}, {@code monument}, {@code sky_ruin}, {@code ruin}, {@code ruin_tower},
 * {@code ruin_house}, {@code sky_isles}, or the name of a world-schematic placement.
 * <p>
 * {@code biome} takes {@code "#tag"} to mean a biome tag.
 *
 * @param structure    a structure to visit: a worldgen {@code Structure} id, or a raid placement id
 *                     (see the class doc); or empty.
 * @param radius       how close counts — this many blocks beyond the structure's bounds or point.
 *                     Only used when {@code structure} is given.
 * @param dimensions   dimensions to visit; empty means any.
 * @param biome        a biome to stand in: {@code "namespace:biome"}, or {@code "#tag"} for a biome
 *                     tag (any member counts); or empty.
 * @param minY         lowest y that counts, or empty.
 * @param maxY         highest y that counts, or empty.
 * @param belowStructure when {@code structure} is given, you must be at least this many blocks below
 *                     its top. Without a structure the objective cannot complete.
 * @param nearOrigin   horizontal distance (blocks) from the effective origin, or empty.
 * @param onGround     you must be standing on the ground, not mid-jump or mid-fall.
 * @param description  the display line; auto-derived when absent.
 */
public record VisitObjective(
	Optional<String> structure,
	int radius,
	List<String> dimensions,
	Optional<String> biome,
	Optional<Integer> minY,
	Optional<Integer> maxY,
	Optional<Integer> belowStructure,
	Optional<Integer> nearOrigin,
	boolean onGround,
	Optional<String> description
) implements QuestObjective {
	public static final MapCodec<VisitObjective> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
			Codec.STRING.optionalFieldOf("structure").forGetter(VisitObjective::structure),
			Codec.INT.optionalFieldOf("radius", 0).forGetter(VisitObjective::radius),
			Codec.either(Codec.STRING, Codec.STRING.listOf())
					.xmap(e -> e.map(List::of, l -> l),
							l -> l.size() == 1 ? Either.<String, List<String>>left(l.get(0)) : Either.<String, List<String>>right(l))
					.optionalFieldOf("dimension", List.of()).forGetter(VisitObjective::dimensions),
			Codec.STRING.optionalFieldOf("biome").forGetter(VisitObjective::biome),
			Codec.INT.optionalFieldOf("minY").forGetter(VisitObjective::minY),
			Codec.INT.optionalFieldOf("maxY").forGetter(VisitObjective::maxY),
			Codec.INT.optionalFieldOf("belowStructure").forGetter(VisitObjective::belowStructure),
			Codec.INT.optionalFieldOf("nearOrigin").forGetter(VisitObjective::nearOrigin),
			Codec.BOOL.optionalFieldOf("onGround", false).forGetter(VisitObjective::onGround),
			Codec.STRING.optionalFieldOf("description").forGetter(VisitObjective::description)
	).apply(i, VisitObjective::new));

	@Override
	public int required() {
		return 1;
	}

	@Override
	public int accrue(QuestSignal signal, ServerPlayer player, int progress) {
		if (!(signal instanceof QuestSignal.Location)) return progress;
		// Completion is sticky: once at 1 the world is not checked again.
		if (progress >= 1) return progress;
		// Cheap player-only checks run before any biome, origin or structure lookup.
		if (!QuestDims.matches(player, dimensions)) return progress;

		int y = player.getBlockY();
		if (minY.isPresent() && y < minY.get()) return progress;
		if (maxY.isPresent() && y > maxY.get()) return progress;
		if (onGround && !player.onGround()) return progress;

		// Structure and raid lookups need a ServerLevel; any other level never progresses.
		if (!(player.level() instanceof ServerLevel level)) return progress;
		BlockPos pos = player.blockPosition();

		if (nearOrigin.isPresent() && !withinOrigin(level, pos, nearOrigin.get())) return progress;

		if (biome.isPresent() && !inBiome(player, biome.get())) return progress;

		// With no structure, a set belowStructure can never be met, so progress stays put.
		if (structure.isEmpty()) return belowStructure.isEmpty() ? 1 : progress;

		OptionalInt top = structureTopAt(level, pos, structure.get());
		if (top.isEmpty()) return progress;
		// Depth is measured from the structure top; e.g. top 80 and belowStructure 10 means y must
		// be 70 or lower.
		if (belowStructure.isPresent() && pos.getY() > top.getAsInt() - belowStructure.get()) return progress;
		return 1;
	}

	/** Horizontal distance from the effective origin - 2D, circular. */
	private static boolean withinOrigin(ServerLevel level, BlockPos pos, int radius) {
		int[] o = RaidManager.effectiveOrigin(level);
		long dx = pos.getX() - o[0];
		long dz = pos.getZ() - o[1];
		// Squares are taken in long so large offsets or radii cannot overflow int; e.g. radius 100
		// allows dx²+dz² up to 10000, edge included.
		return dx * dx + dz * dz <= (long) radius * (long) radius;
	}

	/** The player's current biome — {@code rawOrTag} is {@code "#tag"} (any member) or one biome id. */
	private boolean inBiome(ServerPlayer player, String rawOrTag) {
		boolean tag = rawOrTag.startsWith("#");
		String idPart = tag ? rawOrTag.substring(1) : rawOrTag;
		Identifier id = Identifier.tryParse(idPart);
		// An unparseable id never matches, so the objective cannot complete on it.
		if (id == null) return false;
		Holder<Biome> here = player.level().getBiome(player.blockPosition());
		return tag ? here.is(TagKey.create(Registries.BIOME, id))
		           : here.is(ResourceKey.create(Registries.BIOME, id));
	}

	/**
	 * The structure's top y at (or near) {@code pos}, or empty if {@code pos} isn't in it (within
	 * {@link #radius}). An {@code id} containing {@code ':'} is matched as a worldgen {@code Structure}
	 * id; any other is matched against the raid's placements.
	 */
	private OptionalInt structureTopAt(ServerLevel level, BlockPos pos, String id) {
		// The colon alone decides the lookup: "minecraft:x" goes to the registry, a bare
		// "monument" to raid placements.
		return id.indexOf(':') >= 0 ? atRegistryStructure(level, pos, id) : atRaidPlacement(level, pos, id);
	}

	/** A registry {@code Structure} contains {@code pos} (vanilla {@code minecraft:} or datapack) -> its top. */
	private OptionalInt atRegistryStructure(ServerLevel level, BlockPos pos, String id) {
		Identifier sid = Identifier.tryParse(id);
		if (sid == null) return OptionalInt.empty();
		Registry<Structure> reg = level.registryAccess().lookupOrThrow(Registries.STRUCTURE);
		Structure structure = reg.getValue(sid);
		if (structure == null) return OptionalInt.empty();
		// Exact containment is tried first; radius only widens the search when that misses.
		StructureStart exact = level.structureManager().getStructureAt(pos, structure);
		if (exact.isValid()) return OptionalInt.of(exact.getBoundingBox().maxY());
		if (radius <= 0) return OptionalInt.empty();
		// Starts referenced from every chunk within radius of the player are tested against their
		// box grown by radius.
		int sy = SectionPos.blockToSectionCoord(pos.getY());
		for (int cx = SectionPos.blockToSectionCoord(pos.getX() - radius); cx <= SectionPos.blockToSectionCoord(pos.getX() + radius); cx++) {
			for (int cz = SectionPos.blockToSectionCoord(pos.getZ() - radius); cz <= SectionPos.blockToSectionCoord(pos.getZ() + radius); cz++) {
				for (StructureStart s : level.structureManager().startsForStructure(SectionPos.of(cx, sy, cz), structure)) {
					if (s.getBoundingBox().inflatedBy(radius).isInside(pos)) {
						return OptionalInt.of(s.getBoundingBox().maxY());
					}
				}
			}
		}
		return OptionalInt.empty();
	}

	/**
	 * A raid placement matching {@code id} that the player is standing near -&gt; its top y.
	 * Outside a raid level this always misses.
	 */
	private OptionalInt atRaidPlacement(ServerLevel level, BlockPos pos, String id) {
		if (!ModDimensions.isRaidLevel(level.dimension())) return OptionalInt.empty();
		RaidData d = RaidData.get(level);
		// Known ids match in any case, but the default branch compares schematic names against id
		// as written.
		switch (id.toLowerCase(Locale.ROOT)) {
			case "ruined_portal":
				for (RuinedPortal p : d.ruinedPortals())
					if (near(pos, p.x(), p.z(), 0, 0)) return OptionalInt.of(p.y());
				return OptionalInt.empty();
			case "monument":
				// Monuments with a recorded box are matched against that box; the others
				// against their site column.
				for (Monument m : d.monuments()) {
					if (m.box().isPresent()) {
						BoundingBox b = m.box().get();
						// The centre uses integer halves; e.g. minX 10, maxX 21 gives centre 15
						// and half 6, covering 9..21 before radius.
						if (near(pos, (b.minX() + b.maxX()) / 2, (b.minZ() + b.maxZ()) / 2,
								b.getXSpan() / 2, b.getZSpan() / 2)) {
							return OptionalInt.of(b.maxY());
						}
					} else if (near(pos, m.site().getX(), m.site().getZ(), 0, 0))
						return OptionalInt.of(m.site().getY());
				}
				return OptionalInt.empty();
			case "sky_ruin":
				for (long l : d.skyRuins()) {
					// Sky ruins are kept as packed longs and unpacked to read their seat.
					BlockPos seat = BlockPos.of(l);
					if (near(pos, seat.getX(), seat.getZ(), 0, 0)) return OptionalInt.of(seat.getY());
				}
				return OptionalInt.empty();
			case "ruin":
			case "ruin_tower":
			case "ruin_house": {
				// Ruins are filtered by kind and judged against their tier-scaled claim half-extent.
				java.util.function.Predicate<WorldStructure> kindOk = switch (id.toLowerCase(java.util.Locale.ROOT)) {
					case "ruin_tower" -> (java.util.function.Predicate<WorldStructure>) WorldStructures::isRuinTower;
					case "ruin_house" -> (java.util.function.Predicate<WorldStructure>) WorldStructures::isRuinHouse;
					default -> (java.util.function.Predicate<WorldStructure>) WorldStructures::isRuin;
				};
				for (WorldStructure s : d.worldStructures()) {
					if (!kindOk.test(s)) continue;
					// The half-extent comes from kind and tier, so larger tiers count from farther
					// out.
					int half = WorldStructures.claimHalfExtent(s.kindOrdinal(), s.tier());
					if (near(pos, s.x(), s.z(), half, half)) return OptionalInt.of(s.y());
				}
				return OptionalInt.empty();
			}
			case "sky_isles":
				// Sky structures, judged against their tier-scaled claim half-extent.
				for (WorldStructure s : d.worldStructures()) {
					if (!WorldStructures.isSky(s)) continue;
					int half = WorldStructures.claimHalfExtent(s.kindOrdinal(), s.tier());
					if (near(pos, s.x(), s.z(), half, half)) return OptionalInt.of(s.y());
				}
				return OptionalInt.empty();
			default:
				// A world-schematic placement, matched by its name and judged against its half-extents.
				for (WorldSchematic s : d.worldSchematics())
					if (s.name().equals(id) && near(pos, s.x(), s.z(), s.halfX(), s.halfZ()))
						return OptionalInt.of(s.y());
				return OptionalInt.empty();
		}
	}

	/** {@code pos} is within a rectangle {@code halfX} x {@code halfZ} (plus {@link #radius}) of a point. */
	private boolean near(BlockPos pos, int px, int pz, int halfX, int halfZ) {
		// A square test on x and z only; y is ignored, unlike the circular origin check.
		return Math.abs(pos.getX() - px) <= halfX + radius && Math.abs(pos.getZ() - pz) <= halfZ + radius;
	}

	@Override
	public String describe() {
		// Label precedence: description, then structure, biome, maxY, minY, dimension.
		if (description.isPresent()) return description.get();
		if (belowStructure.isPresent() && structure.isPresent())
			return "Get deep inside " + structureName(structure.get());
		if (structure.isPresent()) return "Reach " + structureName(structure.get());
		if (biome.isPresent()) return "Reach " + prettify(biome.get());
		// maxY is inclusive, so maxY 40 reads "Get below y41"; minY 10 reads "Get above y9".
		if (maxY.isPresent()) return "Get below y" + (maxY.get() + 1);
		if (minY.isPresent()) return "Get above y" + (minY.get() - 1);
		if (!dimensions.isEmpty()) return "Travel to " + prettify(dimensions.get(0));
		return "Go there";
	}

	/** Display name for a {@link #structure()} id: a bare raid id reads as its world-schematic
	 *  label, a namespaced id as its prettified path. */
	private static String structureName(String id) {
		// Bare ids take the world-schematic label; namespaced ids are prettified.
		return id.indexOf(':') < 0 ? WorldSchematics.labelFor(id) : prettify(id);
	}

	/** {@code minecraft:the_nether} -> {@code The Nether}. */
	private static String prettify(String id) {
		// With no colon, indexOf gives -1, so the whole id is used as the path.
		String path = id.substring(id.indexOf(':') + 1);
		StringBuilder out = new StringBuilder();
		for (String w : path.split("_")) {
			// Empty pieces from doubled underscores are dropped, so no double spaces appear.
			if (w.isEmpty()) continue;
			if (out.length() > 0) out.append(' ');
			out.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
		}
		return out.toString();
	}

	@Override
	public MapCodec<? extends QuestObjective> codec() {
		return MAP_CODEC;
	}

	@Override
	public List<Bar> progressBars(ServerPlayer player, int progress) {
		// Progress is clamped into 0..1 for the single-step bar.
		return List.of(new Bar(describe(), Math.min(Math.max(progress, 0), 1), 1));
	}

	@Override
	public String progressText(ServerPlayer player, int progress) {
		return describe() + (progress >= 1 ? "  (done)" : "");
	}
}
