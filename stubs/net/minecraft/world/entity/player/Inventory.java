// Stand-in for Minecraft, written for this mod so that it builds, runs and is tested here.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    private final List<ItemStack> items = new ArrayList<>();
    public final List<ItemStack> f_35976_ = new ArrayList<>(List.of(new ItemStack(null)));
    public int f_35977_;

    public Inventory() {
        for (int i = 0; i < 36; i++) {
            items.add(new ItemStack(null));
        }
    }

    public ItemStack m_8020_(int slot) {
        return items.get(slot);
    }

    public void m_6836_(int slot, ItemStack stack) {
        items.set(slot, stack);
    }
}
