// Stand-in for Minecraft, written for this mod so that it builds, runs and is tested here.
package net.minecraft.client.multiplayer;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;

public class MultiPlayerGameMode {
    /** Starts using the item in that hand. */
    public void m_233721_(Player player, InteractionHand hand) {
        player.m_6672_(hand);
    }
}
