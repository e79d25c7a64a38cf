/*
 * Stand-in for the host framework: runs the submitted tasks in order on one worker thread.
 */
package com.amazon.ebook.util.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class TaskScheduler
{
    private static TaskScheduler instance;

    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        public Thread newThread(Runnable r)
        {
            Thread t = new Thread(r, "TaskScheduler");
            t.setDaemon(true);
            return t;
        }
    });

    public static synchronized TaskScheduler getInstance()
    {
        if (instance == null) {
            instance = new TaskScheduler();
        }
        return instance;
    }

    public void submit(Runnable task, String name)
    {
        worker.execute(task);
    }
}
