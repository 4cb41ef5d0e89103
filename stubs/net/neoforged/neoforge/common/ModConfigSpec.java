// Stand-in for NeoForge's class ModConfigSpec: typed config values with defaults, read from and written to a small TOML file.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;
import java.util.function.IntSupplier;
import java.util.function.LongSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.neoforged.fml.config.IConfigSpec;

/**
 * Holds typed config values built by Builder, and each value is bound to this spec so that its
 * save writes the file last loaded or saved. load and save use the small TOML reader and writer at
 * the end of this class, not NeoForge's full config handling. A value returns what was loaded or
 * set, or else its default.
 */
public class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
        for (ConfigValue<?> value : this.values) {
            value.spec = this;
        }
    }

    public List<ConfigValue<?>> getValues() {
        return values;
    }

    @Override
    public boolean isEmpty() {
        return values.isEmpty();
    }

    public boolean isLoaded() {
        return file != null;
    }

    @Override
    public void load(Path file) {
        this.file = file;
        if (!Files.isRegularFile(file)) {
            return;
        }
        Map<String, Object> read;
        try {
            read = Toml.read(Files.readAllLines(file, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (ConfigValue<?> value : values) {
            Object raw = read.get(String.join(".", value.path));
            if (raw != null) {
                value.accept(raw);
            }
        }
    }

    @Override
    public void save(Path file) {
        this.file = file;
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
            Files.write(file, Toml.write(values), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    void saveIfBound() {
        if (file != null) {
            save(file);
        }
    }

    /** Builds a spec: push/pop set the section, comment/translation/worldRestart apply to the next value. */
    public static class Builder {
        private final List<String> section = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private String[] comment = new String[0];
        private String translation;
        private boolean worldRestart;
        private boolean gameRestart;

        public Builder comment(String comment) {
            this.comment = new String[] {comment};
            return this;
        }

        public Builder comment(String... comment) {
            this.comment = comment.clone();
            return this;
        }

        public Builder translation(String translationKey) {
            this.translation = translationKey;
            return this;
        }

        public Builder worldRestart() {
            this.worldRestart = true;
            return this;
        }

        public Builder gameRestart() {
            this.gameRestart = true;
            return this;
        }

        /**
         * A comment or translation set before push is dropped here and never written, whereas
         * NeoForge keeps it as the section's comment.
         */
        public Builder push(String path) {
            section.addAll(split(path));
            comment = new String[0];
            translation = null;
            return this;
        }

        public Builder push(List<String> path) {
            section.addAll(path);
            comment = new String[0];
            translation = null;
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        /**
         * Popping more levels than were pushed just stops at the top level here, whereas NeoForge
         * throws IllegalArgumentException.
         */
        public Builder pop(int count) {
            for (int i = 0; i < count && !section.isEmpty(); i++) {
                section.remove(section.size() - 1);
            }
            return this;
        }

        private <V, C extends ConfigValue<V>> C add(C value) {
            value.comment = comment;
            value.translation = translation;
            value.worldRestart = worldRestart;
            value.gameRestart = gameRestart;
            comment = new String[0];
            translation = null;
            worldRestart = false;
            gameRestart = false;
            values.add(value);
            return value;
        }

        private List<String> fullPath(String path) {
            List<String> full = new ArrayList<>(section);
            full.addAll(split(path));
            return full;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return define(path, () -> defaultValue, o -> o != null && defaultValue.getClass().isInstance(o));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return define(path, () -> defaultValue, validator);
        }

        public <T> ConfigValue<T> define(String path, Supplier<T> defaultSupplier, Predicate<Object> validator) {
            return add(new ConfigValue<>(fullPath(path), defaultSupplier, validator));
        }

        public <T> ConfigValue<T> define(List<String> path, T defaultValue) {
            return define(String.join(".", path), defaultValue);
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(fullPath(path), () -> defaultValue));
        }

        public BooleanValue define(String path, Supplier<Boolean> defaultSupplier) {
            return add(new BooleanValue(fullPath(path), defaultSupplier));
        }

        /**
         * In all the defineInRange overloads here, no range line is added to the comment, and an
         * out-of-range value read from the file falls back to the default. NeoForge appends a
         * Range line to the comment and clamps the value to min or max when it corrects the file.
         */
        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(fullPath(path), () -> defaultValue, min, max));
        }

        public IntValue defineInRange(String path, Supplier<Integer> defaultSupplier, int min, int max) {
            return add(new IntValue(fullPath(path), defaultSupplier, min, max));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return add(new LongValue(fullPath(path), () -> defaultValue, min, max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(fullPath(path), () -> defaultValue, min, max));
        }

        public <V extends Comparable<? super V>> ConfigValue<V> defineInRange(String path, V defaultValue, V min, V max, Class<V> clazz) {
            return define(path, () -> defaultValue,
                    o -> clazz.isInstance(o) && clazz.cast(o).compareTo(min) >= 0 && clazz.cast(o).compareTo(max) <= 0);
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return add(new EnumValue<>(fullPath(path), () -> defaultValue, defaultValue.getDeclaringClass(),
                    Arrays.asList(defaultValue.getDeclaringClass().getEnumConstants())));
        }

        @SafeVarargs
        public final <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue, V... acceptableValues) {
            List<V> acceptable = acceptableValues.length == 0
                    ? Arrays.asList(defaultValue.getDeclaringClass().getEnumConstants())
                    : Arrays.asList(acceptableValues);
            return add(new EnumValue<>(fullPath(path), () -> defaultValue, defaultValue.getDeclaringClass(), acceptable));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue, java.util.Collection<V> acceptableValues) {
            return add(new EnumValue<>(fullPath(path), () -> defaultValue, defaultValue.getDeclaringClass(),
                    new ArrayList<>(acceptableValues)));
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            return defineList(path, () -> defaultValue, elementValidator, false);
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, Supplier<List<? extends T>> defaultSupplier,
                Predicate<Object> elementValidator) {
            return defineList(path, defaultSupplier, elementValidator, false);
        }

        /**
         * newElementSupplier is ignored here, whereas NeoForge keeps it to make new entries when
         * the list is edited in the config screen.
         */
        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue,
                Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            return defineList(path, () -> defaultValue, elementValidator, false);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            return defineList(path, () -> defaultValue, elementValidator, true);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, Supplier<List<? extends T>> defaultSupplier,
                Predicate<Object> elementValidator) {
            return defineList(path, defaultSupplier, elementValidator, true);
        }

        /**
         * newElementSupplier is ignored here as well.
         */
        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                Supplier<T> newElementSupplier, Predicate<Object> elementValidator) {
            return defineList(path, () -> defaultValue, elementValidator, true);
        }

        private <T> ConfigValue<List<? extends T>> defineList(String path, Supplier<List<? extends T>> defaultSupplier,
                Predicate<Object> elementValidator, boolean allowEmpty) {
            Predicate<Object> validator = o -> o instanceof List<?> list
                    && (allowEmpty || !list.isEmpty())
                    && list.stream().allMatch(elementValidator);
            return add(new ConfigValue<>(fullPath(path), defaultSupplier, validator));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }

        private static List<String> split(String path) {
            return Arrays.asList(path.split("\\."));
        }
    }

    /** One value: the default until a loaded or set value replaces it. */
    public static class ConfigValue<T> implements Supplier<T> {
        final List<String> path;
        private final Supplier<T> defaultSupplier;
        private final Predicate<Object> validator;
        String[] comment = new String[0];
        String translation;
        boolean worldRestart;
        boolean gameRestart;
        ModConfigSpec spec;
        private T value;

        ConfigValue(List<String> path, Supplier<T> defaultSupplier, Predicate<Object> validator) {
            this.path = List.copyOf(path);
            this.defaultSupplier = defaultSupplier;
            this.validator = validator;
        }

        public List<String> getPath() {
            return path;
        }

        public String getTranslationKey() {
            return translation;
        }

        public List<String> getComment() {
            return Arrays.asList(comment);
        }

        public boolean needsWorldRestart() {
            return worldRestart;
        }

        @Override
        public T get() {
            return value != null ? value : defaultSupplier.get();
        }

        public T getRaw() {
            return get();
        }

        public T getDefault() {
            return defaultSupplier.get();
        }

        public void set(T newValue) {
            this.value = newValue;
        }

        public void save() {
            if (spec != null) {
                spec.saveIfBound();
            }
        }

        /**
         * The body is empty because get reads the stored value each time, whereas NeoForge clears
         * its cached value so that the next get reads the config again.
         */
        public void clearCache() {
        }

        // Converts a value read from the file; an invalid one leaves the default.
        void accept(Object raw) {
            Object converted = convert(raw);
            if (converted != null && validator.test(converted)) {
                @SuppressWarnings("unchecked")
                T typed = (T) converted;
                value = typed;
            }
        }

        Object convert(Object raw) {
            T def = getDefault();
            if (def instanceof String) {
                return raw instanceof String ? raw : String.valueOf(raw);
            }
            if (def instanceof Integer && raw instanceof Number n) {
                return n.intValue();
            }
            if (def instanceof Long && raw instanceof Number n) {
                return n.longValue();
            }
            if (def instanceof Double && raw instanceof Number n) {
                return n.doubleValue();
            }
            return raw;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> implements BooleanSupplier {
        BooleanValue(List<String> path, Supplier<Boolean> defaultSupplier) {
            super(path, defaultSupplier, o -> o instanceof Boolean);
        }

        @Override
        public boolean getAsBoolean() {
            return get();
        }

        public boolean isTrue() {
            return get();
        }

        public boolean isFalse() {
            return !get();
        }
    }

    public static class IntValue extends ConfigValue<Integer> implements IntSupplier {
        IntValue(List<String> path, Supplier<Integer> defaultSupplier, int min, int max) {
            super(path, defaultSupplier, o -> o instanceof Integer i && i >= min && i <= max);
        }

        @Override
        public int getAsInt() {
            return get();
        }

        @Override
        Object convert(Object raw) {
            return raw instanceof Number n ? n.intValue() : null;
        }
    }

    public static class LongValue extends ConfigValue<Long> implements LongSupplier {
        LongValue(List<String> path, Supplier<Long> defaultSupplier, long min, long max) {
            super(path, defaultSupplier, o -> o instanceof Long l && l >= min && l <= max);
        }

        @Override
        public long getAsLong() {
            return get();
        }

        @Override
        Object convert(Object raw) {
            return raw instanceof Number n ? n.longValue() : null;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> implements DoubleSupplier {
        DoubleValue(List<String> path, Supplier<Double> defaultSupplier, double min, double max) {
            super(path, defaultSupplier, o -> o instanceof Double d && d >= min && d <= max);
        }

        @Override
        public double getAsDouble() {
            return get();
        }

        @Override
        Object convert(Object raw) {
            return raw instanceof Number n ? n.doubleValue() : null;
        }
    }

    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        private final Class<T> enumClass;

        EnumValue(List<String> path, Supplier<T> defaultSupplier, Class<T> enumClass, List<T> acceptable) {
            super(path, defaultSupplier, o -> acceptable.contains(o));
            this.enumClass = enumClass;
        }

        @Override
        Object convert(Object raw) {
            if (enumClass.isInstance(raw)) {
                return raw;
            }
            if (raw instanceof String name) {
                for (T constant : enumClass.getEnumConstants()) {
                    if (constant.name().equalsIgnoreCase(name)) {
                        return constant;
                    }
                }
            }
            return null;
        }
    }

    /** The small TOML subset the config files use: [sections], key = value, strings, numbers, booleans, flat lists. */
    private static final class Toml {
        private Toml() {
        }

        /**
         * Only a TOML subset is read. Single-quoted strings, inline tables, multi-line strings and
         * escapes other than \" and \\ come back as raw text, and an array-of-tables header is
         * taken as a plain section, unlike full TOML.
         */
        static Map<String, Object> read(List<String> lines) {
            Map<String, Object> out = new LinkedHashMap<>();
            String section = "";
            StringBuilder pending = null;
            String pendingKey = null;
            for (String rawLine : lines) {
                String line = stripComment(rawLine).trim();
                if (pending != null) {
                    pending.append(' ').append(line);
                    if (balanced(pending)) {
                        out.put(pendingKey, parse(pending.toString().trim()));
                        pending = null;
                    }
                    continue;
                }
                if (line.isEmpty()) {
                    continue;
                }
                if (line.startsWith("[") && line.endsWith("]") && !line.contains("=")) {
                    section = line.substring(1, line.length() - 1).trim();
                    continue;
                }
                int eq = line.indexOf('=');
                if (eq < 0) {
                    continue;
                }
                String key = unquote(line.substring(0, eq).trim());
                String full = section.isEmpty() ? key : section + "." + key;
                String rest = line.substring(eq + 1).trim();
                StringBuilder value = new StringBuilder(rest);
                if (!balanced(value)) {
                    pending = value;
                    pendingKey = full;
                    continue;
                }
                out.put(full, parse(rest));
            }
            return out;
        }

        private static boolean balanced(CharSequence text) {
            int depth = 0;
            boolean inString = false;
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                if (c == '"' && (i == 0 || text.charAt(i - 1) != '\\')) {
                    inString = !inString;
                } else if (!inString && c == '[') {
                    depth++;
                } else if (!inString && c == ']') {
                    depth--;
                }
            }
            return depth <= 0;
        }

        private static String stripComment(String line) {
            boolean inString = false;
            for (int i = 0; i < line.length(); i++) {
                char c = line.charAt(i);
                if (c == '"' && (i == 0 || line.charAt(i - 1) != '\\')) {
                    inString = !inString;
                } else if (c == '#' && !inString) {
                    return line.substring(0, i);
                }
            }
            return line;
        }

        private static String unquote(String text) {
            if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
                return text.substring(1, text.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
            }
            return text;
        }

        static Object parse(String text) {
            if (text.startsWith("[")) {
                String inner = text.substring(1, text.lastIndexOf(']')).trim();
                List<Object> list = new ArrayList<>();
                if (inner.isEmpty()) {
                    return list;
                }
                StringBuilder item = new StringBuilder();
                boolean inString = false;
                for (int i = 0; i < inner.length(); i++) {
                    char c = inner.charAt(i);
                    if (c == '"' && (i == 0 || inner.charAt(i - 1) != '\\')) {
                        inString = !inString;
                    }
                    if (c == ',' && !inString) {
                        if (!item.toString().isBlank()) {
                            list.add(parse(item.toString().trim()));
                        }
                        item.setLength(0);
                    } else {
                        item.append(c);
                    }
                }
                if (!item.toString().isBlank()) {
                    list.add(parse(item.toString().trim()));
                }
                return list;
            }
            if (text.startsWith("\"")) {
                return unquote(text);
            }
            if (text.equals("true") || text.equals("false")) {
                return Boolean.parseBoolean(text);
            }
            try {
                if (text.matches("[+-]?\\d+")) {
                    long l = Long.parseLong(text);
                    return l >= Integer.MIN_VALUE && l <= Integer.MAX_VALUE ? (Object) (int) l : (Object) l;
                }
                return Double.parseDouble(text);
            } catch (NumberFormatException e) {
                return text;
            }
        }

        static List<String> write(List<ConfigValue<?>> values) {
            Map<String, List<ConfigValue<?>>> bySection = new LinkedHashMap<>();
            for (ConfigValue<?> value : values) {
                String section = String.join(".", value.path.subList(0, value.path.size() - 1));
                bySection.computeIfAbsent(section, k -> new ArrayList<>()).add(value);
            }
            List<String> lines = new ArrayList<>();
            bySection.forEach((section, sectionValues) -> {
                if (!section.isEmpty()) {
                    if (!lines.isEmpty()) {
                        lines.add("");
                    }
                    lines.add("[" + section + "]");
                }
                for (ConfigValue<?> value : sectionValues) {
                    for (String comment : value.comment) {
                        for (String part : comment.split("\n")) {
                            lines.add("# " + part);
                        }
                    }
                    lines.add(value.path.get(value.path.size() - 1) + " = " + format(value.get()));
                }
            });
            return lines;
        }

        private static String format(Object value) {
            if (value instanceof String s) {
                return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
            }
            if (value instanceof Enum<?> e) {
                return "\"" + e.name() + "\"";
            }
            if (value instanceof List<?> list) {
                List<String> parts = new ArrayList<>();
                for (Object item : list) {
                    parts.add(format(item));
                }
                return "[" + String.join(", ", parts) + "]";
            }
            if (value instanceof Double d) {
                return String.format(Locale.ROOT, "%s", d);
            }
            return String.valueOf(value);
        }
    }
}
