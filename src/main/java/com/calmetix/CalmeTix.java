/*
 * Declares the mod identifier and a common entry point whose initializer does nothing.
 */
package com.calmetix;

import net.fabricmc.api.ModInitializer;

/**
 * Entry point placeholder.
 */
public class CalmeTix implements ModInitializer {
    public static final String MOD_ID = "calmetix";

    @Override
    public void onInitialize() {
    }
}
