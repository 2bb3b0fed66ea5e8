/*
 * Plays the mod end to end through ConsoleHost: each test feeds lines to the host, reads back what
 * it wrote to chat, and checks the mod's NPC storage and the entities in the server's overworld.
 * Lines starting with / are chat commands; others, such as use, attack, render, rejoin, op N and
 * tp x y z, act for the host's player. Each test gets a new host over a new temporary game folder.
 * The names given to the host are the players whose skins can be fetched, so Nobody never has one.
 */
package com.norvenex.duckynpc;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.norvenex.duckynpc.entity.DuckyNPCEntity;
import com.norvenex.duckynpc.storage.NPCData;

import host.ConsoleHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The jobs of the mod, each played through the console host as a user plays it. */
class JobsTest {

    /**
     * play resets this buffer first, so each call returns only the chat its own lines caused.
     */
    private final ByteArrayOutputStream chat = new ByteArrayOutputStream();
    private Path gameDir;
    private ConsoleHost host;

    @BeforeEach
    void start() throws Exception {
        // A fresh folder per test keeps stored NPCs and cached skins from leaking between tests;
        // only the restart test reuses it, on purpose.
        gameDir = Files.createTempDirectory(Files.createDirectories(Path.of("target", "games")), "game");
        host = new ConsoleHost(gameDir, new PrintStream(chat, true), List.of("Notch", "jeb_"));
    }

    @AfterEach
    void stop() {
        // Also runs in tests that stopped the host themselves, so stop is then called twice.
        host.stop();
    }

    private String play(String... lines) {
        chat.reset();
        for (String line : lines) {
            host.handle(line);
        }
        return chat.toString();
    }

    /** Runs /dnpc new and returns the id it tells. */
    private String create(String name, String skin, String commands) {
        // Takes the id between the §e and §a colour codes of the reply; the test fails here if the
        // reply shows none.
        Matcher id = Pattern.compile("ID: §e(\\S+)§a").matcher(play("/dnpc new " + name + " " + skin + " " + commands));
        assertTrue(id.find());
        return id.group(1);
    }

    private NPCData stored(String id) {
        return DuckynpcMod.getInstance().getNpcStorage().getNPC(UUID.fromString(id));
    }

    private DuckyNPCEntity entity(String id) {
        // Every overworld entity is cast to DuckyNPCEntity, so this holds only while the overworld
        // contains NPCs alone; it gives null when no NPC has the id.
        return host.server.overworld().entities.stream().map(DuckyNPCEntity.class::cast)
                .filter(npc -> npc.getNPCData() != null && npc.getNPCData().getId().toString().equals(id))
                .findFirst().orElse(null);
    }

    @Test
    void loadsAsForgeLoadsIt() {
        assertNotNull(ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation("duckynpc:npc")).getAttributes());
        assertTrue(play("/dnpc list").contains("No NPCs found"));
    }

    @Test
    void newStoresSpawnsAndSkinsAnNpc() {
        String id = create("Bob", "Notch", "say hi | say bye");
        NPCData data = stored(id);
        assertEquals(List.of("say hi", "say bye"), data.getCommands());
        assertEquals("Notch", data.getSkinPlayerName());
        assertEquals("minecraft:overworld", data.getWorld());
        assertEquals(64, entity(id).m_20182_().f_82480_);
        assertTrue(entity(id).getGameProfile().getProperties().containsKey("textures"));
    }

    @Test
    void editChangesEachPropertyAndRefusesBadInput() {
        String id = create("Bob", "Notch", "say hi");
        // OpLevel here and oplevel later both reach the op level, so property names are matched
        // without regard to case.
        play("/dnpc edit " + id + " name Robert", "/dnpc edit " + id + " command a | b",
                "/dnpc edit " + id + " OpLevel 3", "/dnpc edit " + id + " skin jeb_");
        NPCData data = stored(id);
        assertEquals(List.of("Robert", List.of("a", "b"), 3, "jeb_"),
                List.of(data.getName(), data.getCommands(), data.getOpLevel(), data.getSkinPlayerName()));
        // render shows the new skin, so the edit reaches the live entity, not only the stored
        // data.
        assertEquals("Robert: minecraft:skins/jeb_", play("render").trim());

        // Five bad inputs in one go: a malformed id, an unknown UUID, an unknown property, a
        // non-numeric level and a name without a skin.
        String errors = play("/dnpc edit nope name x", "/dnpc edit " + UUID.randomUUID() + " name x",
                "/dnpc edit " + id + " color red", "/dnpc edit " + id + " oplevel high", "/dnpc edit " + id + " skin Nobody");
        for (String error : List.of("Invalid NPC ID: nope", "NPC not found", "Unknown property: color",
                "Invalid op level: high", "Could not fetch skin for: Nobody")) {
            assertTrue(errors.contains(error), error);
        }
    }

    @Test
    void moveTakesCoordinatesOrThePlayersPlace() {
        String id = create("Bob", "Notch", "say hi");
        play("/dnpc move " + id + " 5 70 -3");
        assertPosition(id, 5, 70, -3);
        // After tp, move without coordinates puts the NPC where the player stands.
        play("tp 1 2 3", "/dnpc move " + id);
        assertPosition(id, 1, 2, 3);
    }

    private void assertPosition(String id, double x, double y, double z) {
        NPCData data = stored(id);
        Vec3 at = entity(id).m_20182_();
        // Stored and live coordinates must match the target exactly, so move has to update both.
        assertArrayEquals(new double[] {x, y, z, x, y, z},
                new double[] {data.getX(), data.getY(), data.getZ(), at.f_82479_, at.f_82480_, at.f_82481_});
    }

    @Test
    void deleteRemovesTheNpcAndItsEntity() {
        String id = create("Bob", "Notch", "say hi");
        assertTrue(play("/dnpc delete " + id).contains("Deleted NPC"));
        assertNull(stored(id));
        // The NPC was the only entity, so an empty overworld shows its entity was removed too.
        assertTrue(host.server.overworld().entities.isEmpty());
    }

    @Test
    void aDisabledNpcDoesNothingUntilEnabled() {
        String id = create("Bob", "Notch", "dnpc list");
        play("/dnpc disable " + id);
        assertTrue(entity(id).isInvisible());
        // While disabled, neither use nor attack writes anything to chat.
        assertEquals("", play("use", "attack"));
        play("/dnpc enable " + id);
        assertFalse(entity(id).isInvisible());
        assertTrue(play("use").contains("NPC List"));
    }

    @Test
    void reloadFetchesTheSkinPastTheCache() {
        String id = create("Bob", "Notch", "say hi");
        assertTrue(play("/dnpc reload " + id).contains("Skin reloaded"));
        // Without the Mojang stand-in, only a cached copy could still answer.
        host.stop();
        // Notch.json is still on disk from the first fetch, so this failure shows reload looks
        // past both cache layers.
        assertTrue(play("/dnpc reload " + id).contains("Could not fetch skin for Notch"));
    }

    @Test
    void respawnBringsBackStoredNpcsThatAreNotAlive() {
        String bob = create("Bob", "Notch", "say hi");
        create("Al", "jeb_", "say hi");
        host.server.overworld().entities.clear();
        assertTrue(play("/dnpc respawn").contains("Respawned 2 NPCs"));
        assertTrue(play("/dnpc respawn " + bob).contains("is already alive"));
        host.server.overworld().entities.remove(entity(bob));
        assertTrue(play("/dnpc respawn " + bob).contains("Respawned NPC"));
        assertEquals(2, host.server.overworld().entities.size());
        assertTrue(entity(bob).getGameProfile().getProperties().containsKey("textures"));
    }

    @Test
    void skinDebugTellsWhatIsKnownOfTheSkin() {
        String known = create("Bob", "Notch", "say hi");
        String unknown = create("Al", "Nobody", "say hi");
        String shown = play("/dnpc skin " + known + " debug");
        for (String line : List.of("Player §7→ §fNotch", "Cached: §aYes", "Notch.json", "Skin data is available")) {
            assertTrue(shown.contains(line), line);
        }
        shown = play("/dnpc skin " + unknown + " debug");
        assertTrue(shown.contains("No skin data available") && shown.contains("/dnpc reload " + unknown));
    }

    @Test
    void listShowsEachNpcWithItsWholeId() {
        String id = create("Bob", "Notch", "say hi");
        // The position is shown as doubles, and the whole UUID is printed, not a shortened one.
        assertTrue(play("/dnpc list").contains("§e" + id
                + "§r | Name: §fBob§r | Pos: §70.0, 64.0, 0.0§r | World: §7minecraft:overworld§r | §aEnabled"));
    }

    @Test
    void dnpcNeedsPermissionLevelTwo() {
        // At op 1, /dnpc is hidden, so the reply is the unknown-command error rather than a
        // permission message.
        assertTrue(play("op 1", "/dnpc list").contains("Unknown or incomplete command"));
        assertTrue(play("op 2", "/dnpc list").contains("No NPCs found"));
    }

    @Test
    void useAndAttackRunTheCommandsRaisedToTheNpcsOpLevel() {
        String id = create("Bob", "Notch", "dnpc list");
        assertTrue(play("op 0", "use").contains("Unknown or incomplete command"));
        // op 4 is needed only to edit; dropping back to op 0 makes the next use show that the
        // NPC's own level lets dnpc list run.
        play("op 4", "/dnpc edit " + id + " oplevel 2", "op 0");
        assertTrue(play("use").contains("NPC List"));
        assertTrue(play("attack").contains("NPC List"));
        // m_6469_ with a source from the player must return false.
        assertFalse(entity(id).m_6469_(new DamageSource(host.player), 5.0f));
    }

    @Test
    void rejoinLinksEachNpcBackToItsDataAndSkin() {
        String id = create("Bob", "Notch", "say hi");
        DuckyNPCEntity before = entity(id);
        play("rejoin");
        // rejoin makes a new entity object for the same id, and the skin is applied to it again.
        assertNotSame(before, entity(id));
        assertTrue(entity(id).getGameProfile().getProperties().containsKey("textures"));
    }

    @Test
    void storedNpcsOutliveARestart() throws Exception {
        String id = create("Bob", "Notch", "say hi | say bye");
        play("/dnpc disable " + id);
        host.stop();
        // This Mojang stand-in knows nobody: the skin comes from the disk cache.
        host = new ConsoleHost(gameDir, new PrintStream(chat, true), List.of());
        assertTrue(play("/dnpc respawn").contains("Respawned 1 NPCs"));
        assertEquals(List.of("say hi", "say bye"), entity(id).getNPCData().getCommands());
        assertFalse(entity(id).getNPCData().isEnabled());
        assertTrue(entity(id).getGameProfile().getProperties().containsKey("textures"));
    }

    @Test
    void theClientDrawsTheSkinOrSteve() {
        create("Bob", "Notch", "say hi");
        create("Al", "Nobody", "say hi");
        String shown = play("render");
        // The known skin appears by its lowercased name; an NPC without skin data falls back to
        // the steve texture.
        assertTrue(shown.contains("Bob: minecraft:skins/notch"));
        assertTrue(shown.contains("Al: minecraft:textures/entity/steve.png"));
    }
}
