// Stand-in for Minecraft's TagParser: reads SNBT text such as {Name:"x",Count:3b,List:[1,2]}.
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TagParser {
    private static final Pattern UNQUOTED = Pattern.compile("[A-Za-z0-9._+-]+");
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");
    private static final Pattern DECIMAL = Pattern.compile("[-+]?(?:[0-9]+\\.?|[0-9]*\\.[0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);

    private final String text;
    private int pos;

    private TagParser(String text) {
        this.text = text;
    }

    /** The whole text must be one compound (surrounding whitespace allowed). */
    public static CompoundTag parseCompoundFully(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(text);
        parser.skipWhitespace();
        if (!parser.peekIs('{')) {
            throw parser.error("Expected '{'");
        }
        CompoundTag tag = parser.readCompound();
        parser.skipWhitespace();
        if (parser.pos < text.length()) {
            throw parser.error("Unexpected trailing data");
        }
        return tag;
    }

    private Tag readValue() throws CommandSyntaxException {
        skipWhitespace();
        if (peekIs('{')) {
            return readCompound();
        }
        if (peekIs('[')) {
            return readListOrArray();
        }
        if (peekIs('"') || peekIs('\'')) {
            return new StringTag(readQuoted());
        }
        String token = readUnquoted();
        if (token.isEmpty()) {
            throw error("Expected value");
        }
        return typed(token);
    }

    private CompoundTag readCompound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipWhitespace();
        while (!peekIs('}')) {
            String key = peekIs('"') || peekIs('\'') ? readQuoted() : readUnquoted();
            if (key.isEmpty()) {
                throw error("Expected key");
            }
            skipWhitespace();
            expect(':');
            tag.put(key, readValue());
            if (!readSeparator('}')) {
                break;
            }
        }
        expect('}');
        return tag;
    }

    private Tag readListOrArray() throws CommandSyntaxException {
        expect('[');
        skipWhitespace();
        if (pos + 1 < text.length() && text.charAt(pos + 1) == ';' && "BIL".indexOf(text.charAt(pos)) >= 0) {
            char kind = text.charAt(pos);
            pos += 2;
            List<Number> numbers = new ArrayList<>();
            skipWhitespace();
            while (!peekIs(']')) {
                int start = pos;
                if (!(readValue() instanceof NumericTag n)) {
                    pos = start;
                    throw error("Expected a number in array");
                }
                numbers.add(n.box());
                if (!readSeparator(']')) {
                    break;
                }
            }
            expect(']');
            int n = numbers.size();
            switch (kind) {
                case 'B': {
                    byte[] a = new byte[n];
                    for (int i = 0; i < n; i++) a[i] = numbers.get(i).byteValue();
                    return new ByteArrayTag(a);
                }
                case 'I': {
                    int[] a = new int[n];
                    for (int i = 0; i < n; i++) a[i] = numbers.get(i).intValue();
                    return new IntArrayTag(a);
                }
                default: {
                    long[] a = new long[n];
                    for (int i = 0; i < n; i++) a[i] = numbers.get(i).longValue();
                    return new LongArrayTag(a);
                }
            }
        }
        ListTag list = new ListTag();
        while (!peekIs(']')) {
            list.add(readValue());
            if (!readSeparator(']')) {
                break;
            }
        }
        expect(']');
        return list;
    }

    /** After an element: true if a comma followed (and more may come). */
    private boolean readSeparator(char close) throws CommandSyntaxException {
        skipWhitespace();
        if (peekIs(',')) {
            pos++;
            skipWhitespace();
            return true;
        }
        if (!peekIs(close)) {
            throw error("Expected ',' or '" + close + "'");
        }
        return false;
    }

    private static Tag typed(String token) {
        String lower = token.toLowerCase(java.util.Locale.ROOT);
        if (lower.equals("true") || lower.equals("false")) {
            return new ByteTag((byte) (lower.equals("true") ? 1 : 0));
        }
        try {
            char suffix = lower.charAt(lower.length() - 1);
            String body = token.substring(0, token.length() - 1);
            switch (suffix) {
                case 'b':
                    if (INT.matcher(body).matches()) return new ByteTag(Byte.parseByte(body));
                    break;
                case 's':
                    if (INT.matcher(body).matches()) return new ShortTag(Short.parseShort(body));
                    break;
                case 'l':
                    if (INT.matcher(body).matches()) return new LongTag(Long.parseLong(body));
                    break;
                case 'f':
                    if (DECIMAL.matcher(body).matches()) return new FloatTag(Float.parseFloat(body));
                    break;
                case 'd':
                    if (DECIMAL.matcher(body).matches()) return new DoubleTag(Double.parseDouble(body));
                    break;
                default:
                    if (INT.matcher(token).matches()) return new IntTag(Integer.parseInt(token));
                    if (DECIMAL.matcher(token).matches()) return new DoubleTag(Double.parseDouble(token));
            }
        } catch (NumberFormatException ignored) {
            // Out of range for its type: kept as a string.
        }
        return new StringTag(token);
    }

    private String readQuoted() throws CommandSyntaxException {
        char quote = text.charAt(pos++);
        StringBuilder sb = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            // A backslash keeps whatever character follows it as that character, so "\n" reads as
            // the letter n; Minecraft does not treat other escapes this way and either rejects
            // them or gives them a meaning.
            if (c == '\\' && pos < text.length()) {
                sb.append(text.charAt(pos++));
            } else if (c == quote) {
                return sb.toString();
            } else {
                sb.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    private String readUnquoted() {
        int start = pos;
        while (pos < text.length() && UNQUOTED.matcher(String.valueOf(text.charAt(pos))).matches()) {
            pos++;
        }
        return text.substring(start, pos);
    }

    private void skipWhitespace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private boolean peekIs(char c) {
        return pos < text.length() && text.charAt(pos) == c;
    }

    private void expect(char c) throws CommandSyntaxException {
        skipWhitespace();
        if (!peekIs(c)) {
            throw error("Expected '" + c + "'");
        }
        pos++;
    }

    private CommandSyntaxException error(String message) {
        return new CommandSyntaxException(message + " at position " + pos + ": " + text);
    }

    static String quote(String value) {
        // This always wraps the text in double quotes and escapes backslashes and double quotes;
        // Minecraft switches to single quotes when the text holds a double quote.
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    static String quoteKey(String key) {
        return UNQUOTED.matcher(key).matches() ? key : quote(key);
    }
}
