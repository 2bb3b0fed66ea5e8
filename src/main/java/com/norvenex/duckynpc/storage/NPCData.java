/*
 * Holds one NPC's stored state in mutable fields and turns it into a flat map and back for
 * storage. serialize writes every field under a fixed key in a fixed order. deserialize reads the
 * same keys, taking numbers through Number so that any numeric type the reader produced is
 * accepted. It keeps the default of a number or of the enabled flag when that key is missing.
 */
package com.norvenex.duckynpc.storage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * One stored NPC: its name, skin, commands, op level, place and enabled flag.
 */
public class NPCData {

    private final UUID id;
    private String name;
    private String skinPlayerName;
    private List<String> commands = new ArrayList<>();
    private int opLevel;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private String world;
    private boolean enabled = true;

    public NPCData(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSkinPlayerName() {
        return skinPlayerName;
    }

    public void setSkinPlayerName(String skinPlayerName) {
        this.skinPlayerName = skinPlayerName;
    }

    /**
     * Returns the live list, which serialize also puts into its map as is, so changes made through
     * it reach both.
     */
    public List<String> getCommands() {
        return commands;
    }

    /**
     * Splits the text at each match of the separator, a regular expression, and trims each part.
     */
    public void setCommandsFromString(String text, String separator) {
        // A new list replaces the old one, so a list taken earlier from getCommands keeps the old
        // commands. Example: "say hi | say bye" with "\\|" gives [say hi, say bye]. With an
        // unescaped "|", the empty alternation matches everywhere and splits between every
        // character. String.split drops trailing empty parts.
        commands = new ArrayList<>();
        for (String part : text.split(separator)) {
            commands.add(part.trim());
        }
    }

    public int getOpLevel() {
        return opLevel;
    }

    public void setOpLevel(int opLevel) {
        this.opLevel = opLevel;
    }

    public double getX() {
        return x;
    }

    public void setX(double x) {
        this.x = x;
    }

    public double getY() {
        return y;
    }

    public void setY(double y) {
        this.y = y;
    }

    public double getZ() {
        return z;
    }

    public void setZ(double z) {
        this.z = z;
    }

    public float getYaw() {
        return yaw;
    }

    public void setYaw(float yaw) {
        this.yaw = yaw;
    }

    public float getPitch() {
        return pitch;
    }

    public void setPitch(float pitch) {
        this.pitch = pitch;
    }

    public String getWorld() {
        return world;
    }

    public void setWorld(String world) {
        this.world = world;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", id.toString());
        map.put("name", name);
        map.put("skinPlayerName", skinPlayerName);
        map.put("commands", commands);
        map.put("opLevel", opLevel);
        map.put("x", x);
        map.put("y", y);
        map.put("z", z);
        map.put("yaw", yaw);
        map.put("pitch", pitch);
        map.put("world", world);
        map.put("enabled", enabled);
        return map;
    }

    /**
     * Reads a map as NPCStorage gives it: numbers as Number objects, and a missing key keeps its
     * default.
     */
    @SuppressWarnings("unchecked")
    public static NPCData deserialize(Map<String, Object> map) {
        // id must be a String holding a UUID; a missing id makes UUID.fromString throw.
        NPCData data = new NPCData(UUID.fromString((String) map.get("id")), (String) map.get("name"));
        data.skinPlayerName = (String) map.get("skinPlayerName");
        // Any List is copied without checking its elements; when the key is missing or not a List,
        // the empty default stays.
        if (map.get("commands") instanceof List<?> list) {
            data.commands = new ArrayList<>((List<String>) list);
        }
        // intValue truncates, so a stored 2.9 would give op level 2; a key present with a null
        // value is not replaced by the default and fails on unboxing.
        data.opLevel = ((Number) map.getOrDefault("opLevel", 0)).intValue();
        data.x = ((Number) map.getOrDefault("x", 0)).doubleValue();
        data.y = ((Number) map.getOrDefault("y", 0)).doubleValue();
        data.z = ((Number) map.getOrDefault("z", 0)).doubleValue();
        data.yaw = ((Number) map.getOrDefault("yaw", 0)).floatValue();
        data.pitch = ((Number) map.getOrDefault("pitch", 0)).floatValue();
        data.world = (String) map.get("world");
        data.enabled = (Boolean) map.getOrDefault("enabled", true);
        return data;
    }
}
