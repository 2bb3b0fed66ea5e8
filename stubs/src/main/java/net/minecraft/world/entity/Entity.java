// Stand-in for the game's Entity, under its runtime names: position, rotation, name, synced data,
// saving to a tag, removal and its command source.
package net.minecraft.world.entity;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Entity {

    private final EntityType<?> type;
    private final Level level;
    protected final SynchedEntityData f_19804_;
    private Vec3 position = new Vec3(0, 0, 0);
    private float yRot;
    private float xRot;
    private Component customName;
    private boolean customNameVisible;
    private boolean invisible;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
    }

    protected void m_8097_() {
    }

    public void m_7350_(EntityDataAccessor<?> key) {
    }

    public EntityType<?> getType() {
        return type;
    }

    public SynchedEntityData getEntityData() {
        return f_19804_;
    }

    public Level m_9236_() {
        return level;
    }

    public MinecraftServer m_20194_() {
        return level instanceof ServerLevel serverLevel ? serverLevel.getServer() : null;
    }

    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(this, getPermissionLevel());
    }

    protected int getPermissionLevel() {
        return 0;
    }

    /** Entities other than players ignore what they are told. */
    public void sendSystemMessage(Component message) {
    }

    public void m_6593_(Component name) {
        this.customName = name;
    }

    public Component getCustomName() {
        return customName;
    }

    public void m_20340_(boolean visible) {
        this.customNameVisible = visible;
    }

    public void m_6842_(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean isInvisible() {
        return invisible;
    }

    public Vec3 m_20182_() {
        return position;
    }

    public void m_6034_(double x, double y, double z) {
        this.position = new Vec3(x, y, z);
    }

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146922_(float yRot) {
        this.yRot = yRot;
    }

    public void m_146926_(float xRot) {
        this.xRot = xRot;
    }

    public InteractionResult m_7111_(Player player, Vec3 vec, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean m_6469_(DamageSource source, float amount) {
        // Always true and with no effect, whereas the game's base Entity returns false here.
        return true;
    }

    public void m_142687_(RemovalReason reason) {
        // Only drops the entity from its level's list; the game also records the reason and marks
        // the entity removed.
        level.entities.remove(this);
    }

    /** The entity's tag: position, rotation, then its own data. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // Unlike the game, no UUID, custom name or invisibility is saved, so only position,
        // rotation and m_7380_'s data survive a load.
        tag.put("Pos", position);
        tag.put("YRot", yRot);
        tag.put("XRot", xRot);
        m_7380_(tag);
        return tag;
    }

    public void load(CompoundTag tag) {
        position = (Vec3) tag.get("Pos");
        yRot = (Float) tag.get("YRot");
        xRot = (Float) tag.get("XRot");
        m_7378_(tag);
    }

    public void m_7380_(CompoundTag tag) {
    }

    public void m_7378_(CompoundTag tag) {
    }

    public enum RemovalReason {
        DISCARDED
    }
}
