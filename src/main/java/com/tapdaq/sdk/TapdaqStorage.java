package com.tapdaq.sdk;

import android.support.annotation.Nullable;

import java.util.Map;

/**
 * Encapsulates the local storage on the user's device
 */
interface TapdaqStorage {

    /**
     * @return a boolean flag which indicates whether this Tapdaq client has already completed activation
     * for this application on the calling device.
     */
    Boolean isInitialized();

    /**
     * Save the configuration to local storage
     */
    void saveConfig(TapdaqConfig config);

    /**
     * Save the initialization data to local storage
     */
    void saveInitData(InitData config);

    /**
     * Save the blocked targeting ids and the frequency cap data
     */
    void saveTargetingState(DisplayTracking tracking);

    /**
     * Null when no queue ids have been stored.
     */
    @Nullable
    Map getQueueIds();

    /**
     * Null until a config has been saved.
     */
    @Nullable
    TapdaqConfig getConfig();

    /**
     * Null until init data has been saved.
     */
    @Nullable
    InitData getInitData();

    /**
     * Never null in the shared-preferences implementation; empty lists and maps when nothing is
     * stored.
     */
    DisplayTracking getTargetingState();
}
