/*
 * Runs server-side shield protection for each player at the END phase of every player tick.
 * Protection starts when the PriorityManager lock at priority 1 is won, a threat is in range and a
 * shield is reachable, and it continues while canRun still allows it. Three UUID-keyed maps track
 * it: targets marks who is protected, savedStates holds the PlayerState captured at start, and
 * timers counts down. Each protected tick re-raises the shield, aims at a live threat and stops
 * the player until the timer reaches zero, then restores the saved state and releases the lock.
 * While protected, matching hurt events are cancelled and half their amount goes to the shield.
 */
package com.jaldavio.handler;

import com.jaldavio.PriorityManager;
import com.jaldavio.state.PlayerState;
import com.mojang.logging.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;

public class ExplosionShieldHandler {

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final double RANGE = 2.5;
    private static final int FUSE_THRESHOLD = 11;
    private static final float CREEPER_SWELL_THRESHOLD = 0.8F;
    /**
     * Passed to every PriorityManager call. A holder with a higher number blocks or interrupts
     * this handler, while an equal or lower one is overwritten by acquire.
     */
    private static final int PRIORITY = 1;
    /**
     * Added to POST_EXPLOSION_BUFFER, this gives the 25-tick reset applied while the threat passes
     * m_6084_().
     */
    private static final int SHIELD_WARMUP_TICKS = 5;
    private static final int POST_EXPLOSION_BUFFER = 20; // 爆炸后额外缓冲时间20t（约1秒）
    // 每个玩家独立的保存状态与目标：Key 为玩家 UUID
    private final Map<UUID, PlayerState> savedStates = new HashMap<>();
    /**
     * Only key presence is read; the value is stored at activation and removed at teardown.
     */
    private final Map<UUID, Entity> targets = new HashMap<>();
    /**
     * Set to 31 at activation, then reset or decremented by updateProtectionServer.
     */
    private final Map<UUID, Integer> timers = new HashMap<>();

    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END)
            return;

        Player player = event.player;
        UUID uuid = player.m_20148_();
        // Skips when the level's f_46443_ is true, the opposite check from the client handler.
        if (player.m_9236_().f_46443_)
            return;

        // 周期性打印玩家状态诊断日志（仅服务端生效）
        if (player.f_19797_ % 100 == 0) {
            LOGGER.info("[ShieldTick] player={}, pos=[{},{},{}], isUsingItem={}",
                    player.m_7755_().getString(),
                    (int) player.m_20185_(), (int) player.m_20186_(), (int) player.m_20189_(),
                    player.m_6117_());
        }

        // 已在防护中：继续更新或结束防护
        if (targets.containsKey(uuid)) {
            // 检查是否仍持有优先锁，若锁被更高优先级占用则立即终止本防护
            if (!PriorityManager.canRun(uuid, PRIORITY)) {
                // canRun fails only when a higher priority holds the entry, so the release inside
                // forceEnd leaves that holder's entry untouched.
                forceEnd(player);
                return;
            }
            Level level = player.m_9236_();
            AABB searchBox = player.m_20191_().m_82400_(RANGE);
            // The threat is searched afresh each tick, and the entity stored in targets is not
            // reused. If nothing is in range, the timer counts down and protection ends with it.
            Entity threat = findThreat(player, level, searchBox);
            updateProtectionServer(player, threat);
            return;
        }

        // 尝试获取优先级锁
        if (!PriorityManager.acquire(uuid, PRIORITY)) {
            LOGGER.debug("PriorityManager blocked shield for player {}", player.m_7755_().getString());
            return;
        }

        // 寻找威胁，获得威胁实体目标
        Level level = player.m_9236_();
        AABB searchBox = player.m_20191_().m_82400_(RANGE);
        Entity threat = findThreat(player, level, searchBox);

        if (threat != null) {
            InteractionHand hand = findShieldHand(player);
            if (hand == null) {
                // 找不到盾牌，释放锁并退出
                PriorityManager.release(uuid, PRIORITY);
                return;
            }

            LOGGER.info("Shield protection activated for player {} against threat at [{}, {}, {}]",
                    player.m_7755_().getString(), (int) threat.m_20185_(), (int) threat.m_20186_(), (int) threat.m_20189_());
            // The maps are filled before the first update so that the next tick's containsKey
            // check treats this player as protected and no second acquire happens.
            targets.put(uuid, threat);
            savedStates.put(uuid, new PlayerState(player));
            // 初始倒计时
            timers.put(uuid, 31);

            if (hand == InteractionHand.MAIN_HAND) {
                int shieldSlot = findShieldHotbarSlot(player);
                if (shieldSlot >= 0) {
                    // findShieldHand returned MAIN_HAND, so this selects the shield slot before
                    // m_6672_ starts using the main hand.
                    player.m_150109_().f_35977_ = shieldSlot;
                }
            }

            player.m_6672_(hand);
            // The immediate update overwrites the 31 with 25 when the threat passes m_6084_(), or
            // otherwise decrements it to 30.
            updateProtectionServer(player, threat);
        } else {
            // 未发现威胁，释放锁（避免无故长期占锁）
            PriorityManager.release(uuid, PRIORITY);
        }
    }

    // 服务端的状态更新
    private void updateProtectionServer(Player player, Entity threat) {
        UUID uuid = player.m_20148_();
        // A missing entry reads as 0, so a decrement would end protection at once.
        int timer = timers.getOrDefault(uuid, 0);
        // Each call either resets the timer to 25 or counts it down by one, and protection ends at
        // 0 or below. For example, after a reset, 25 calls with the threat missing or failing
        // m_6084_() end it.
        if (threat != null && threat.m_6084_()) {
            // 给爆炸前的 warmup 和爆炸后的 buffer
            timer = SHIELD_WARMUP_TICKS + POST_EXPLOSION_BUFFER;
            timers.put(uuid, timer);
            lookAt(player, threat.m_20182_().m_82520_(0, threat.m_20192_() / 2.0, 0));
        } else {
            timer--;
            timers.put(uuid, timer);
        }

        // Re-raises the shield whenever use has stopped. The slot index written here is never -1,
        // because MAIN_HAND implies a hotbar shield.
        if (!player.m_6117_()) {
            InteractionHand hand = findShieldHand(player);
            if (hand == InteractionHand.MAIN_HAND)
                player.m_150109_().f_35977_ = findShieldHotbarSlot(player);
            if (hand != null)
                player.m_6672_(hand);
        }

        // Keeps the f_82480_ component of m_20184_(), the one lookAt treats as vertical, and
        // zeroes the other two.
        player.m_20334_(0, player.m_20184_().f_82480_, 0);
        player.m_6862_(false);

        if (timer <= 0)
            endProtection(player);
    }

    // 停止使用物品
    private void endProtection(Player player) {
        // Stops item use before restoring the saved PlayerState, clears all three maps, and
        // releases the lock last.
        UUID uuid = player.m_20148_();
        player.m_5810_();

        PlayerState state = savedStates.remove(uuid);
        if (state != null)
            state.restore(player);
        targets.remove(uuid);
        timers.remove(uuid);

        PriorityManager.release(uuid, PRIORITY);
    }

    // forceEnd 用于当本 handler 自己需要被打断（例如被更高优先级占用）时的清理
    private void forceEnd(Player player) {
        // Does the same teardown as endProtection, but returns without touching anything for a
        // player who has no targets entry.
        UUID uuid = player.m_20148_();
        // 仅当本 handler 确实持有状态时才恢复并释放锁
        if (!targets.containsKey(uuid))
            return; // 本 mod 未设置防护，无需处理

        // 恢复保存的玩家原本状态
        player.m_5810_();
        PlayerState state = savedStates.remove(uuid);
        if (state != null)
            state.restore(player);
        targets.remove(uuid);
        timers.remove(uuid);

        // 释放属于我们的优先锁
        PriorityManager.release(uuid, PRIORITY);
    }

    // 查找威胁实体：爆炸即将开裂的苦力怕或 TNT
    private Entity findThreat(Player player, Level level, AABB searchBox) {
        // Uses the same rules as the client handler: a TNT fuse of 1 to 11, a creeper swell of at
        // least 0.8, or any Throwable while reading either value.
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

    private InteractionHand findShieldHand(Player player) {
        if (findShieldHotbarSlot(player) >= 0)
            return InteractionHand.MAIN_HAND;
        if (player.m_21206_().m_41720_() == Items.f_42740_)
            return InteractionHand.OFF_HAND;
        return null;
    }

    private int findShieldHotbarSlot(Player player) {
        for (int i = 0; i < 9; i++) {
            if (player.m_150109_().m_8020_(i).m_41720_() == Items.f_42740_)
                return i;
        }
        return -1;
    }

    /**
     * Both the pair of setter calls and the two fields receive the same yaw and pitch, computed as
     * in the client handler.
     */
    private void lookAt(Player player, Vec3 target) {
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

    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        // Acts only server-side, for players under active protection, with a source carrying
        // DamageTypeTags.f_268415_ and a positive amount.
        if (event.getEntity().m_9236_().f_46443_)
            return;
        if (!(event.getEntity() instanceof Player player))
            return;
        UUID uuid = player.m_20148_();
        if (!targets.containsKey(uuid))
            return; // 只有启动了防护才干预

        if (!event.getSource().m_269533_(DamageTypeTags.f_268415_))
            return;
        if (event.getAmount() <= 0.0F)
            return;

        InteractionHand hand = findShieldHand(player);
        if (hand == null)
            return;
        // findShieldHand can return MAIN_HAND for an unselected hotbar shield, so the stack
        // actually held in that hand is checked again before anything is cancelled.
        ItemStack shield = player.m_21120_(hand);
        if (!shield.m_41619_() && shield.m_41720_() == Items.f_42740_) {
            // The shield takes half the hurt amount truncated to int, so 7.0 gives 3 and 1.5 gives
            // 0, and the whole event is cancelled so the player takes no damage.
            shield.m_41622_((int) (event.getAmount() * 0.5f), player, p -> p.m_21190_(hand));
            event.setCanceled(true);
        }
    }
}
