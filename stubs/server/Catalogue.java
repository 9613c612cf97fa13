/*
 * Stand-in for the app's content catalogue (part of the backend stand-in, see BackendServer):
 * reads the small catalogue the stand-in ships (data/catalogue.json) and answers lookups, pages,
 * search, the live channels and their programme guide from it.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

final class Catalogue {

    final JsonObject root;
    private final Map<String, JsonObject> items = new LinkedHashMap<>();
    private final Map<String, JsonObject> channels = new LinkedHashMap<>();

    Catalogue(Path dataDir) throws IOException {
        root = JsonParser.parseString(Files.readString(dataDir.resolve("catalogue.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : root.getAsJsonArray("items")) {
            // The app sizes an item's tiles by its picture's width over its height.
            BufferedImage picture = ImageIO.read(dataDir.resolve("images").resolve(Path.of(field(e.getAsJsonObject(), "thumbnail")).getFileName()).toFile());
            e.getAsJsonObject().addProperty("thumbnail_ratio", (double) picture.getWidth() / picture.getHeight());
            items.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : root.getAsJsonArray("avatars")) {
            items.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : root.getAsJsonArray("channels")) {
            channels.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
    }

    String str(String key) {
        return root.get(key).getAsString();
    }

    JsonObject item(String id) {
        return id == null ? null : items.get(id.trim());
    }

    Iterable<JsonObject> allItems() {
        return items.values();
    }

    JsonObject itemByNumber(String field, int value) {
        for (JsonObject it : items.values()) {
            if (it.has(field) && it.get(field).getAsInt() == value) {
                return it;
            }
        }
        for (JsonObject ch : channels.values()) {
            if (ch.has(field) && ch.get(field).getAsInt() == value) {
                return ch;
            }
        }
        return null;
    }

    /** The item or channel that has a medium of this id. */
    JsonObject itemByMedia(int id) {
        List<JsonObject> all = new ArrayList<>(items.values());
        all.addAll(channels.values());
        for (JsonObject it : all) {
            if ((it.has("media") || it.has("media_id")) && medium(it, id).get("id").getAsInt() == id) {
                return it;
            }
        }
        return null;
    }

    /**
     * An item's media, each with its id, name and description (an item may list several, e.g. one
     * per audio language); an item with one media_id has that one under its own name.
     */
    static JsonArray media(JsonObject item) {
        if (item.has("media")) {
            return item.getAsJsonArray("media");
        }
        JsonObject m = new JsonObject();
        m.add("id", item.get("media_id"));
        m.addProperty("name", item.has("name") ? field(item, "name") : field(item, "channel_name"));
        JsonArray one = new JsonArray();
        one.add(m);
        return one;
    }

    /** The item's medium of this id; its first when the id is null or none of its own. */
    static JsonObject medium(JsonObject item, Integer id) {
        JsonArray media = media(item);
        for (JsonElement e : media) {
            if (id != null && e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return media.get(0).getAsJsonObject();
    }

    JsonObject channel(String id) {
        return channels.get(id);
    }

    /** Rating levels are ordered in the catalogue; an unknown or empty level allows everything. */
    boolean allowed(JsonObject item, String ratingLevel) {
        if (ratingLevel == null || ratingLevel.isEmpty() || !item.has("rating")) {
            return true;
        }
        List<String> levels = new ArrayList<>();
        root.getAsJsonArray("rating_levels").forEach(e -> levels.add(e.getAsString()));
        int max = levels.indexOf(ratingLevel);
        if (max < 0 && ratingLevel.matches("\\d+")) {
            // The app sends the profile's level as the rating system's normalised value (its index).
            max = Integer.parseInt(ratingLevel);
        }
        int own = levels.indexOf(item.get("rating").getAsString());
        return max < 0 || own <= max;
    }

    /** The item as the app reads it: an album's songs expanded (a season lists episode ids). */
    JsonObject expand(JsonObject item) {
        JsonObject out = item.deepCopy();
        if (out.has("songs")) {
            out.add("songs", expandIds(out.getAsJsonArray("songs")));
        }
        return out;
    }

    JsonArray expandIds(JsonArray ids) {
        JsonArray out = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject it = item(id.getAsString());
            if (it != null) {
                out.add(expand(it));
            }
        }
        return out;
    }

    JsonObject page(String path) {
        for (JsonElement e : root.getAsJsonArray("pages")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("content_path").getAsString().equals(path)) {
                return p;
            }
        }
        return null;
    }

    /** The item whose own page is at this content path (films, shows, albums, books). */
    JsonObject itemAtPath(String path) {
        for (JsonObject it : items.values()) {
            if (it.has("content_path") && it.get("content_path").getAsString().equals(path)
                    && !"episode".equals(type(it)) && !"recordingobject".equals(type(it))) {
                return it;
            }
        }
        return null;
    }

    static String type(JsonObject it) {
        return it.has("type") ? it.get("type").getAsString() : "";
    }

    /** Items whose name, description or show/album name holds every word of the query. */
    List<JsonObject> search(String query) {
        List<JsonObject> found = new ArrayList<>();
        String[] words = query.toLowerCase(Locale.ROOT).trim().split("\\s+");
        for (JsonObject it : items.values()) {
            if ("character".equals(type(it))) {
                continue;
            }
            String text = (field(it, "name") + " " + field(it, "description") + " " + field(it, "show_name") + " "
                    + field(it, "album_name") + " " + field(it, "artist_names")).toLowerCase(Locale.ROOT);
            boolean all = words.length > 0 && !words[0].isEmpty();
            for (String w : words) {
                all &= text.contains(w);
            }
            if (all) {
                found.add(it);
            }
        }
        return found;
    }

    static String field(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : "";
    }

    JsonArray channelList() {
        JsonArray out = new JsonArray();
        for (JsonObject ch : channels.values()) {
            JsonObject c = ch.deepCopy();
            c.remove("schedule");
            out.add(c);
        }
        return out;
    }

    /**
     * The guide of a channel from the given UTC day on, for the given number of days: the
     * channel's schedule repeats back to back from midnight of each day.
     */
    JsonArray epg(JsonObject channel, LocalDate from, int days) {
        JsonArray out = new JsonArray();
        JsonArray schedule = channel.getAsJsonArray("schedule");
        DateTimeFormatter localDate = DateTimeFormatter.ofPattern("EEE d MMM", Locale.UK);
        DateTimeFormatter localTime = DateTimeFormatter.ofPattern("HH:mm", Locale.UK);
        ZonedDateTime t = from.atStartOfDay(ZoneOffset.UTC);
        ZonedDateTime end = t.plusDays(Math.max(days, 1));
        int i = 0;
        while (t.isBefore(end)) {
            JsonObject slot = schedule.get(i++ % schedule.size()).getAsJsonObject();
            JsonObject p = new JsonObject();
            p.addProperty("property_code", channel.get("id").getAsString());
            // The app reads both times as epoch seconds.
            p.addProperty("date", t.toLocalDate().atStartOfDay(ZoneOffset.UTC).toEpochSecond());
            p.addProperty("time_hrs", t.getHour());
            p.addProperty("time_min", t.getMinute());
            p.addProperty("title", field(slot, "title"));
            p.addProperty("episode_title", field(slot, "episode_title"));
            p.addProperty("localized_time", t.format(localTime));
            p.addProperty("localized_date", t.format(localDate));
            p.addProperty("description", field(slot, "description"));
            p.add("image", new JsonPrimitive(field(slot.has("image") ? slot : channel, "image")));
            if (slot.has("content_path")) p.add("content_path", slot.get("content_path"));
            p.addProperty("datetime", t.toEpochSecond());
            p.addProperty("duration_min", slot.get("minutes").getAsInt());
            out.add(p);
            t = t.plusMinutes(slot.get("minutes").getAsInt());
        }
        return out;
    }
}
