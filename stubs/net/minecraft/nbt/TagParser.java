// Stand-in for Minecraft's class TagParser: reads the text form of tags (SNBT) into any ops' values: compounds
// {key:value,...}, lists [a,b], typed arrays [B;..] [I;..] [L;..], quoted or bare strings, true/false, and numbers
// with the suffixes b s l f d (a bare whole number is an int, one with a point or exponent a double).
package net.minecraft.nbt;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.DynamicOps;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.stream.IntStream;
import java.util.stream.LongStream;

public final class TagParser<T> {
    private static final SimpleCommandExceptionType ERROR_TRAILING_DATA =
            new SimpleCommandExceptionType(new LiteralMessage("Unexpected trailing data"));
    private static final SimpleCommandExceptionType ERROR_EXPECTED_VALUE =
            new SimpleCommandExceptionType(new LiteralMessage("Expected value"));
    private static final DynamicCommandExceptionType ERROR_BAD_NUMBER =
            new DynamicCommandExceptionType(n -> new LiteralMessage("Invalid number in array: " + n));
    private static final Pattern WHOLE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)([bslBSL]?)");
    private static final Pattern DECIMAL =
            Pattern.compile("[-+]?(?:[0-9]+\\.?[0-9]*|\\.[0-9]+)(?:[eE][-+]?[0-9]+)?([fdFD]?)");

    private final DynamicOps<T> ops;

    private TagParser(DynamicOps<T> ops) {
        this.ops = ops;
    }

    public static <T> TagParser<T> create(DynamicOps<T> ops) {
        return new TagParser<>(ops);
    }

    /** The whole text as one value. */
    public T parseFully(String text) throws CommandSyntaxException {
        StringReader reader = new StringReader(text);
        T value = parseAsArgument(reader);
        reader.skipWhitespace();
        if (reader.canRead()) throw ERROR_TRAILING_DATA.createWithContext(reader);
        return value;
    }

    /** One value read from the reader, which is left just after it. */
    public T parseAsArgument(StringReader reader) throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) throw ERROR_EXPECTED_VALUE.createWithContext(reader);
        char c = reader.peek();
        if (c == '{') return readCompound(reader);
        if (c == '[') return readList(reader);
        if (StringReader.isQuotedStringStart(c)) return ops.createString(reader.readQuotedString());
        String word = reader.readUnquotedString();
        if (word.isEmpty()) throw ERROR_EXPECTED_VALUE.createWithContext(reader);
        return bare(word);
    }

    private T readCompound(StringReader reader) throws CommandSyntaxException {
        reader.expect('{');
        List<Pair<T, T>> entries = new ArrayList<>();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != '}') {
            String key = reader.readString();
            if (key.isEmpty()) throw ERROR_EXPECTED_VALUE.createWithContext(reader);
            reader.skipWhitespace();
            reader.expect(':');
            entries.add(Pair.of(ops.createString(key), parseAsArgument(reader)));
            if (!separated(reader)) break;
        }
        reader.skipWhitespace();
        reader.expect('}');
        return ops.createMap(entries.stream());
    }

    private T readList(StringReader reader) throws CommandSyntaxException {
        reader.expect('[');
        reader.skipWhitespace();
        if (reader.canRead(2) && reader.peek(1) == ';' && "BIL".indexOf(reader.peek()) >= 0) {
            char kind = reader.read();
            reader.skip();
            List<Long> numbers = new ArrayList<>();
            reader.skipWhitespace();
            while (reader.canRead() && reader.peek() != ']') {
                String word = reader.readUnquotedString();
                if (!WHOLE.matcher(word).matches()) throw ERROR_BAD_NUMBER.createWithContext(reader, word);
                numbers.add(Long.parseLong(word.replaceAll("[bslBSL]$", "")));
                if (!separated(reader)) break;
            }
            reader.skipWhitespace();
            reader.expect(']');
            return switch (kind) {
                case 'B' -> {
                    byte[] bytes = new byte[numbers.size()];
                    for (int i = 0; i < bytes.length; i++) bytes[i] = numbers.get(i).byteValue();
                    yield ops.createByteList(java.nio.ByteBuffer.wrap(bytes));
                }
                case 'I' -> ops.createIntList(IntStream.range(0, numbers.size()).map(i -> numbers.get(i).intValue()));
                default -> ops.createLongList(LongStream.range(0, numbers.size()).map(i -> numbers.get((int) i)));
            };
        }
        List<T> values = new ArrayList<>();
        while (reader.canRead() && reader.peek() != ']') {
            values.add(parseAsArgument(reader));
            if (!separated(reader)) break;
        }
        reader.skipWhitespace();
        reader.expect(']');
        return ops.createList(values.stream());
    }

    // Skips a comma between entries; false when none follows (the entries end).
    private static boolean separated(StringReader reader) {
        reader.skipWhitespace();
        if (reader.canRead() && reader.peek() == ',') {
            reader.skip();
            reader.skipWhitespace();
            return true;
        }
        return false;
    }

    // A bare word: a boolean, a number by its form and suffix, else a string.
    private T bare(String word) {
        if (word.equalsIgnoreCase("true")) return ops.createBoolean(true);
        if (word.equalsIgnoreCase("false")) return ops.createBoolean(false);
        try {
            var whole = WHOLE.matcher(word);
            if (whole.matches()) {
                String digits = word.substring(0, word.length() - whole.group(1).length());
                return switch (whole.group(1).toLowerCase(Locale.ROOT)) {
                    case "b" -> ops.createByte(Byte.parseByte(digits));
                    case "s" -> ops.createShort(Short.parseShort(digits));
                    case "l" -> ops.createLong(Long.parseLong(digits));
                    default -> ops.createInt(Integer.parseInt(digits));
                };
            }
            var decimal = DECIMAL.matcher(word);
            if (decimal.matches()) {
                String digits = word.substring(0, word.length() - decimal.group(1).length());
                return decimal.group(1).equalsIgnoreCase("f") ? ops.createFloat(Float.parseFloat(digits))
                        : ops.createDouble(Double.parseDouble(digits));
            }
        } catch (NumberFormatException outOfRange) {
            // too large for its kind: kept as the text it is
        }
        return ops.createString(word);
    }
}
