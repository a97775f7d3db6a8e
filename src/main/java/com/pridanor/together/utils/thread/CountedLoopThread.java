/*
 * Runs onIteration at most count times, passing 0 to count-1, and blocks on the inherited pause
 * lock before each call; clearing running ends the loop before the next call.
 */
package com.pridanor.together.utils.thread;

public abstract class CountedLoopThread extends LoopThread {

    private int count;

    public boolean running = true;

    public CountedLoopThread(int count) {
        this.count = count;
    }

    protected abstract void onIteration(int it);

    @Override
    public void run() {
        for (int iteration = 0; iteration < count; ++iteration) {
            synchronized (lock) {
                // Pause is checked before running, so a paused thread must be woken through lock
                // before it can stop.
                if (paused) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (!running) {
                break;
            }

            onIteration(iteration);
        }
    }
}
