// Stand-in for Minecraft's interface UserNameToIdResolver: the cache of known player names and UUIDs.
package net.minecraft.server.players;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public interface UserNameToIdResolver {
    void add(NameAndId entry);

    Optional<NameAndId> get(String name);

    Optional<NameAndId> get(UUID id);

    // A plain in-memory cache (names compared ignoring case).
    class Simple implements UserNameToIdResolver {
        /**
         * Entries live in memory only: unlike Minecraft's cache, nothing goes to usercache.json
         * and unknown names are not looked up online.
         */
        private final Map<String, NameAndId> byName = new ConcurrentHashMap<>();
        private final Map<UUID, NameAndId> byId = new ConcurrentHashMap<>();

        @Override
        public void add(NameAndId entry) {
            byName.put(entry.name().toLowerCase(java.util.Locale.ROOT), entry);
            byId.put(entry.id(), entry);
        }

        @Override
        public Optional<NameAndId> get(String name) {
            return Optional.ofNullable(byName.get(name.toLowerCase(java.util.Locale.ROOT)));
        }

        @Override
        public Optional<NameAndId> get(UUID id) {
            return Optional.ofNullable(byId.get(id));
        }
    }
}
