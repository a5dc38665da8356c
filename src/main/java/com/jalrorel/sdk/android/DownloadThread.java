/*
 * Worker thread that drains ResourceRequest.queue one item at a time. It peeks at the head, fills
 * its data from a local path, the cache or a download, and then removes it. When it finds the
 * queue empty it clears ResourceRequest.worker and exits. The whole loop holds
 * ResourceRequest.lock, while the queue itself is locked only for the peek and the removal, so
 * other threads can enqueue during a load.
 */
package com.jalrorel.sdk.android;

final class DownloadThread extends Thread {
    @Override
    public final void run() {
        int queueSize, failCode;
        ResourceRequest item = null;
        Object referenceLock = ResourceRequest.lock;

        synchronized (referenceLock) {
            while (true) {
                // Any exception is swallowed by the outer loop, and the scan starts again from the
                // queue head.
                try {
                    while (true) {
                        synchronized (ResourceRequest.queue) {
                            item = null;

                            queueSize = ResourceRequest.queue.size();
                            if (queueSize <= 0) {
                                // Clears the worker only if it still refers to this thread, so a
                                // different worker that was set meanwhile stays in place.
                                if (ResourceRequest.worker == this) {
                                    ResourceRequest.setWorker(null);
                                }
                                return;
                            }
                            item = (ResourceRequest) ResourceRequest.queue.elementAt(0);
                        }

                        Assets.sleep(5L);

                        if (item == null) {
                            continue;
                        }

                        if (item.data == null) {
                            // A path starting with "/" is read locally, with no cache lookup and
                            // no retry.
                            if (item.path != null && item.path.startsWith("/")) {
                                item.data = ResourceRequest.loadLocal(item.path);
                            } else {
                                if (item.cacheKey != null) {
                                    item.data = ResourceRequest.loadCached(item.path, item.cacheKey);
                                }

                                if (item.data == null) {
                                    item.data = ResourceRequest.download(item.path, item.cacheKey);
                                    if (item.data == null) {
                                        // attempts counts failed downloads. requeue is called only
                                        // after the first failure, so from the second failure the
                                        // item is dropped with null data.
                                        item.attempts = (failCode = (item.attempts + 1));
                                        if (failCode <= 1) {
                                            ResourceRequest.requeue(item);
                                        }
                                    }
                                }
                            }
                        }

                        synchronized (ResourceRequest.queue) {
                            ResourceRequest.queue.removeElement(item);
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }
    }
}
