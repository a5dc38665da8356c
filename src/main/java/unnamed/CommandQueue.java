/*
 * Bounded queue of SoundClip entries that starts its own worker thread when constructed; the
 * thread blocks on take, polls each clip for an action, calls play or stop, and swallows any
 * exception.
 */
package unnamed;

import java.util.concurrent.ArrayBlockingQueue;

final class CommandQueue extends ArrayBlockingQueue implements Runnable {
    private boolean running = false;

    public CommandQueue(int capacity) {
        super(capacity);
        this.running = true;
        new Thread(this).start();
    }

    @Override
    public void run() {
        do {
            while (this.running) {
                try {
                    SoundClip clip = (SoundClip) this.take();
                    Object action = clip.poll();
                    // running is checked again after take, so a clip taken after shutdown is
                    // dropped.
                    if (this.running) {
                        if (action == SoundManager.PLAY) {
                            clip.play();
                        } else if (action == SoundManager.STOP) {
                            clip.stop();
                        }
                    }
                } catch (Exception e) {
                }
            }
            break;
        } while (this.running);
        this.clear();
    }
}
