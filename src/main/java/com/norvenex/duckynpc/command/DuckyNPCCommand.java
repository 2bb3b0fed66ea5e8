/*
 * Registers the /dnpc command tree and implements each subcommand. The subcommands work on NPCData
 * records kept in NPCStorage under a UUID, and on the DuckyNPCEntity instances living in the
 * server's levels. Most handlers parse the UUID text, look up the stored record, change and save
 * it, then find the matching live entity with findNPCById and mirror the change on it. Creation
 * and respawn build entities in the same order: position, rotation, data, skin manager, skin
 * refresh, then adding to the level. The world string stored at creation is what spawnNPCFromData
 * later compares against loaded levels. Handlers return 1 on success and 0 after reporting an
 * error.
 */
package com.norvenex.duckynpc.command;

import com.norvenex.duckynpc.DuckynpcMod;
import com.norvenex.duckynpc.entity.DuckyNPCEntity;
import com.norvenex.duckynpc.skin.SkinData;
import com.norvenex.duckynpc.skin.SkinManager;
import com.norvenex.duckynpc.storage.NPCData;
import com.norvenex.duckynpc.storage.NPCStorage;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.Collection;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Main command for managing DuckyNPCs.
 * Provides full CRUD operations for NPCs with persistence.
 * 
 * Supported syntax:
 * /dnpc new <name> <skinPlayer> <command> [opLevel] [pos]
 * /dnpc edit <id> <property> <value>
 * /dnpc move <id> [pos]
 * /dnpc delete <id>
 * /dnpc disable <id>
 * /dnpc enable <id>
 * /dnpc reload <id>
 * /dnpc respawn [id] - Respawn all or specific NPC from storage
 * /dnpc skin <id> debug - Debug skin info
 * /dnpc list
 */
public class DuckyNPCCommand {

    /**
     * Shared by every handler as the single source of the NPC storage, the skin manager and the
     * entity type used when spawning.
     */
    private final DuckynpcMod mod;

    /**
     * The mod instance must already provide its storage, skin manager and entity type, because
     * handlers call those getters on every command run.
     */
    public DuckyNPCCommand(DuckynpcMod mod) {
        this.mod = mod;
    }

    public void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Optional trailing arguments work by attaching an executes at each level of the chain, so
        // a shorter input stops at an earlier node. The shortest "new" form passes opLevel 0 and a
        // null pos, and createNPC turns the null pos into the player's position. The "command" and
        // "value" arguments use greedyString, so they take the rest of the input, spaces included.
        // This lets a whole pipe-separated command list arrive as one string.
        dispatcher.register(Commands.m_82127_("dnpc")
                .requires(source -> source.m_6761_(2)) // OP level 2+

                // /dnpc new <name> <skinPlayer> <command> [opLevel] [pos]
                .then(Commands.m_82127_("new")
                        .then(Commands.m_82129_("name", StringArgumentType.word())
                                .then(Commands.m_82129_("skinPlayer", StringArgumentType.word())
                                        .then(Commands.m_82129_("command", StringArgumentType.greedyString())
                                                .executes(ctx -> createNPC(ctx,
                                                        StringArgumentType.getString(ctx, "name"),
                                                        StringArgumentType.getString(ctx, "skinPlayer"),
                                                        StringArgumentType.getString(ctx, "command"),
                                                        0,
                                                        null))
                                                .then(Commands.m_82129_("opLevel", IntegerArgumentType.integer(0, 4))
                                                        .executes(ctx -> createNPC(ctx,
                                                                StringArgumentType.getString(ctx, "name"),
                                                                StringArgumentType.getString(ctx, "skinPlayer"),
                                                                StringArgumentType.getString(ctx, "command"),
                                                                IntegerArgumentType.getInteger(ctx, "opLevel"),
                                                                null))
                                                        .then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                                                                .executes(ctx -> createNPC(ctx,
                                                                        StringArgumentType.getString(ctx, "name"),
                                                                        StringArgumentType.getString(ctx, "skinPlayer"),
                                                                        StringArgumentType.getString(ctx, "command"),
                                                                        IntegerArgumentType.getInteger(ctx, "opLevel"),
                                                                        Vec3Argument.m_120844_(ctx, "pos")))))))))

                // /dnpc edit <id> <property> <value>
                .then(Commands.m_82127_("edit")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                .then(Commands.m_82129_("property", StringArgumentType.word())
                                        .then(Commands.m_82129_("value", StringArgumentType.greedyString())
                                                .executes(ctx -> editNPC(ctx,
                                                        StringArgumentType.getString(ctx, "id"),
                                                        StringArgumentType.getString(ctx, "property"),
                                                        StringArgumentType.getString(ctx, "value")))))))

                // /dnpc move <id> [pos]
                .then(Commands.m_82127_("move")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                .executes(ctx -> moveNPC(ctx,
                                        StringArgumentType.getString(ctx, "id"), null))
                                .then(Commands.m_82129_("pos", Vec3Argument.m_120841_())
                                        .executes(ctx -> moveNPC(ctx,
                                                StringArgumentType.getString(ctx, "id"),
                                                Vec3Argument.m_120844_(ctx, "pos"))))))

                // /dnpc delete <id>
                .then(Commands.m_82127_("delete")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                .executes(ctx -> deleteNPC(ctx,
                                        StringArgumentType.getString(ctx, "id")))))

                // /dnpc disable <id>
                .then(Commands.m_82127_("disable")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                .executes(ctx -> toggleNPC(ctx,
                                        StringArgumentType.getString(ctx, "id"), false))))

                // /dnpc enable <id>
                .then(Commands.m_82127_("enable")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                .executes(ctx -> toggleNPC(ctx,
                                        StringArgumentType.getString(ctx, "id"), true))))

                // /dnpc reload <id> - Re-fetch and apply skin
                .then(Commands.m_82127_("reload")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                .executes(ctx -> reloadSkin(ctx,
                                        StringArgumentType.getString(ctx, "id")))))

                // /dnpc respawn [id] - Respawn all or specific NPC from storage
                .then(Commands.m_82127_("respawn")
                        .executes(ctx -> respawnAllNPCs(ctx))
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                .executes(ctx -> respawnNPC(ctx,
                                        StringArgumentType.getString(ctx, "id")))))

                // /dnpc skin <id> debug
                .then(Commands.m_82127_("skin")
                        .then(Commands.m_82129_("id", StringArgumentType.word())
                                .then(Commands.m_82127_("debug")
                                        .executes(ctx -> skinDebug(ctx,
                                                StringArgumentType.getString(ctx, "id"))))))

                // /dnpc list
                .then(Commands.m_82127_("list")
                        .executes(this::listNPCs)));
    }

    // ================== IMPLEMENTATION METHODS ==================

    private int createNPC(CommandContext<CommandSourceStack> ctx, String name, String skinPlayer, String command,
            int opLevel, Vec3 pos) {
        // The player is needed for more than the position: rotation and world are always copied
        // from the player, even when a pos argument is given.
        if (!(ctx.getSource().m_81373_() instanceof ServerPlayer player)) {
            ctx.getSource().m_81352_(Component.m_237113_("§cMust be used by a player"));
            return 0;
        }

        // This random UUID is the only key the other subcommands accept. Users must type it in
        // full, as shown in the creation message or in /dnpc list.
        UUID id = UUID.randomUUID();
        // A null pos comes from the shorter command forms and falls back to the player's current
        // position.
        Vec3 spawnPos = pos != null ? pos : player.m_20182_();

        // Create NPC data
        NPCData data = new NPCData(id, name);
        data.setSkinPlayerName(skinPlayer);
        // Uses the same delimiter as the "command" case in editNPC, so created and edited NPCs
        // split their command lists alike.
        data.setCommandsFromString(command, "\\|"); // Split by pipe
        data.setOpLevel(opLevel);
        data.setX(spawnPos.f_82479_);
        data.setY(spawnPos.f_82480_);
        data.setZ(spawnPos.f_82481_);
        data.setYaw(player.m_146908_());
        data.setPitch(player.m_146909_());
        // The level's key is stored as a string. spawnNPCFromData must see exactly this text to
        // find the level again; if the text matches no loaded level, the NPC cannot be respawned.
        data.setWorld(player.m_9236_().m_46472_().m_135782_().toString());

        // Save to storage
        NPCStorage storage = mod.getNpcStorage();
        // The record is stored before the entity exists, so even if spawning went wrong, /dnpc
        // respawn could still rebuild it from storage.
        storage.addNPC(data);

        // Spawn the entity
        ServerLevel level = (ServerLevel) player.m_9236_();
        // The data is set before refreshSkin and before the level add, so the entity already knows
        // its skin player when it first appears. spawnNPCFromData repeats this exact order.
        DuckyNPCEntity npc = new DuckyNPCEntity(mod.getNPCEntityType(), level);
        npc.m_6034_(spawnPos.f_82479_, spawnPos.f_82480_, spawnPos.f_82481_);
        npc.m_146922_(player.m_146908_());
        npc.m_146926_(player.m_146909_());
        npc.setNPCData(data);
        npc.setSkinManager(mod.getSkinManager());
        npc.refreshSkin(); // Apply skin after setting data
        level.m_7967_(npc);

        // The count reports how many commands the pipe split produced. For example, "say hi|say
        // bye" gives 2.
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "§aNPC '§e" + name + "§a' created with ID: §e" + id + "§a (" + data.getCommands().size()
                        + " commands)"),
                true);
        return 1;
    }

    /**
     * Resolves the UUID, applies one property change to the stored record, saves, then mirrors the
     * change on the live entity if one is loaded. Property names are matched case-insensitively,
     * so "OpLevel" and "oplevel" take the same branch.
     */
    private int editNPC(CommandContext<CommandSourceStack> ctx, String idStr, String property, String value) {
        UUID id;
        try {
            id = UUID.fromString(idStr);
        } catch (IllegalArgumentException e) {
            ctx.getSource().m_81352_(Component.m_237113_("§cInvalid NPC ID: " + idStr));
            return 0;
        }

        NPCStorage storage = mod.getNpcStorage();
        NPCData data = storage.getNPC(id);
        if (data == null) {
            ctx.getSource().m_81352_(Component.m_237113_("§cNPC not found: " + idStr));
            return 0;
        }

        switch (property.toLowerCase()) {
            case "name":
                data.setName(value);
                break;
            case "command":
                data.setCommandsFromString(value, "\\|");
                break;
            case "skin":
                data.setSkinPlayerName(value);
                // The new skin name is saved before the fetch. If the fetch then fails, the method
                // returns 0 with the new name already persisted, and the live entity keeps its old
                // data and skin.
                storage.save();
                // Fetch new skin
                SkinData skinData = mod.getSkinManager().fetchSkin(value);
                if (skinData == null) {
                    ctx.getSource()
                            .m_81352_(Component.m_237113_("§cCould not fetch skin for: " + value));
                    return 0;
                }
                break;
            case "oplevel":
                try {
                    // The text is parsed as given, so "3" sets level 3, while "three" reaches the
                    // error branch and nothing is saved.
                    data.setOpLevel(Integer.parseInt(value));
                } catch (NumberFormatException e) {
                    ctx.getSource().m_81352_(Component.m_237113_("§cInvalid op level: " + value));
                    return 0;
                }
                break;
            default:
                ctx.getSource().m_81352_(Component.m_237113_("§cUnknown property: " + property));
                return 0;
        }

        // This save covers the name, command and oplevel branches. The skin branch reaches it too,
        // saving a second time.
        storage.save();
        ctx.getSource().m_288197_(() -> Component.m_237113_("§aUpdated '" + property + "' for NPC §e" + data.getName()),
                true);

        // Update live entity if exists
        DuckyNPCEntity npc = findNPCById(ctx, id);
        // The entity gets the same NPCData object again. Only the skin property also triggers
        // refreshSkin, because the other properties do not change appearance.
        if (npc != null) {
            npc.setNPCData(data);
            if (property.equalsIgnoreCase("skin")) {
                npc.refreshSkin();
            }
        }

        return 1;
    }

    /**
     * Changes only x, y and z. The stored world and rotation stay as they were, even if the player
     * is now in another level.
     */
    private int moveNPC(CommandContext<CommandSourceStack> ctx, String idStr, Vec3 pos) {
        UUID id;
        try {
            id = UUID.fromString(idStr);
        } catch (IllegalArgumentException e) {
            ctx.getSource().m_81352_(Component.m_237113_("§cInvalid NPC ID: " + idStr));
            return 0;
        }

        // The player check runs after the ID parse but before the lookup. A console source is
        // rejected even when it supplies an explicit position.
        if (!(ctx.getSource().m_81373_() instanceof ServerPlayer player)) {
            ctx.getSource().m_81352_(Component.m_237113_("§cMust be used by a player"));
            return 0;
        }

        NPCStorage storage = mod.getNpcStorage();
        NPCData data = storage.getNPC(id);
        if (data == null) {
            ctx.getSource().m_81352_(Component.m_237113_("§cNPC not found: " + idStr));
            return 0;
        }

        Vec3 newPos = pos != null ? pos : player.m_20182_();
        data.setX(newPos.f_82479_);
        data.setY(newPos.f_82480_);
        data.setZ(newPos.f_82481_);
        storage.save();

        // Update live entity
        DuckyNPCEntity npc = findNPCById(ctx, id);
        if (npc != null) {
            // The live entity is repositioned inside whatever level it currently occupies, which
            // is found by scanning every loaded level.
            npc.m_6034_(newPos.f_82479_, newPos.f_82480_, newPos.f_82481_);
        }

        // Coordinates are shown with one decimal, so x = 100.04 prints as "100.0".
        ctx.getSource().m_288197_(() -> Component.m_237113_(
                "§aMoved NPC §e" + data.getName() + "§a to " + String.format("%.1f, %.1f, %.1f", newPos.f_82479_,
                        newPos.f_82480_, newPos.f_82481_)),
                true);
        return 1;
    }

    /**
     * The record is read before removal so its name can still appear in the confirmation message.
     * The live entity is discarded first, and then the storage entry is removed.
     */
    private int deleteNPC(CommandContext<CommandSourceStack> ctx, String idStr) {
        UUID id;
        try {
            id = UUID.fromString(idStr);
        } catch (IllegalArgumentException e) {
            ctx.getSource().m_81352_(Component.m_237113_("§cInvalid NPC ID: " + idStr));
            return 0;
        }

        NPCStorage storage = mod.getNpcStorage();
        NPCData data = storage.getNPC(id);
        if (data == null) {
            ctx.getSource().m_81352_(Component.m_237113_("§cNPC not found: " + idStr));
            return 0;
        }

        // Remove live entity
        DuckyNPCEntity npc = findNPCById(ctx, id);
        if (npc != null) {
            npc.m_142687_(Entity.RemovalReason.DISCARDED);
        }

        // Remove from storage
        storage.removeNPC(id);

        ctx.getSource().m_288197_(() -> Component.m_237113_("§aDeleted NPC §e" + data.getName()), true);
        return 1;
    }

    /**
     * Shared by enable and disable. The flag is saved to storage, so it survives a restart, and
     * the live entity gets the inverse of enabled through its own setter.
     */
    private int toggleNPC(CommandContext<CommandSourceStack> ctx, String idStr, boolean enabled) {
        UUID id;
        try {
            id = UUID.fromString(idStr);
        } catch (IllegalArgumentException e) {
            ctx.getSource().m_81352_(Component.m_237113_("§cInvalid NPC ID: " + idStr));
            return 0;
        }

        NPCStorage storage = mod.getNpcStorage();
        NPCData data = storage.getNPC(id);
        if (data == null) {
            ctx.getSource().m_81352_(Component.m_237113_("§cNPC not found: " + idStr));
            return 0;
        }

        data.setEnabled(enabled);
        storage.save();

        // Update live entity
        DuckyNPCEntity npc = findNPCById(ctx, id);
        if (npc != null) {
            npc.m_6842_(!enabled);
        }

        ctx.getSource().m_288197_(
                () -> Component.m_237113_("§aNPC §e" + data.getName() + "§a " + (enabled ? "enabled" : "disabled")),
                true);
        return 1;
    }

    /**
     * Leaves the stored record untouched and does not save. It only re-fetches the skin for the
     * stored player name and re-applies it to the live entity.
     */
    private int reloadSkin(CommandContext<CommandSourceStack> ctx, String idStr) {
        UUID id;
        try {
            id = UUID.fromString(idStr);
        } catch (IllegalArgumentException e) {
            ctx.getSource().m_81352_(Component.m_237113_("§cInvalid NPC ID: " + idStr));
            return 0;
        }

        NPCStorage storage = mod.getNpcStorage();
        NPCData data = storage.getNPC(id);
        if (data == null) {
            ctx.getSource().m_81352_(Component.m_237113_("§cNPC not found: " + idStr));
            return 0;
        }

        SkinManager skinManager = mod.getSkinManager();
        // clearCache runs before fetchSkin, so the fetch happens after any cached entry for this
        // name has been dropped.
        skinManager.clearCache(data.getSkinPlayerName());
        SkinData skinData = skinManager.fetchSkin(data.getSkinPlayerName());

        if (skinData == null) {
            ctx.getSource()
                    .m_81352_(Component.m_237113_("§cCould not fetch skin for " + data.getSkinPlayerName()));
            return 0;
        }

        // Update live entity
        DuckyNPCEntity npc = findNPCById(ctx, id);
        if (npc != null) {
            // refreshSkin goes through the skin manager the entity was given, which is the same
            // manager that just did the fetch.
            npc.refreshSkin();
        }

        ctx.getSource().m_288197_(
                () -> Component.m_237113_("§aSkin reloaded for NPC §e" + data.getName()), true);
        return 1;
    }

    /**
     * Read-only report, sent only to the caller (the false flag). Apart from whatever fetchSkin
     * does inside the skin manager, nothing is changed. It reports success even when no skin data
     * is found.
     */
    private int skinDebug(CommandContext<CommandSourceStack> ctx, String idStr) {
        UUID id;
        try {
            id = UUID.fromString(idStr);
        } catch (IllegalArgumentException e) {
            ctx.getSource().m_81352_(Component.m_237113_("§cInvalid NPC ID: " + idStr));
            return 0;
        }

        NPCStorage storage = mod.getNpcStorage();
        NPCData data = storage.getNPC(id);
        if (data == null) {
            ctx.getSource().m_81352_(Component.m_237113_("§cNPC not found: " + idStr));
            return 0;
        }

        SkinManager skinManager = mod.getSkinManager();
        String skinName = data.getSkinPlayerName();

        // URL detection is only a prefix test. A null skin name counts as a player name and prints
        // as "null".
        boolean isUrl = skinName != null && (skinName.startsWith("http://") || skinName.startsWith("https://"));
        // The cache state and path are read before fetchSkin, so "Cached" shows the state as it
        // was before this command's own fetch.
        boolean cached = skinManager.hasCachedSkin(skinName);
        String cachePath = skinManager.getSkinCachePath(skinName);
        SkinData skinData = skinManager.fetchSkin(skinName);

        ctx.getSource().m_288197_(
                () -> Component.m_237113_("§6=== Skin Debug for NPC: §e" + data.getName() + " §6==="), false);
        ctx.getSource().m_288197_(
                () -> Component.m_237113_("§7NPC ID: §f" + data.getId()), false);
        ctx.getSource().m_288197_(
                () -> Component.m_237113_("§7Skin: §f" + (isUrl ? "URL" : "Player") + " §7→ §f" + skinName),
                false);
        ctx.getSource().m_288197_(
                () -> Component.m_237113_("§7Cached: " + (cached ? "§aYes" : "§cNo")), false);
        ctx.getSource().m_288197_(
                () -> Component.m_237113_("§7Cache file: §f" + cachePath), false);

        if (skinData != null) {
            // Long strings are cut to 40 characters. A 300-character value shows its first 40
            // characters plus "...", while the length line still reports 300.
            String valuePreview = skinData.getValue().length() > 40
                    ? skinData.getValue().substring(0, 40) + "..."
                    : skinData.getValue();
            // An empty signature prints "(none)" instead of a blank. The signature must not be
            // null here, because isEmpty is called on it directly.
            String sigPreview = skinData.getSignature().isEmpty()
                    ? "§7(none)"
                    : skinData.getSignature().length() > 40
                            ? skinData.getSignature().substring(0, 40) + "..."
                            : skinData.getSignature();

            ctx.getSource().m_288197_(
                    () -> Component.m_237113_("§7Value: §f" + valuePreview), false);
            ctx.getSource().m_288197_(
                    () -> Component.m_237113_("§7Signature: §f" + sigPreview), false);
            ctx.getSource().m_288197_(
                    () -> Component.m_237113_("§7Value length: §f" + skinData.getValue().length()), false);
            ctx.getSource().m_288197_(
                    () -> Component.m_237113_("§aSkin data is available and applied"), false);
        } else {
            ctx.getSource().m_288197_(
                    () -> Component.m_237113_("§cNo skin data available"), false);
            // The reload command parses a full UUID, so suggest the complete ID
            ctx.getSource().m_288197_(
                    () -> Component.m_237113_(
                            "§eTry /dnpc reload " + data.getId().toString() + " to re-fetch"),
                    false);
        }
        return 1;
    }

    /**
     * An empty storage still counts as success and returns 1. Each record prints as one line with
     * its full UUID, so the ID can be copied into the other subcommands.
     */
    private int listNPCs(CommandContext<CommandSourceStack> ctx) {
        NPCStorage storage = mod.getNpcStorage();
        Collection<NPCData> allNpcs = storage.getAllNPCs();

        if (allNpcs.isEmpty()) {
            ctx.getSource().m_288197_(() -> Component.m_237113_("§eNo NPCs found"), false);
            return 1;
        }

        ctx.getSource().m_288197_(() -> Component.m_237113_("§6=== NPC List ==="), false);

        // The lambda can capture npc because each pass of an enhanced for loop declares a fresh,
        // effectively final variable.
        for (NPCData npc : allNpcs) {
            ctx.getSource().m_288197_(
                    () -> Component.m_237113_(
                            "§e" + npc.getId() + "§r" +
                                    " | Name: §f" + npc.getName() + "§r" +
                                    " | Pos: §7" + String.format("%.1f, %.1f, %.1f", npc.getX(), npc.getY(), npc.getZ())
                                    +
                                    "§r | World: §7" + (npc.getWorld() != null ? npc.getWorld() : "unknown") + "§r" +
                                    " | " + (npc.isEnabled() ? "§aEnabled" : "§cDisabled")),
                    false);
        }

        return 1;
    }

    /**
     * Spawns one stored NPC only if no live entity with its ID is loaded anywhere. This keeps
     * repeated calls from creating duplicates.
     */
    private int respawnNPC(CommandContext<CommandSourceStack> ctx, String idStr) {
        UUID id;
        try {
            id = UUID.fromString(idStr);
        } catch (IllegalArgumentException e) {
            ctx.getSource().m_81352_(Component.m_237113_("§cInvalid NPC ID: " + idStr));
            return 0;
        }

        NPCStorage storage = mod.getNpcStorage();
        NPCData data = storage.getNPC(id);
        if (data == null) {
            ctx.getSource().m_81352_(Component.m_237113_("§cNPC not found: " + idStr));
            return 0;
        }

        // Check if NPC already exists in world
        DuckyNPCEntity existing = findNPCById(ctx, id);
        // An already alive NPC counts as success (1), not an error.
        if (existing != null) {
            ctx.getSource()
                    .m_288197_(() -> Component.m_237113_("§eNPC §f" + data.getName() + "§e is already alive"), false);
            return 1;
        }

        // Spawn from data
        if (!spawnNPCFromData(ctx, data)) {
            // A false result also comes from a missing server, but the message only mentions the
            // world, since that is the usual cause.
            ctx.getSource().m_81352_(Component.m_237113_("§cNo loaded world matches NPC world: " + data.getWorld()));
            return 0;
        }
        ctx.getSource().m_288197_(() -> Component.m_237113_("§aRespawned NPC §e" + data.getName()), true);
        return 1;
    }

    /**
     * Each stored NPC costs one full scan of every loaded entity, so the work grows with stored
     * NPCs times loaded entities.
     */
    private int respawnAllNPCs(CommandContext<CommandSourceStack> ctx) {
        NPCStorage storage = mod.getNpcStorage();
        Collection<NPCData> allNpcs = storage.getAllNPCs();

        int count = 0;
        // The count includes only NPCs that were not found alive and were spawned into a level.
        for (NPCData data : allNpcs) {
            DuckyNPCEntity existing = findNPCById(ctx, data.getId());
            // Short-circuiting means spawnNPCFromData runs only for NPCs that were not found
            // alive.
            if (existing == null && spawnNPCFromData(ctx, data)) {
                count++;
            }
        }

        // Copied into a final local because the message lambda cannot capture count, which keeps
        // changing in the loop.
        int finalCount = count;
        ctx.getSource().m_288197_(() -> Component.m_237113_("§aRespawned " + finalCount + " NPCs"), true);
        // Returns 1 even when nothing was respawned. For example, 5 stored NPCs that are all alive
        // print "Respawned 0 NPCs".
        return 1;
    }

    /**
     * Rebuilds an entity from stored data in the same order createNPC uses: position, rotation,
     * data, skin manager, skin, and then adding it to the level. Returns false when nothing was
     * spawned.
     */
    private boolean spawnNPCFromData(CommandContext<CommandSourceStack> ctx, NPCData data) {
        // The server is taken from the command source, so this works for console sources as well
        // as players.
        MinecraftServer server = ctx.getSource().m_81377_();
        // With no server, nothing is spawned.
        if (server == null)
            return false;

        for (ServerLevel level : server.m_129785_()) {
            // Uses the first level whose key string equals the stored world exactly. A null stored
            // world equals no level, so such an NPC is never spawned.
            if (level.m_46472_().m_135782_().toString().equals(data.getWorld())) {
                DuckyNPCEntity npc = new DuckyNPCEntity(mod.getNPCEntityType(), level);
                npc.m_6034_(data.getX(), data.getY(), data.getZ());
                npc.m_146922_(data.getYaw());
                npc.m_146926_(data.getPitch());
                npc.setNPCData(data);
                npc.setSkinManager(mod.getSkinManager());
                npc.refreshSkin();
                level.m_7967_(npc);
                return true;
            }
        }
        return false;
    }

    /**
     * Linear scan over every entity in every loaded level, returning the first DuckyNPCEntity
     * whose data carries the ID. It returns null when there is no server or no match.
     */
    private DuckyNPCEntity findNPCById(CommandContext<CommandSourceStack> ctx, UUID id) {
        MinecraftServer server = ctx.getSource().m_81377_();
        if (server == null)
            return null;

        for (ServerLevel level : server.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                if (entity instanceof DuckyNPCEntity npc) {
                    // Entities without data are skipped, which keeps getId from being called on a
                    // null record.
                    if (npc.getNPCData() != null && npc.getNPCData().getId().equals(id)) {
                        return npc;
                    }
                }
            }
        }
        return null;
    }
}
