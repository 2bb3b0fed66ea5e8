// Stand-in for the client's SkinManager: names the skin texture after the SKIN url in the
// profile's "textures" value (its signature not checked), or gives Steve's.
package net.minecraft.client.resources;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import net.minecraft.resources.ResourceLocation;

public class SkinManager {

    public ResourceLocation m_240306_(GameProfile profile) {
        for (Property property : profile.getProperties().get("textures")) {
            String json = new String(Base64.getDecoder().decode(property.value()), StandardCharsets.UTF_8);
            JsonObject textures = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("textures");
            if (textures != null && textures.has("SKIN")) {
                String url = textures.getAsJsonObject("SKIN").get("url").getAsString();
                return new ResourceLocation("skins/" + url.substring(url.lastIndexOf('/') + 1).toLowerCase());
            }
        }
        return new ResourceLocation("textures/entity/steve.png");
    }
}
