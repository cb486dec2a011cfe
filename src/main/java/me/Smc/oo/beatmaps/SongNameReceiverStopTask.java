/*
 * Timer task that stops the thread executing it, which is the thread of the Timer that scheduled
 * it.
 */
package me.Smc.oo.beatmaps;

import java.util.TimerTask;

class SongNameReceiverStopTask
extends TimerTask {
    final SongNameReceiver receiver;

    SongNameReceiverStopTask(SongNameReceiver songNameReceiver) {
        this.receiver = songNameReceiver;
    }

    @Override
    public @SuppressWarnings("deprecation") void run() {
        Thread.currentThread().stop();
    }
}
