// Stand-in for Minecraft, written for this mod so that it builds, runs and is tested here.
package net.minecraft.world.item;

public class Items {
    public static final Item f_42740_ = new Item(336);
    public static final Item f_42447_ = new Item(0);
    public static final Item f_42446_ = new Item(0);
}
