/*
 * Mod entry point whose constructor registers the explosion-shield and water-bucket handlers on
 * the Forge event bus, and adds the client shield handler only on a client distribution.
 */
package com.jaldavio;

import com.jaldavio.handler.ExplosionShieldClientHandler;
import com.jaldavio.handler.ExplosionShieldHandler;
import com.jaldavio.handler.WaterBucketHandler;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

@Mod(McSoEasyMod.MOD_ID)
public class McSoEasyMod {
    public static final String MOD_ID = "jaldavio";

    public McSoEasyMod() {
        // Register server-side handlers
        MinecraftForge.EVENT_BUS.register(new ExplosionShieldHandler());
        MinecraftForge.EVENT_BUS.register(new WaterBucketHandler());

        // Client-side specific handlers
        if (FMLEnvironment.dist.isClient()) {
            // Registered as a class rather than an instance, so only its static @SubscribeEvent
            // methods receive events.
            MinecraftForge.EVENT_BUS.register(ExplosionShieldClientHandler.class);
        }
    }
}
