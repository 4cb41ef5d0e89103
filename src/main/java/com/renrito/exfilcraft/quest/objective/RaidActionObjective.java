package com.renrito.exfilcraft.quest.objective;

import com.renrito.exfilcraft.quest.QuestObjective;
import com.renrito.exfilcraft.quest.QuestSignal;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;

/**
 * Completes when a {@link QuestSignal.RaidAction} whose {@code id} equals {@code action}
 * has been received {@code count} times.
 * <p>
 * Datapack fields:
 * <pre>{@code
 * {
 *   "action": "on_erg_fix",
 *   "count": 1,
 *   "description": "Fix the Erg"
 * }
 * }</pre>
 *
 * @param action      the action id (matches {@link QuestSignal.RaidAction#id()} exactly).
 * @param count       how many matching actions are required. Defaults to 1.
 * @param description optional hand-authored label. When absent, falls back to an auto-generated
 *                    description from {@code action}.
 */
public record RaidActionObjective(
		String action,
		int count,
		Optional<String> description
) implements QuestObjective {
	/**
	 * count falls back to 1 when the datapack omits it, so a bare action needs just one matching
	 * signal.
	 */
	public static final MapCodec<RaidActionObjective> MAP_CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
			Codec.STRING.fieldOf("action").forGetter(RaidActionObjective::action),
			Codec.INT.optionalFieldOf("count", 1).forGetter(RaidActionObjective::count),
			Codec.STRING.optionalFieldOf("description").forGetter(RaidActionObjective::description)
	).apply(i, RaidActionObjective::new));

	@Override
	public int required() {
		return count;
	}

	@Override
	public int accrue(QuestSignal signal, ServerPlayer player, int progress) {
		if (signal instanceof QuestSignal.RaidAction ra
				&& ra.id().equals(action)) {
			// Clamped at count so further matching actions after completion never push progress
			// past required(); e.g. count 3, progress 3 stays 3.
			return Math.min(progress + 1, count);
		}
		return progress;
	}

	@Override
	public String describe() {
		// A hand-authored description is returned unchanged; only the generated label gets the
		// suffix, e.g. "on_erg_fix" with count 2 reads "On Erg Fix (x2)".
		return description.orElseGet(() -> prettify(action)
				+ (count > 1 ? " (x" + count + ")" : ""));
	}

	/** {@code on_erg_fix} → {@code On Erg Fix}. */
	private static String prettify(String s) {
		String t = s.replace('_', ' ').trim();
		// An action made only of underscores or blanks would leave nothing to show, so the raw id
		// is returned instead.
		if (t.isEmpty()) return s;
		StringBuilder out = new StringBuilder(t.length());
		boolean cap = true;
		for (char c : t.toCharArray()) {
			// Each space is kept, so repeated underscores stay as repeated spaces; only the first
			// letter after a space is upper-cased.
			if (c == ' ') { cap = true; out.append(c); }
			else if (cap) { out.append(Character.toUpperCase(c)); cap = false; }
			else out.append(c);
		}
		return out.toString();
	}

	@Override
	public MapCodec<? extends QuestObjective> codec() {
		return MAP_CODEC;
	}
}
