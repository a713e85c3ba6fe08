// Stand-in for Minecraft, written for this mod so that it builds, runs and is tested here.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
