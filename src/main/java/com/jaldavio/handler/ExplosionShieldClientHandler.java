/*
 * On the client side, at the END phase of each player tick, looks for a primed TNT or creeper
 * close to exploding near a player whose m_6117_() is true. If a shield is in one of the first
 * nine slots or the m_21206_() stack, it turns that player toward the threat. It selects the
 * shield slot, clears six flags on the LocalPlayer's f_108618_ and aims the view at the threat's
 * middle. No state is kept between ticks, and the thresholds and helpers match the server handler.
 */
package com.jaldavio.handler;

import com.jaldavio.McSoEasyMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = McSoEasyMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class ExplosionShieldClientHandler {
    private static final double RANGE = 2.5;
    private static final int FUSE_THRESHOLD = 11;
    private static final float CREEPER_SWELL_THRESHOLD = 0.8F;

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Acts only at the END phase and only when the level's f_46443_ is true.
        if (event.phase != TickEvent.Phase.END)
            return;

        Player player = event.player;
        if (!player.m_9236_().f_46443_)
            return;

        // Only run the shield logic if the player is currently using an item
        // (shielding)
        if (!player.m_6117_())
            return;

        Level level = player.m_9236_();
        AABB searchBox = player.m_20191_().m_82400_(RANGE);
        Entity threat = findThreat(player, level, searchBox);

        if (threat != null) {
            InteractionHand hand = findShieldHand(player);
            if (hand != null) {
                // Ensure correct slot if in hand
                if (hand == InteractionHand.MAIN_HAND) {
                    // findShieldHand picks MAIN_HAND whenever a hotbar slot holds the shield, so
                    // this moves the selection onto the first such slot unless it is already
                    // selected.
                    int shieldSlot = findShieldHotbarSlot(player);
                    if (shieldSlot >= 0 && player.m_150109_().f_35977_ != shieldSlot) {
                        player.m_150109_().f_35977_ = shieldSlot;
                    }
                }

                // Force start using item
                if (!player.m_6117_()) {
                    Minecraft mc = Minecraft.m_91087_();
                    if (mc.f_91072_ != null) {
                        mc.f_91072_.m_233721_(player, hand);
                    }
                }

                // Stop movement input on client
                if (player instanceof LocalPlayer localPlayer) {
                    if (localPlayer.f_108618_ != null) {
                        localPlayer.f_108618_.f_108568_ = false;
                        localPlayer.f_108618_.f_108569_ = false;
                        localPlayer.f_108618_.f_108570_ = false;
                        localPlayer.f_108618_.f_108571_ = false;
                        localPlayer.f_108618_.f_108572_ = false;
                        localPlayer.f_108618_.f_108573_ = false;
                    }
                }

                // Predict look at
                lookAt(player, threat.m_20182_().m_82520_(0, threat.m_20192_() / 2.0, 0));
            }
        }
    }

    /**
     * Returns the first listed entity that is a primed TNT with a fuse from 1 to 11 inclusive, or
     * a creeper whose swell is at least 0.8. Any Throwable while reading either value also counts
     * the entity as a threat. For example, a fuse of 11 is returned, and a fuse of 12 or 0 is
     * skipped.
     */
    private static Entity findThreat(Player player, Level level, AABB searchBox) {
        for (Entity entity : level.m_6249_(player, searchBox, e -> true)) {
            if (entity instanceof PrimedTnt tnt) {
                try {
                    int fuse = tnt.m_32100_();
                    if (fuse <= FUSE_THRESHOLD && fuse > 0) {
                        return tnt;
                    }
                } catch (Throwable t) {
                    return tnt; // 如果找不到 getFuse 方法（比如被混淆了），为了安全我们假设它就是威胁
                }
            }
            if (entity instanceof Creeper creeper) {
                try {
                    float swell = creeper.m_32320_(0.0F);
                    if (swell >= CREEPER_SWELL_THRESHOLD) {
                        return creeper;
                    }
                } catch (Throwable t) {
                    return creeper;
                }
            }
        }
        return null;
    }

    /**
     * MAIN_HAND wins whenever any of the first nine slots holds the shield, even if that slot is
     * not selected. OFF_HAND is returned only otherwise.
     */
    private static InteractionHand findShieldHand(Player player) {
        if (findShieldHotbarSlot(player) >= 0)
            return InteractionHand.MAIN_HAND;
        if (player.m_21206_().m_41720_() == Items.f_42740_)
            return InteractionHand.OFF_HAND;
        return null;
    }

    private static int findShieldHotbarSlot(Player player) {
        for (int i = 0; i < 9; i++) {
            if (player.m_150109_().m_8020_(i).m_41720_() == Items.f_42740_)
                return i;
        }
        return -1;
    }

    /**
     * Yaw is atan2(dz, dx) in degrees minus 90, and pitch is the negated elevation angle from the
     * eye point. For example, dx=0, dz=1 gives yaw 0, dx=1, dz=0 gives -90, and dy=1 at horizontal
     * distance 1 gives pitch -45.
     */
    private static void lookAt(Player player, Vec3 target) {
        Vec3 eye = player.m_20299_(1.0F);
        double dx = target.f_82479_ - eye.f_82479_;
        double dy = target.f_82480_ - eye.f_82480_;
        double dz = target.f_82481_ - eye.f_82481_;
        double distXZ = Math.sqrt(dx * dx + dz * dz);
        float yRot = (float) (Math.atan2(dz, dx) * (180 / Math.PI)) - 90.0F;
        float xRot = (float) -(Math.atan2(dy, distXZ) * (180 / Math.PI));
        player.m_146922_(yRot);
        player.m_146926_(xRot);
        player.f_19859_ = yRot;
        player.f_19860_ = xRot;
    }
}
