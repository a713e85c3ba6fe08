// Stand-in for Minecraft, written for this mod so that it builds, runs and is tested here.
package net.minecraft.tags;

public class DamageTypeTags {
    public static final Object f_268415_ = new Object();
}
