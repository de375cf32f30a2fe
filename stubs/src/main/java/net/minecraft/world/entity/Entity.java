// Stand-in for Minecraft 1.20.1 (stubs/): an entity: kind, level, position, rotation and a few states.
package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Nothing here ticks, moves or collides: position and rotation are plain fields, and
 * isInvulnerableTo always gives false, where Minecraft also refuses damage to removed or
 * invulnerable entities.
 */
public abstract class Entity implements CommandSource {
    private final EntityType<?> type;
    protected Level level;
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot, xRot;
    private boolean shiftKeyDown;
    private boolean removed;
    public float fallDistance;
    /** tickCount */
    public int f_19797_;
    /** hurtMarked */
    public boolean f_19864_;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    /** getUUID */
    public UUID m_20148_() { return uuid; }
    public UUID getUUID() { return m_20148_(); }
    /** blockPosition */
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    /** position */
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    /** level */
    public Level m_9236_() { return level; }
    /** getType */
    public EntityType<?> m_6095_() { return type; }
    /** isAlive */
    public boolean m_6084_() { return !removed; }
    public void discard() { removed = true; }
    /** isSpectator */
    public boolean m_5833_() { return false; }
    /** isShiftKeyDown */
    public boolean m_6144_() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { shiftKeyDown = down; }
    /** getYRot */
    public float m_146908_() { return yRot; }
    /** getXRot */
    public float m_146909_() { return xRot; }
    public void setRot(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
    }
    /**
     * Eye height is a fixed 0.5 here, while in Minecraft it comes from the entity's size and pose.
     */
    public float getEyeHeight() { return 0.5f; }
    /** getEyePosition */
    public Vec3 m_146892_() { return new Vec3(x, y + getEyeHeight(), z); }
    public Vec3 getLookAngle() {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        return new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }
    /** pick: the block looked at within a distance */
    public HitResult m_19907_(double distance, float partialTick, boolean hitFluids) {
        Vec3 from = m_146892_(), look = getLookAngle();
        Vec3 to = from.m_82520_(look.f_82479_ * distance, look.f_82480_ * distance, look.f_82481_ * distance);
        return level.m_45547_(new ClipContext(from, to, ClipContext.Block.OUTLINE,
                hitFluids ? ClipContext.Fluid.ANY : ClipContext.Fluid.NONE, this));
    }
    /** setDeltaMovement: nothing moves entities here, so the motion is not kept */
    public void m_20256_(Vec3 v) {}
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    /** teleportTo */
    public void m_6021_(double x, double y, double z) { setPos(x, y, z); }
    /** hasPermissions: entities other than players have none */
    public boolean m_20310_(int level) { return false; }
    public boolean hasPermissions(int level) { return m_20310_(level); }
    public int getPermissionLevel() { return 0; }

    /** createCommandSourceStack */
    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(this, m_20182_(), level instanceof ServerLevel s ? s : null,
                getPermissionLevel(), getName().getString(), getName(), level.m_7654_(), this);
    }

    public Component getName() { return m_6095_().m_20676_(); }

    /** isInvulnerableTo: mixin target (the mod refuses damage here). */
    public boolean m_6673_(DamageSource source) { return false; }

    /** Damage: refused when invulnerable to the source. */
    public boolean hurt(DamageSource source, float amount) {
        if (m_6673_(source)) return false;
        // Any damage that is not refused removes the entity and gives true here, while Minecraft's
        // base Entity only marks it hurt and gives false.
        discard();
        return true;
    }

    /** sendSystemMessage */
    @Override public void m_213846_(Component message) {}
    @Override public boolean m_6999_() { return false; }
    @Override public boolean m_7028_() { return false; }
    @Override public boolean m_6102_() { return false; }

    @Override public String toString() { return type + "[" + m_20183_() + "]"; }
}
