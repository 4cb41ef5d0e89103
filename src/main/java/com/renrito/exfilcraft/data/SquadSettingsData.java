package com.renrito.exfilcraft.data;

import com.renrito.exfilcraft.config.ExfilCraftConfig;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.common.util.ValueIOSerializable;

/**
 * Per-player squad settings: whether guests are kept in Adventure mode, and the blocklist.
 *
 * <p>{@link #blocked} maps a blocked player's {@link UUID} to the name recorded for them. The UUID is
 * the key; the name is only a human-readable label.
 *
 * <p>On disk, the blocklist is stored as a comma-separated {@code uuid=name} list under {@code blockedEntries}
 * ({@code uuid=} where no name is known). A bare-UUID list is also written under {@code blocked}, and is read
 * back when {@code blockedEntries} is missing or empty.
 */
public final class SquadSettingsData implements ValueIOSerializable {
    /** Whether guests are kept in Adventure mode; defaults from the config. */
    public boolean guestsAdventureMode = ExfilCraftConfig.SQUAD_GUEST_ADVENTURE_DEFAULT.get();

    /** Blocked player UUID -> the name recorded for them (label only; "" if none is known). */
    public final Map<UUID, String> blocked = new LinkedHashMap<>();

    @Override
    public void serialize(ValueOutput output) {
        // Both keys are written every time. An empty blocklist writes two empty strings rather
        // than omitting the keys.
        output.putBoolean("guestsAdventureMode", guestsAdventureMode);
        StringBuilder ids = new StringBuilder();
        StringBuilder entries = new StringBuilder();
        for (Map.Entry<UUID, String> e : blocked.entrySet()) {
            // The separator goes into both builders together, so the two lists always hold the
            // same UUIDs in the same order.
            if (ids.length() > 0) {
                ids.append(',');
                entries.append(',');
            }
            ids.append(e.getKey());
            // A null name is written as "uuid=", so it reads back as "".
            entries.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
        }
        output.putString("blocked", ids.toString());   // bare-UUID list, used as the fallback on read
        output.putString("blockedEntries", entries.toString());
    }

    @Override
    public void deserialize(ValueInput input) {
        guestsAdventureMode = input.getBooleanOr("guestsAdventureMode",
                ExfilCraftConfig.SQUAD_GUEST_ADVENTURE_DEFAULT.get());
        // Clearing first makes a load replace the blocklist instead of merging into it.
        blocked.clear();
        String entries = input.getStringOr("blockedEntries", "");
        // Entries from the bare-UUID fallback contain no '=', so every name read that way is "".
        String csv = entries.isEmpty() ? input.getStringOr("blocked", "") : entries;   // fall back to the bare-UUID list
        if (!csv.isEmpty()) {
            for (String part : csv.split(",")) {
                // Adjacent or trailing commas produce empty parts, which are skipped.
                if (part.isEmpty()) continue;
                int eq = part.indexOf('=');
                String id = eq < 0 ? part : part.substring(0, eq);
                // Only the first '=' splits the entry, so a name that itself contains '=' comes
                // back intact.
                String name = eq < 0 ? "" : part.substring(eq + 1);
                try {
                    blocked.put(UUID.fromString(id), name);
                } catch (IllegalArgumentException ignored) {
                    // skip a malformed id rather than fail the load
                }
            }
        }
    }
}
