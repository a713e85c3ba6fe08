// Stand-in for Minecraft, written for this mod so that it builds, runs and is tested here.
package net.minecraft.world.item;

public class Item {
    /** Damage that breaks the item; 0 for one that takes none. */
    public final int durability;

    public Item(int durability) {
        this.durability = durability;
    }
}
