/*
 * Calls onLoop forever, blocking in lock.wait() when paused is true at the top of a pass; another
 * thread must notify on lock to resume it.
 */
package com.pridanor.together.utils.thread;

public abstract class LoopThread extends Thread {

    protected boolean paused = false;

    protected String lock = "";

    protected abstract void onLoop();

    @Override
    public void run() {
        super.run();

        // There is no exit condition, so the loop ends only if onLoop throws.
        while (true) {
            synchronized (lock) {
                if (paused) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            onLoop();
        }
    }
}
