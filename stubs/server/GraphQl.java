/*
 * Stand-in for the app's own account API (part of the backend stand-in, see BackendServer):
 * reads the GraphQL documents the app sends ({query, variables}) far enough to find the root
 * fields, their arguments and selection sets, and shapes each computed answer to the selection.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class GraphQl {

    /** One field of a selection set: {@code alias: name(args) { selection }}. */
    static final class Field {
        String alias;
        String name;
        final Map<String, JsonElement> args = new LinkedHashMap<>();
        List<Field> selection;
    }

    /** An error the answer carries in its "errors" list. */
    static final class Error extends RuntimeException {
        final String code;
        final int number;

        Error(String code, int number, String message) {
            super(message);
            this.code = code;
            this.number = number;
        }
    }

    private final String src;
    private final JsonObject variables;
    private int pos;

    private GraphQl(String src, JsonObject variables) {
        this.src = src;
        this.variables = variables == null ? new JsonObject() : variables;
    }

    /** Parses the operation's root selection set; arguments come back with variables resolved. */
    static List<Field> parse(String query, JsonObject variables) {
        GraphQl p = new GraphQl(query, variables);
        // Only the selection set after the first top-level brace is read, and parse returns once
        // it closes. In a document holding several operations the rest are ignored, whereas
        // GraphQL runs the one named by operationName.
        int brace = p.skipTo('{');
        if (brace < 0) {
            throw new Error("GUEST_BAD_REQUEST", 3004, "No selection set in query");
        }
        return p.selectionSet();
    }

    /** Keeps only the selected fields of a computed value (recursively; lists element-wise). */
    static JsonElement project(JsonElement value, List<Field> selection) {
        if (value == null || value.isJsonNull()) {
            return JsonNull.INSTANCE;
        }
        if (selection == null || selection.isEmpty()) {
            return value;
        }
        if (value.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement e : value.getAsJsonArray()) {
                out.add(project(e, selection));
            }
            return out;
        }
        if (!value.isJsonObject()) {
            return value;
        }
        JsonObject in = value.getAsJsonObject();
        JsonObject out = new JsonObject();
        for (Field f : selection) {
            // Fields whose names begin with two underscores, such as __typename, are left out of
            // the answer here. A GraphQL server answers __typename with the object's type name.
            if (f.name.startsWith("__")) {
                continue;
            }
            out.add(f.alias, project(in.get(f.name), f.selection));
        }
        return out;
    }

    // ---- parser ----

    /** Skips the operation header (name, variable definitions) up to the first brace at depth 0. */
    private int skipTo(char c) {
        int depth = 0;
        while (pos < src.length()) {
            char ch = src.charAt(pos);
            if (ch == '"') {
                string();
                continue;
            }
            if (ch == '(') depth++;
            if (ch == ')') depth--;
            if (ch == c && depth == 0) {
                return pos;
            }
            pos++;
        }
        return -1;
    }

    private List<Field> selectionSet() {
        expect('{');
        List<Field> fields = new ArrayList<>();
        while (true) {
            skipIgnored();
            if (peek() == '}') {
                pos++;
                return fields;
            }
            if (pos >= src.length()) {
                throw new Error("GUEST_BAD_REQUEST", 3004, "Unterminated selection set");
            }
            Field f = new Field();
            String name = name();
            skipIgnored();
            if (peek() == ':') {
                pos++;
                skipIgnored();
                f.alias = name;
                name = name();
                skipIgnored();
            }
            f.name = name;
            if (f.alias == null) {
                f.alias = name;
            }
            if (peek() == '(') {
                arguments(f.args);
                skipIgnored();
            }
            if (peek() == '{') {
                f.selection = selectionSet();
            }
            fields.add(f);
        }
    }

    private void arguments(Map<String, JsonElement> args) {
        expect('(');
        while (true) {
            skipIgnored();
            if (peek() == ')') {
                pos++;
                return;
            }
            String name = name();
            skipIgnored();
            expect(':');
            skipIgnored();
            args.put(name, value());
        }
    }

    private JsonElement value() {
        char c = peek();
        if (c == '$') {
            pos++;
            // A variable missing from the variables object becomes null here. GraphQL would use
            // the default declared in the operation's variable definitions, which skipTo passes
            // over without reading.
            JsonElement v = variables.get(name());
            return v == null ? JsonNull.INSTANCE : v;
        }
        if (c == '"') {
            return new JsonPrimitive(string());
        }
        if (c == '[') {
            pos++;
            JsonArray a = new JsonArray();
            while (true) {
                skipIgnored();
                if (peek() == ']') {
                    pos++;
                    return a;
                }
                a.add(value());
            }
        }
        if (c == '{') {
            pos++;
            JsonObject o = new JsonObject();
            while (true) {
                skipIgnored();
                if (peek() == '}') {
                    pos++;
                    return o;
                }
                String key = name();
                skipIgnored();
                expect(':');
                skipIgnored();
                o.add(key, value());
            }
        }
        String word = name();
        switch (word) {
            case "true": return new JsonPrimitive(true);
            case "false": return new JsonPrimitive(false);
            case "null": return JsonNull.INSTANCE;
            default:
                try {
                    return JsonParser.parseString(word);
                } catch (RuntimeException e) {
                    return new JsonPrimitive(word); // an enum value
                }
        }
    }

    private String name() {
        int start = pos;
        while (pos < src.length()) {
            char c = src.charAt(pos);
            if (Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.') {
                pos++;
            } else {
                break;
            }
        }
        if (start == pos) {
            throw new Error("GUEST_BAD_REQUEST", 3004, "Name expected at " + pos);
        }
        return src.substring(start, pos);
    }

    private String string() {
        StringBuilder sb = new StringBuilder();
        pos++;
        while (pos < src.length() && src.charAt(pos) != '"') {
            char c = src.charAt(pos++);
            if (c == '\\' && pos < src.length()) {
                c = src.charAt(pos++);
            }
            sb.append(c);
        }
        pos++;
        return sb.toString();
    }

    /** Whitespace and commas are insignificant in GraphQL; so are # comments. */
    private void skipIgnored() {
        while (pos < src.length()) {
            char c = src.charAt(pos);
            if (Character.isWhitespace(c) || c == ',') {
                pos++;
            } else if (c == '#') {
                while (pos < src.length() && src.charAt(pos) != '\n') pos++;
            } else {
                break;
            }
        }
    }

    private char peek() {
        return pos < src.length() ? src.charAt(pos) : '\0';
    }

    private void expect(char c) {
        skipIgnored();
        if (peek() != c) {
            throw new Error("GUEST_BAD_REQUEST", 3004, "'" + c + "' expected at " + pos);
        }
        pos++;
    }
}
