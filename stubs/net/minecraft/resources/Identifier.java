// Stand-in for Minecraft's class Identifier: a namespaced id "namespace:path".
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import io.netty.buffer.ByteBuf;
import java.util.function.UnaryOperator;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import org.jetbrains.annotations.Nullable;

public final class Identifier implements Comparable<Identifier> {
    public static final String DEFAULT_NAMESPACE = "minecraft";
    public static final char NAMESPACE_SEPARATOR = ':';
    /**
     * An invalid string makes decoding throw IllegalArgumentException here, unlike Minecraft,
     * whose codec returns an error result.
     */
    public static final Codec<Identifier> CODEC = Codec.STRING.xmap(Identifier::parse, Identifier::toString);
    public static final StreamCodec<ByteBuf, Identifier> STREAM_CODEC =
            ByteBufCodecs.STRING_UTF8.map(Identifier::parse, Identifier::toString);

    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        if (!isValidNamespace(namespace) || !isValidPath(path)) {
            throw new IllegalArgumentException("Invalid identifier: " + namespace + ":" + path);
        }
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return fromNamespaceAndPath(DEFAULT_NAMESPACE, path);
    }

    public static Identifier parse(String text) {
        return bySeparator(text, NAMESPACE_SEPARATOR);
    }

    public static Identifier bySeparator(String text, char separator) {
        int i = text.indexOf(separator);
        if (i >= 0) {
            String ns = i == 0 ? DEFAULT_NAMESPACE : text.substring(0, i);
            return fromNamespaceAndPath(ns, text.substring(i + 1));
        }
        return withDefaultNamespace(text);
    }

    @Nullable
    public static Identifier tryParse(String text) {
        if (text == null) return null;
        try {
            return parse(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Nullable
    public static Identifier tryBuild(String namespace, String path) {
        return isValidNamespace(namespace) && isValidPath(path) ? new Identifier(namespace, path) : null;
    }

    @Nullable
    public static Identifier tryBySeparator(String text, char separator) {
        try {
            return bySeparator(text, separator);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static boolean isValidNamespace(String ns) {
        if (ns == null || ns.isEmpty()) return false;
        for (int i = 0; i < ns.length(); i++) {
            char c = ns.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) return false;
        }
        return true;
    }

    public static boolean isValidPath(String path) {
        if (path == null) return false;
        for (int i = 0; i < path.length(); i++) {
            char c = path.charAt(i);
            if (!(c == '_' || c == '-' || c == '.' || c == '/' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9'))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isAllowedInIdentifier(char c) {
        return c == '_' || c == '-' || c == '.' || c == '/' || c == ':' || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9');
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    public Identifier withPath(String newPath) {
        return fromNamespaceAndPath(namespace, newPath);
    }

    public Identifier withPath(UnaryOperator<String> op) {
        return withPath(op.apply(path));
    }

    public Identifier withPrefix(String prefix) {
        return withPath(prefix + path);
    }

    public Identifier withSuffix(String suffix) {
        return withPath(path + suffix);
    }

    public String toLanguageKey() {
        return namespace + "." + path;
    }

    public String toLanguageKey(String prefix) {
        return prefix + "." + toLanguageKey();
    }

    public String toLanguageKey(String prefix, String suffix) {
        return prefix + "." + toLanguageKey() + "." + suffix;
    }

    public String toShortLanguageKey() {
        return DEFAULT_NAMESPACE.equals(namespace) ? path : toLanguageKey();
    }

    public String toDebugFileName() {
        return toString().replace('/', '_').replace(':', '_');
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || (o instanceof Identifier other && namespace.equals(other.namespace) && path.equals(other.path));
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(Identifier other) {
        int c = path.compareTo(other.path);
        return c != 0 ? c : namespace.compareTo(other.namespace);
    }
}
