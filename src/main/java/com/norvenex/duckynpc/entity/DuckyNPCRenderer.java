/*
 * Draws the NPC with a player model, taking its texture from the GameProfile the entity holds.
 */
package com.norvenex.duckynpc.entity;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class DuckyNPCRenderer extends MobRenderer<DuckyNPCEntity, PlayerModel<DuckyNPCEntity>> {

    public DuckyNPCRenderer(EntityRendererProvider.Context context) {
        super(context, new PlayerModel<>(context.m_174023_(ModelLayers.f_171162_), false), 0.5f);
    }

    @Override
    public ResourceLocation m_5478_(DuckyNPCEntity entity) {
        GameProfile profile = entity.getGameProfile();
        // Only a profile carrying a textures property is passed to the client's skin lookup; a
        // null profile or one without textures gets the fixed steve texture.
        if (profile != null && profile.getProperties().containsKey("textures")) {
            return Minecraft.m_91087_().m_91109_().m_240306_(profile);
        }
        return new ResourceLocation("textures/entity/steve.png");
    }
}
