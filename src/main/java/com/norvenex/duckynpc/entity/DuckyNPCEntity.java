/*
 * Defines a stationary player-shaped mob that runs configured commands when a player interacts
 * with it or hits it, and shows a skin fetched for a named player. Server code calls setNPCData,
 * then setSkinManager, then refreshSkin; these push the name, skin owner and texture strings into
 * four synced entries. When a texture entry changes and m_5776_() is true, m_7350_ rebuilds a
 * GameProfile from those entries, and the renderer reads that profile. Only the NPC id is written
 * to the entity tag; on load the rest comes back from the mod's NPC storage.
 */
package com.norvenex.duckynpc.entity;

import com.norvenex.duckynpc.DuckynpcMod;
import com.norvenex.duckynpc.skin.SkinData;
import com.norvenex.duckynpc.skin.SkinManager;
import com.norvenex.duckynpc.storage.NPCData;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class DuckyNPCEntity extends Mob {

    /**
     * Four string entries shared with clients; m_8097_ starts each at the empty string, so empty
     * means unset rather than null.
     */
    private static final EntityDataAccessor<String> NPC_NAME = 
            SynchedEntityData.m_135353_(DuckyNPCEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<String> SKIN_OWNER = 
            SynchedEntityData.m_135353_(DuckyNPCEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<String> SKIN_VALUE = 
            SynchedEntityData.m_135353_(DuckyNPCEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<String> SKIN_SIGNATURE = 
            SynchedEntityData.m_135353_(DuckyNPCEntity.class, EntityDataSerializers.f_135030_);

    /**
     * Stays null until setNPCData runs; executeCommand and refreshSkin do nothing while it is
     * null.
     */
    private NPCData npcData;
    private SkinManager skinManager;
    /**
     * Built in setNPCData only for a non-empty skin name, and rebuilt in m_7350_ when the skin
     * value or signature changes; while null, the renderer falls back to its default texture.
     */
    private GameProfile gameProfile;

    public DuckyNPCEntity(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.m_21530_();
        this.m_20340_(true);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(NPC_NAME, "");
        this.f_19804_.m_135372_(SKIN_OWNER, "");
        this.f_19804_.m_135372_(SKIN_VALUE, "");
        this.f_19804_.m_135372_(SKIN_SIGNATURE, "");
    }

    /**
     * Layers three fixed base values, such as 100.0 for the first, over the Mob defaults.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 100.0)
                .m_22268_(Attributes.f_22279_, 0.0)
                .m_22268_(Attributes.f_22278_, 1.0);
    }

    public void setNPCData(NPCData data) {
        this.npcData = data;
        this.f_19804_.m_135381_(NPC_NAME, data.getName());
        // A null skin name is stored as "" because m_7350_ treats "" as no owner.
        this.f_19804_.m_135381_(SKIN_OWNER, data.getSkinPlayerName() != null ? data.getSkinPlayerName() : "");
        this.m_6593_(Component.m_237113_(data.getName()));
        
        // Create GameProfile for skin
        String skinName = data.getSkinPlayerName();
        if (skinName != null && !skinName.isEmpty()) {
            // The id is a name-based UUID of "NPC:" plus the skin name, so m_7350_ derives the
            // same id from the same name, and two NPCs using one skin name share a profile id. A
            // null or empty name leaves any earlier profile in place.
            this.gameProfile = new GameProfile(
                    UUID.nameUUIDFromBytes(("NPC:" + skinName).getBytes()),
                    skinName
            );
        }
    }

    public NPCData getNPCData() {
        return npcData;
    }

    public void setSkinManager(SkinManager skinManager) {
        this.skinManager = skinManager;
    }

    public void refreshSkin() {
        // Needs setNPCData and setSkinManager to have run first; without either, or with no skin
        // name, nothing is fetched.
        if (npcData == null || npcData.getSkinPlayerName() == null || skinManager == null) {
            return;
        }
        
        SkinData skinData = skinManager.fetchSkin(npcData.getSkinPlayerName());
        if (skinData != null) {
            // The client rebuilds its profile when SKIN_VALUE or SKIN_SIGNATURE changes. It reads
            // the owner at that moment.
            this.f_19804_.m_135381_(SKIN_VALUE, skinData.getValue());
            this.f_19804_.m_135381_(SKIN_SIGNATURE, skinData.getSignature());
            
            // Apply to GameProfile
            if (gameProfile != null) {
                // Only this side's profile gets the skin here; the other side builds its own from
                // the synced strings in m_7350_.
                skinManager.applySkin(gameProfile, skinData);
            }
            DuckynpcMod.LOGGER.info("Applied skin to NPC '{}' from '{}'", npcData.getName(), npcData.getSkinPlayerName());
        } else {
            DuckynpcMod.LOGGER.warn("Failed to fetch skin for NPC '{}' from '{}'", npcData.getName(), npcData.getSkinPlayerName());
        }
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        
        // Client-side: sync skin data
        if ((SKIN_VALUE.equals(key) || SKIN_SIGNATURE.equals(key)) && this.m_9236_().m_5776_()) {
            String value = this.f_19804_.m_135370_(SKIN_VALUE);
            String signature = this.f_19804_.m_135370_(SKIN_SIGNATURE);
            String skinName = this.f_19804_.m_135370_(SKIN_OWNER);
            
            // An empty signature still builds the profile, but an empty value or owner skips it
            // and keeps the previous profile.
            if (!value.isEmpty() && !skinName.isEmpty()) {
                this.gameProfile = new GameProfile(
                        UUID.nameUUIDFromBytes(("NPC:" + skinName).getBytes()),
                        skinName
                );
                // removeAll before put leaves exactly one textures property, since the property
                // map can hold several values per key.
                this.gameProfile.getProperties().removeAll("textures");
                this.gameProfile.getProperties().put("textures", 
                        new Property("textures", value, signature));
                DuckynpcMod.LOGGER.info("Client updated skin for '{}'", skinName);
            }
        }
    }

    @Override
    public InteractionResult m_7111_(Player player, Vec3 vec, InteractionHand hand) {
        // When m_5776_() is true, SUCCESS is returned without running anything; otherwise the
        // player is cast to ServerPlayer and the commands run.
        if (player.m_9236_().m_5776_()) {
            return InteractionResult.SUCCESS;
        }

        executeCommand((ServerPlayer) player);
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Prevent death and damage - use command as action instead
        if (!this.m_9236_().m_5776_() && source.m_7639_() instanceof ServerPlayer player) {
            executeCommand(player);
        }
        return false; // Can't be damaged
    }

    @Override
    public boolean m_6785_(double distance) {
        return false; // Can't despawn
    }

    private void executeCommand(ServerPlayer player) {
        // Returns early when there is no data, the NPC is disabled or the command list is empty.
        if (npcData == null || !npcData.isEnabled() || npcData.getCommands().isEmpty()) {
            return;
        }

        MinecraftServer server = player.m_20194_();
        if (server == null) return;

        int requiredOp = npcData.getOpLevel();
        CommandSourceStack source = player.m_20203_();
        // An op level above zero is passed to m_81325_ to derive the source; zero or less keeps
        // the player's own source.
        if (requiredOp > 0) {
            source = source.m_81325_(requiredOp);
        }

        // Commands run in list order with one shared source; null or empty entries are skipped.
        for (String cmd : npcData.getCommands()) {
            if (cmd != null && !cmd.isEmpty()) {
                // Only one leading slash is removed: "/say hi" becomes "say hi", while "//x"
                // becomes "/x".
                if (cmd.startsWith("/")) {
                    cmd = cmd.substring(1);
                }
                server.m_129892_().m_230957_(source, cmd);
            }
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Only the id is saved, since name, commands and skin live in the storage file; an entity
        // without data writes no NPCId.
        if (npcData != null) {
            tag.m_128362_("NPCId", npcData.getId());
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Restoring needs a ServerLevel, a mod instance and the id present in storage; otherwise
        // the entity stays without data and does nothing when used.
        if (tag.m_128403_("NPCId") && this.m_9236_() instanceof ServerLevel) {
            UUID npcId = tag.m_128342_("NPCId");
            DuckynpcMod mod = DuckynpcMod.getInstance();
            if (mod != null) {
                NPCData data = mod.getNpcStorage().getNPC(npcId);
                if (data != null) {
                    // Order matters here: refreshSkin returns early unless both the data and the
                    // skin manager are already set.
                    setNPCData(data);
                    setSkinManager(mod.getSkinManager());
                    refreshSkin();
                }
            }
        }
    }
}
