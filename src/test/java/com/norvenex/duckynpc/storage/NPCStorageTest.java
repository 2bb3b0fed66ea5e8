/*
 * Round-trips NPCs through the storage file: one with every field set, one with only id and name,
 * and one added and then removed. A second NPCStorage on the same folder must hold exactly the two
 * that remain, with equal serialize maps.
 */
package com.norvenex.duckynpc.storage;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;

class NPCStorageTest {

    @Test
    void npcsComeBackWholeFromTheFileAndRemovedOnesDoNot() throws Exception {
        FMLPaths.setGameDir(Files.createTempDirectory(Files.createDirectories(Path.of("target", "games")), "storage"));
        NPCStorage storage = new NPCStorage();
        NPCData bob = new NPCData(UUID.randomUUID(), "Bob");
        bob.setSkinPlayerName("Notch");
        // The separator is a regex, so | is escaped.
        bob.setCommandsFromString("say hi | say bye", "\\|");
        bob.setOpLevel(3);
        bob.setX(1.5);
        bob.setY(64);
        bob.setZ(-2.25);
        bob.setYaw(90.5f);
        bob.setPitch(-10f);
        bob.setWorld("minecraft:the_nether");
        bob.setEnabled(false);
        // No skin and no world: the file leaves them out and they come back as defaults.
        NPCData plain = new NPCData(UUID.randomUUID(), "Plain");
        NPCData removed = new NPCData(UUID.randomUUID(), "Removed");
        for (NPCData npc : List.of(bob, plain, removed)) {
            storage.addNPC(npc);
        }
        storage.removeNPC(removed.getId());

        // No save is called, so addNPC and removeNPC must write the file themselves for this to
        // pass.
        NPCStorage reread = new NPCStorage();
        assertEquals(2, reread.getAllNPCs().size());
        for (NPCData npc : List.of(bob, plain)) {
            assertEquals(npc.serialize(), reread.getNPC(npc.getId()).serialize());
        }
    }
}
