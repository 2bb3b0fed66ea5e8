/*
 * Keeps NPC records in memory keyed by UUID and mirrors them as a pretty-printed JSON array to
 * duckynpc/npcs.json under the Forge config directory. The constructor loads the file, and each
 * addNPC or removeNPC rewrites the whole file. Loading turns each JSON object into a plain map
 * through jsonToMap and passes it to NPCData.deserialize.
 */
package com.norvenex.duckynpc.storage;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.fml.loading.FMLPaths;

public class NPCStorage {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    
    private final Path npcFile;
    /**
     * Iteration order here, and so the order written to the file, does not follow insertion;
     * adding an existing id replaces the earlier record.
     */
    private final Map<UUID, NPCData> npcs = new ConcurrentHashMap<>();

    public NPCStorage() {
        Path configDir = FMLPaths.CONFIGDIR.get().resolve("duckynpc");
        this.npcFile = configDir.resolve("npcs.json");
        load();
    }

    public void addNPC(NPCData data) {
        npcs.put(data.getId(), data);
        save();
    }

    public void removeNPC(UUID id) {
        npcs.remove(id);
        save();
    }

    public NPCData getNPC(UUID id) {
        return npcs.get(id);
    }

    public Collection<NPCData> getAllNPCs() {
        // Returns the map's live values view, so later adds and removes show through it.
        return npcs.values();
    }

    /**
     * Builds a new list on each call; world must be non-null, and NPCs whose world is null never
     * match.
     */
    public Collection<NPCData> getNPCsForWorld(String world) {
        List<NPCData> result = new ArrayList<>();
        for (NPCData npc : npcs.values()) {
            if (world.equals(npc.getWorld())) {
                result.add(npc);
            }
        }
        return result;
    }

    public boolean hasNPC(UUID id) {
        return npcs.containsKey(id);
    }

    public void save() {
        try {
            Files.createDirectories(npcFile.getParent());
            
            List<Map<String, Object>> list = new ArrayList<>();
            for (NPCData npc : npcs.values()) {
                list.add(npc.serialize());
            }

            // Overwrites the file in full; on IOException only the stack trace is printed and the
            // map is left unchanged.
            Files.writeString(npcFile, GSON.toJson(list));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void load() {
        // Clearing first means a missing file leaves the store empty; if an id repeats in the
        // file, the later entry wins.
        npcs.clear();

        if (!Files.exists(npcFile)) return;

        try {
            String content = Files.readString(npcFile);
            // Only IOException is caught, so content that is not a JSON array of objects makes
            // these Gson calls throw out of load.
            JsonArray arr = JsonParser.parseString(content).getAsJsonArray();
            
            for (JsonElement el : arr) {
                Map<String, Object> map = jsonToMap(el.getAsJsonObject());
                NPCData npc = NPCData.deserialize(map);
                npcs.put(npc.getId(), npc);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Map<String, Object> jsonToMap(JsonObject obj) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String key : obj.keySet()) {
            JsonElement el = obj.get(key);
            // JSON null values match no branch, so their keys are absent from the map.
            if (el.isJsonPrimitive()) {
                JsonPrimitive p = el.getAsJsonPrimitive();
                if (p.isString()) {
                    map.put(key, p.getAsString());
                } else if (p.isNumber()) {
                    map.put(key, p.getAsNumber());
                } else if (p.isBoolean()) {
                    map.put(key, p.getAsBoolean());
                }
            } else if (el.isJsonArray()) {
                List<Object> list = new ArrayList<>();
                for (JsonElement arrEl : el.getAsJsonArray()) {
                    if (arrEl.isJsonPrimitive()) {
                        // Array items are kept only if primitive, and always as strings: [1, true,
                        // "a"] becomes ["1", "true", "a"], and nested arrays or objects are
                        // dropped.
                        list.add(arrEl.getAsString());
                    }
                }
                map.put(key, list);
            } else if (el.isJsonObject()) {
                map.put(key, jsonToMap(el.getAsJsonObject()));
            }
        }
        return map;
    }
}
