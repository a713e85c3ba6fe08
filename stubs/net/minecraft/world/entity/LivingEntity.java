// Stand-in for Minecraft, written for this mod so that it builds, runs and is tested here.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    /** The hand whose item is in use, or null. */
    public InteractionHand usedHand;
    public boolean jumping;

    protected LivingEntity(Level level, double width, double height, float eyeHeight) {
        super(level, width, height, eyeHeight);
    }

    public abstract ItemStack m_21120_(InteractionHand hand);

    public ItemStack m_21206_() {
        return m_21120_(InteractionHand.OFF_HAND);
    }

    public void m_6672_(InteractionHand hand) {
        if (!m_21120_(hand).m_41619_()) {
            usedHand = hand;
        }
    }

    public void m_5810_() {
        usedHand = null;
    }

    public boolean m_6117_() {
        return usedHand != null;
    }

    public void m_6862_(boolean jumping) {
        this.jumping = jumping;
    }

    /** The game only shows the break to the players around; no renderer runs here. */
    public void m_21190_(InteractionHand hand) {
    }
}
