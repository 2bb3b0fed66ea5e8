/*
 * Turns a skin key, either a player name or an http(s) address, into a SkinData and puts it on a
 * GameProfile as its "textures" property. fetchSkin tries three layers in order: the in-memory
 * map, a JSON file under the config folder named after the key, and only then the network. An
 * address is wrapped locally with no request, while a name costs two requests: the profile API
 * gives the player's id and the session server gives the signed textures property. A new result is
 * written to disk and kept in memory, and both stay until clearCache removes them.
 */
package com.norvenex.duckynpc.skin;

import com.norvenex.duckynpc.DuckynpcMod;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Fetches skins by player name from Mojang's profile and session servers, or makes them from an
 * http(s) address, and keeps each in memory and in config/duckynpc/skins/ until cleared.
 */
public class SkinManager {

    private static final Gson GSON = new Gson();
    /**
     * Serves both as the client's connect timeout and as each request's own timeout in getJson.
     */
    private static final Duration TIMEOUT = Duration.ofSeconds(5);

    private final HttpClient http = HttpClient.newBuilder().connectTimeout(TIMEOUT).build();
    /**
     * Both server addresses are read from system properties once, when the manager is built, so
     * changing a property affects only managers created afterwards.
     */
    private final String profileApi = System.getProperty("duckynpc.profileApi", "https://api.mojang.com");
    private final String sessionServer =
            System.getProperty("duckynpc.sessionServer", "https://sessionserver.mojang.com");
    private final Path cacheDir = FMLPaths.CONFIGDIR.get().resolve("duckynpc").resolve("skins");
    /**
     * Keyed by the exact key string, while the file name is sanitized; see cacheFile.
     */
    private final Map<String, SkinData> cache = new HashMap<>();

    /**
     * Returns the skin of a player name or an http(s) address, or null when none can be had.
     */
    public SkinData fetchSkin(String skin) {
        if (skin == null || skin.isEmpty()) {
            DuckynpcMod.LOGGER.warn("No skin name given");
            return null;
        }
        SkinData data = cache.get(skin);
        if (data != null) {
            return data;
        }
        Path file = cacheFile(skin);
        try {
            // Gson fills the fields of a stored SkinData directly, without running its
            // constructor, so a file lacking a signature would give a null signature rather than
            // an empty one.
            if (Files.exists(file)) {
                data = GSON.fromJson(Files.readString(file), SkinData.class);
            } else {
                data = isUrl(skin) ? fromUrl(skin) : fromMojang(skin);
                // Null means the servers gave no skin; nothing is stored, so the next call for
                // this key asks the network again.
                if (data == null) {
                    return null;
                }
                Files.createDirectories(cacheDir);
                Files.writeString(file, GSON.toJson(data));
            }
        } catch (Exception e) {
            DuckynpcMod.LOGGER.warn("Could not fetch skin '{}': {}", skin, e.toString());
            return null;
        }
        cache.put(skin, data);
        return data;
    }

    public boolean hasCachedSkin(String skin) {
        return cache.containsKey(skin) || Files.exists(cacheFile(skin));
    }

    public String getSkinCachePath(String skin) {
        return cacheFile(skin).toString();
    }

    public void clearCache(String skin) {
        cache.remove(skin);
        try {
            Files.deleteIfExists(cacheFile(skin));
        } catch (Exception e) {
            DuckynpcMod.LOGGER.warn("Could not delete skin cache of '{}': {}", skin, e.toString());
        }
    }

    /**
     * Multimap.put adds beside an existing entry, so the old textures are removed first to leave
     * the profile exactly one.
     */
    public void applySkin(GameProfile profile, SkinData data) {
        profile.getProperties().removeAll("textures");
        profile.getProperties().put("textures", new Property("textures", data.getValue(), data.getSignature()));
    }

    private static boolean isUrl(String skin) {
        return skin.startsWith("http://") || skin.startsWith("https://");
    }

    private Path cacheFile(String skin) {
        return cacheDir.resolve(String.valueOf(skin).replaceAll("[^A-Za-z0-9_.-]", "_") + ".json");
    }

    private static SkinData fromUrl(String url) {
        // Builds {"textures":{"SKIN":{"url":...}}} and Base64-encodes its UTF-8 bytes; no request
        // is made and the skin carries no signature.
        String json = GSON.toJson(Map.of("textures", Map.of("SKIN", Map.of("url", url))));
        return new SkinData(Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)), "");
    }

    private SkinData fromMojang(String name) throws Exception {
        JsonObject user = getJson(profileApi + "/users/profiles/minecraft/" + name);
        if (user == null) {
            return null;
        }
        // The id from the first answer picks the profile; unsigned=false asks the session server
        // to include the signature.
        JsonObject profile = getJson(sessionServer + "/session/minecraft/profile/"
                + user.get("id").getAsString() + "?unsigned=false");
        if (profile == null) {
            return null;
        }
        // The first property named textures is used; one without a signature still gives a
        // SkinData, with an empty signature.
        for (JsonElement element : profile.getAsJsonArray("properties")) {
            JsonObject property = element.getAsJsonObject();
            if ("textures".equals(property.get("name").getAsString())) {
                JsonElement signature = property.get("signature");
                return new SkinData(property.get("value").getAsString(),
                        signature != null ? signature.getAsString() : "");
            }
        }
        DuckynpcMod.LOGGER.warn("Profile of '{}' has no textures", name);
        return null;
    }

    private JsonObject getJson(String url) throws Exception {
        HttpRequest request = HttpRequest.newBuilder(URI.create(url)).timeout(TIMEOUT).GET().build();
        HttpResponse<String> response = http.send(request, HttpResponse.BodyHandlers.ofString());
        // Any status but 200 counts as no answer and makes the callers return null.
        if (response.statusCode() != 200) {
            DuckynpcMod.LOGGER.warn("{} answered {}", url, response.statusCode());
            return null;
        }
        return JsonParser.parseString(response.body()).getAsJsonObject();
    }
}
