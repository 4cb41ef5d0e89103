// Stand-in for Minecraft's class TranslatableContents: a translation key with arguments, resolved
// against the en_us language files found on the classpath (the key itself as the pattern when none matches,
// followed by the arguments when it is a dotted key that takes none).
package net.minecraft.network.chat.contents;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;
import org.jetbrains.annotations.Nullable;

public class TranslatableContents implements ComponentContents {
    private static final Object[] NO_ARGS = new Object[0];
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%])");
    private static final Pattern KEY = Pattern.compile("[A-Za-z0-9_-]+(?:\\.[A-Za-z0-9_-]+)+");
    private static Map<String, String> language;

    private final String key;
    @Nullable
    private final String fallback;
    private final Object[] args;

    public TranslatableContents(String key, @Nullable String fallback, Object[] args) {
        this.key = key;
        this.fallback = fallback;
        this.args = args == null ? NO_ARGS : args;
    }

    public String getKey() {
        return key;
    }

    @Nullable
    public String getFallback() {
        return fallback;
    }

    public Object[] getArgs() {
        return args;
    }

    @Override
    public String text() {
        String pattern = lang().get(key);
        if (pattern == null) pattern = fallback;
        // Without a translation the key itself is the pattern, as the game takes it.
        boolean own = pattern == null;
        if (own) pattern = key;
        StringBuilder out = new StringBuilder();
        Matcher m = FORMAT.matcher(pattern);
        int last = 0, next = 0, taken = 0;
        while (m.find()) {
            out.append(pattern, last, m.start());
            last = m.end();
            if ("%".equals(m.group(2))) {
                out.append('%');
                continue;
            }
            int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
            taken++;
            out.append(index >= 0 && index < args.length ? argText(args[index]) : "");
        }
        out.append(pattern.substring(last));
        // A dotted key standing for its pattern (no language file has it) that takes none of the arguments shows them
        // after it, so no number is lost; plain text used as a key (a data file's sentence) shows only itself.
        boolean dottedKey = own && KEY.matcher(key).matches();
        for (int i = 0; dottedKey && taken == 0 && i < args.length; i++) out.append(' ').append(argText(args[i]));
        return out.toString();
    }

    private static String argText(Object a) {
        return a instanceof Component c ? c.getString() : String.valueOf(a);
    }

    private static synchronized Map<String, String> lang() {
        if (language == null) {
            language = new HashMap<>();
            for (String ns : new String[] {"minecraft", "exfilcraft"}) {
                String path = "assets/" + ns + "/lang/en_us.json";
                try (InputStream in = TranslatableContents.class.getClassLoader().getResourceAsStream(path)) {
                    if (in == null) continue;
                    JsonObject obj = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    obj.entrySet().forEach(e -> {
                        if (e.getValue().isJsonPrimitive()) language.put(e.getKey(), e.getValue().getAsString());
                    });
                } catch (Exception ignored) {
                    // a broken language file only costs the translations
                }
            }
        }
        return language;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof TranslatableContents t && key.equals(t.key) && Objects.equals(fallback, t.fallback)
                && Arrays.equals(args, t.args));
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, fallback) * 31 + Arrays.hashCode(args);
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
