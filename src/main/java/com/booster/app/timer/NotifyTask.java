/*
 * A timer task that reads the saved lastEnhancer fraction and passes it to the service as a
 * percentage.
 */
package com.booster.app.timer;

import com.mellenor.volumebooster.service.VolumeBoosterServices;

import java.util.TimerTask;

/**
 * Re-applies the saved boost level to the service, as the service does when it is created.
 */
public class NotifyTask extends TimerTask {
    public final VolumeBoosterServices service;

    public NotifyTask(VolumeBoosterServices service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Runs on the Timer's thread; for example, 0.5 becomes 50, and a missing value gives 0.
        service.setVolumeBoost(-1, (int) (service.preferences.getFloat("lastEnhancer", 0f) * 100));
    }
}
