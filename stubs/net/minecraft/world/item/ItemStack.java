// Stand-in for Minecraft, written for this mod so that it builds, runs and is tested here.
package net.minecraft.world.item;

import java.util.function.Consumer;

import net.minecraft.world.entity.LivingEntity;

public class ItemStack {
    private final Item item;
    private int count;
    public int damage;

    /** A null item makes an empty stack. */
    public ItemStack(Item item) {
        this.item = item;
        this.count = item == null ? 0 : 1;
    }

    public Item m_41720_() {
        return m_41619_() ? null : item;
    }

    public boolean m_41619_() {
        return item == null || count <= 0;
    }

    /** Adds damage; when the durability is used up, calls onBroken and empties the stack. */
    public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBroken) {
        if (m_41619_() || item.durability <= 0) {
            return;
        }
        damage += amount;
        if (damage >= item.durability) {
            onBroken.accept(entity);
            count = 0;
        }
    }
}
