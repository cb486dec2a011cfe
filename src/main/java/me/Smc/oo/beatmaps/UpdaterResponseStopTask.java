/*
 * Timer task that stops whichever thread runs it, which is the thread of the Timer that scheduled
 * it.
 */
package me.Smc.oo.beatmaps;

import java.util.TimerTask;

class UpdaterResponseStopTask
extends TimerTask {
    final UpdaterResponseReceiver receiver;

    UpdaterResponseStopTask(UpdaterResponseReceiver updaterResponseReceiver) {
        this.receiver = updaterResponseReceiver;
    }

    @Override
    public @SuppressWarnings("deprecation") void run() {
    	Thread.currentThread().stop();
    }
}
