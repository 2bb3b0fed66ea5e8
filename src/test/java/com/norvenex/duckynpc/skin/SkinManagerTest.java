/*
 * Runs SkinManager against a local MojangServers that knows only Notch. Both server properties and
 * the game folder are set before the manager is built, since it reads them then.
 */
package com.norvenex.duckynpc.skin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.gson.JsonParser;

import host.MojangServers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;

import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;

class SkinManagerTest {

    private static String skinUrl(SkinData skin) {
        // Undoes the wrapping of a skin value: Base64 first, then textures.SKIN.url.
        String json = new String(Base64.getDecoder().decode(skin.getValue()), StandardCharsets.UTF_8);
        return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("textures")
                .getAsJsonObject("SKIN").get("url").getAsString();
    }

    @Test
    void skinsComeFromMojangOrAnAddressAndStayCachedUntilCleared() throws Exception {
        MojangServers mojang = new MojangServers(0, List.of("Notch"));
        System.setProperty("duckynpc.profileApi", mojang.address());
        System.setProperty("duckynpc.sessionServer", mojang.address());
        FMLPaths.setGameDir(Files.createTempDirectory(Files.createDirectories(Path.of("target", "games")), "skins"));
        SkinManager skins = new SkinManager();

        SkinData notch = skins.fetchSkin("Notch");
        assertEquals("http://textures.minecraft.net/texture/notch", skinUrl(notch));
        // A Mojang skin is signed, while an address skin is not.
        assertFalse(notch.getSignature().isEmpty());
        SkinData address = skins.fetchSkin("https://example.com/skins/a.png");
        assertEquals("https://example.com/skins/a.png", skinUrl(address));
        assertEquals("", address.getSignature());
        assertNull(skins.fetchSkin("Nobody"));

        mojang.stop();
        // A new manager has an empty memory map and the servers are stopped, so this answer comes
        // from Notch.json.
        SkinManager restarted = new SkinManager();
        assertEquals(notch.getValue(), restarted.fetchSkin("Notch").getValue());
        restarted.clearCache("Notch");
        // clearCache removed both layers and the servers are gone, so nothing is left to answer.
        assertNull(restarted.fetchSkin("Notch"));
    }
}
