// Stand-in for Minecraft, written for this mod so that it builds, runs and is tested here.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps position, motion and view in plain fields and builds the bounding box from them on each
 * call.
 */
public class Entity {
    private final UUID uuid = UUID.randomUUID();
    private final Level level;
    private final double width;
    private final double height;
    private final float eyeHeight;
    public String name = "";
    public double x;
    public double y;
    public double z;
    public boolean onGround;
    public boolean alive = true;
    private Vec3 motion = new Vec3(0, 0, 0);
    private float yaw;
    private float pitch;
    public float f_19859_;
    public float f_19860_;
    public int f_19797_;
    public float f_19789_;

    public Entity(Level level, double width, double height, float eyeHeight) {
        this.level = level;
        this.width = width;
        this.height = height;
        this.eyeHeight = eyeHeight;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public Component m_7755_() {
        return new Component(name);
    }

    public Level m_9236_() {
        return level;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public AABB m_20191_() {
        return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    public float m_20192_() {
        return eyeHeight;
    }

    /**
     * partialTicks is ignored here, whereas the game interpolates from the previous position.
     */
    public Vec3 m_20299_(float partialTicks) {
        return new Vec3(x, y + eyeHeight, z);
    }

    public Vec3 m_20184_() {
        return motion;
    }

    public void m_20334_(double x, double y, double z) {
        motion = new Vec3(x, y, z);
    }

    public float m_146908_() {
        return yaw;
    }

    public float m_146909_() {
        return pitch;
    }

    public void m_146922_(float yaw) {
        this.yaw = yaw;
    }

    public void m_146926_(float pitch) {
        this.pitch = pitch;
    }

    public boolean m_6084_() {
        return alive;
    }

    public boolean m_20096_() {
        return onGround;
    }

    /** True when the box overlaps a block that holds fluid. */
    public boolean m_20069_() {
        // Checked anew for any fluid, whereas the game returns a water flag that its tick updates.
        AABB b = m_20191_();
        for (int i = (int) Math.floor(b.f_82288_); i < b.f_82291_; i++) {
            for (int j = (int) Math.floor(b.f_82289_); j < b.f_82292_; j++) {
                for (int k = (int) Math.floor(b.f_82290_); k < b.f_82293_; k++) {
                    if (!level.m_6425_(new BlockPos(i, j, k)).m_76178_()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
