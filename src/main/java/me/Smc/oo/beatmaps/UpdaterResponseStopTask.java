package me.Smc.oo.beatmaps;

import java.util.TimerTask;

class UpdaterResponseStopTask
extends TimerTask {
    final UpdaterResponseReceiver receiver;

    UpdaterResponseStopTask(UpdaterResponseReceiver songNameReceiver) {
        this.receiver = songNameReceiver;
    }

    @Override
    public @SuppressWarnings("deprecation") void run() {
    	Thread.currentThread().stop();
    }
}
