// Stand-in for Minecraft's class GameRules: the game rule values, each stored and read back by its rule.
package net.minecraft.world.level.gamerules;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.server.MinecraftServer;
import org.jetbrains.annotations.Nullable;

public class GameRules {
    private static final Map<String, GameRule<?>> ALL = new LinkedHashMap<>();

    private static <T> GameRule<T> rule(String id, T defaultValue) {
        GameRule<T> r = new GameRule<>(id, defaultValue);
        ALL.put(id, r);
        return r;
    }

    public static final GameRule<Boolean> MOB_GRIEFING = rule("mob_griefing", true);
    public static final GameRule<Boolean> KEEP_INVENTORY = rule("keep_inventory", false);
    public static final GameRule<Boolean> NATURAL_HEALTH_REGENERATION = rule("natural_health_regeneration", true);
    public static final GameRule<Boolean> FORGIVE_DEAD_PLAYERS = rule("forgive_dead_players", true);
    public static final GameRule<Boolean> IMMEDIATE_RESPAWN = rule("immediate_respawn", false);
    public static final GameRule<Boolean> LOCATOR_BAR = rule("locator_bar", true);
    public static final GameRule<Boolean> ADVANCE_TIME = rule("advance_time", true);
    public static final GameRule<Boolean> ADVANCE_WEATHER = rule("advance_weather", true);
    public static final GameRule<Boolean> SPAWN_MOBS = rule("spawn_mobs", true);
    public static final GameRule<Boolean> SHOW_DEATH_MESSAGES = rule("show_death_messages", true);
    public static final GameRule<Boolean> FIRE_DAMAGE = rule("fire_damage", true);
    public static final GameRule<Boolean> FALL_DAMAGE = rule("fall_damage", true);
    public static final GameRule<Boolean> DROWNING_DAMAGE = rule("drowning_damage", true);
    public static final GameRule<Boolean> RAIDS = rule("raids", true);
    public static final GameRule<Integer> RANDOM_TICK_SPEED = rule("random_tick_speed", 3);
    public static final GameRule<Integer> SPAWN_RADIUS = rule("respawn_radius", 10);
    public static final GameRule<Integer> MAX_ENTITY_CRAMMING = rule("max_entity_cramming", 24);

    /** A shared, never-changed set for levels that have no server. */
    public static final GameRules EMPTY = new GameRules();

    private final Map<GameRule<?>, Object> values = new LinkedHashMap<>();

    public GameRules() {
    }

    @SuppressWarnings("unchecked")
    public <T> T get(GameRule<T> rule) {
        Object v = values.get(rule);
        return v != null ? (T) v : rule.defaultValue();
    }

    /**
     * The server argument is ignored here; the game uses it to report the change to the server.
     */
    public <T> void set(GameRule<T> rule, T value, @Nullable MinecraftServer server) {
        if (this == EMPTY) return;
        values.put(rule, value);
    }

    public <T> void set(GameRule<T> rule, T value) {
        set(rule, value, null);
    }

    public static Map<String, GameRule<?>> all() {
        return ALL;
    }
}
