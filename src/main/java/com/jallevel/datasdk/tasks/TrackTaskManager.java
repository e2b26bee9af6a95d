/*
 * A process-wide single-thread executor, created on first use. Report tasks run one at a time, in
 * submission order, on one background thread.
 */
package com.jallevel.datasdk.tasks;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 上报任务在一个后台线程上依次执行
 */
public class TrackTaskManager {
    private static volatile TrackTaskManager mInstance;
    /**
     * The queue has no bound. If a task throws, a new worker takes over the tasks that follow.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public static TrackTaskManager getInstance() {
        if (mInstance == null) {
            synchronized (TrackTaskManager.class) {
                if (mInstance == null) {
                    mInstance = new TrackTaskManager();
                }
            }
        }
        return mInstance;
    }

    private TrackTaskManager() {
    }

    public void addTrackEventTask(Runnable task) {
        // Returns at once, and the task runs later, off the caller's thread.
        mExecutor.execute(task);
    }
}
