// Stand-in for Forge's EntityRenderersEvent: the renderer providers registered per entity type.
package net.minecraftforge.client.event;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderersEvent {

    public static class RegisterRenderers extends EntityRenderersEvent {

        private final Map<EntityType<?>, EntityRendererProvider<?>> renderers = new HashMap<>();

        public <T extends Entity> void registerEntityRenderer(EntityType<? extends T> type,
                EntityRendererProvider<T> provider) {
            renderers.put(type, provider);
        }

        /**
         * Not in Forge; gives the provider last registered for the type, or null.
         */
        public EntityRendererProvider<?> getRenderer(EntityType<?> type) {
            return renderers.get(type);
        }
    }
}
