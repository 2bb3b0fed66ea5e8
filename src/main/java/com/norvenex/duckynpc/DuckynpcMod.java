/*
 * Entry point that sets up the NPC mod. The constructor stores the single instance, creates the
 * shared storage and skin manager, and attaches the entity register and this object to the mod
 * event bus. It also puts the command handler on the game bus. Mod-bus events then give the NPC
 * entity type its attributes and, on the client, its renderer. Other code reaches the shared
 * storage and skin manager through getInstance.
 */
package com.norvenex.duckynpc;

import com.norvenex.duckynpc.entity.DuckyNPCEntity;
import com.norvenex.duckynpc.entity.DuckyNPCRenderer;
import com.norvenex.duckynpc.skin.SkinManager;
import com.norvenex.duckynpc.storage.NPCStorage;
import com.mojang.logging.LogUtils;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

@Mod(DuckynpcMod.MOD_ID)
public class DuckynpcMod {

    public static final String MOD_ID = "duckynpc";
    public static final Logger LOGGER = LogUtils.getLogger();

    private static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, MOD_ID);

    /**
     * Resolves only after ENTITIES has been attached to the mod bus and the registry event has
     * run, so calling get() earlier fails.
     */
    public static final RegistryObject<EntityType<DuckyNPCEntity>> NPC_ENTITY =
            ENTITIES.register("npc", () -> EntityType.Builder.<DuckyNPCEntity>m_20704_(DuckyNPCEntity::new, MobCategory.MISC)
                    .m_20699_(0.6f, 1.8f)
                    .m_20702_(10)
                    .m_20717_(3)
                    .m_20712_("npc"));

    /**
     * Null until the constructor runs.
     */
    private static DuckynpcMod instance;

    private NPCStorage npcStorage;
    private SkinManager skinManager;

    public DuckynpcMod() {
        // Set first so that the command handler, which calls getInstance when commands are
        // registered, receives this object.
        instance = this;
        this.npcStorage = new NPCStorage();
        this.skinManager = new SkinManager();

        // The register must be attached during construction so the entity type exists once the
        // registries are built.
        ENTITIES.register(FMLJavaModLoadingContext.get().getModEventBus());

        // Registers the instance methods marked @SubscribeEvent below, so it must be the mod bus
        // and not the game bus.
        FMLJavaModLoadingContext.get().getModEventBus().register(this);

        // RegisterCommandsEvent fires on the game bus, so the handler goes there.
        MinecraftForge.EVENT_BUS.register(new ForgeDuckyNPCCommandHandler());

        LOGGER.info("DuckyNPC loaded");
    }

    @SubscribeEvent
    public void onCommonSetup(FMLCommonSetupEvent event) {
        LOGGER.info("DuckyNPC setup complete");
    }

    @SubscribeEvent
    public void onAttributeCreate(EntityAttributeCreationEvent event) {
        // Without these attributes the NPC entity type cannot be spawned.
        event.put(NPC_ENTITY.get(), DuckyNPCEntity.createAttributes().m_22265_());
    }

    @SubscribeEvent
    @OnlyIn(Dist.CLIENT)
    public void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(NPC_ENTITY.get(), DuckyNPCRenderer::new);
    }

    public static DuckynpcMod getInstance() {
        return instance;
    }

    public NPCStorage getNpcStorage() {
        return npcStorage;
    }

    public SkinManager getSkinManager() {
        return skinManager;
    }

    public EntityType<DuckyNPCEntity> getNPCEntityType() {
        return NPC_ENTITY.get();
    }
}
