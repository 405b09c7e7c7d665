/*
 * Runs submitted jobs one at a time, in the order they were added, on a small thread pool, and can
 * pause, resume or drop pending jobs. addJob wraps each job so that when it finishes or throws,
 * the next queued job is handed to the pool. pauseWork stops that hand-off after the running job
 * completes, startWork restarts it if nothing is active, and clearJobs empties the queue and also
 * lifts any pause.
 */
package com.belvelix.ui.usbmetadata;

import android.util.Log;

import com.belvelix.util.LogUtils;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class MetaWorker {
    private static final String TAG = "metaWorker";  

    /**
     * Names pool threads "metaWorker Task #1", "#2" and so on, counting across all threads this
     * factory creates.
     */
    private final ThreadFactory sThreadFactory = new ThreadFactory() {  
        private final AtomicInteger mCount = new AtomicInteger(1);  

        @Override  
        public Thread newThread(Runnable r) {  
            return new Thread(r, TAG + " Task #" + mCount.getAndIncrement());  
        }  
    };  

    /**
     * Pool queue bounded at 128. The pool keeps 2 core threads, grows to at most 4, and lets extra
     * threads idle for 1 second; the serial executor submits only one job at a time to it.
     */
    private final BlockingQueue<Runnable> sPoolWorkQueue = new LinkedBlockingQueue<Runnable>(128);  


    /** 
     * 綫程池 
     */  
    private final Executor sExecutor = new ThreadPoolExecutor(2, 4, 1, TimeUnit.SECONDS,  
            sPoolWorkQueue, sThreadFactory);  

  

    /** 
     * 一個串行的Executor，使用ArrayDeque來維護所有的任務 
     */  

    private final SerialExecutor sSerialExcutor = new SerialExecutor();  

    public void addJob(Runnable job){  
        sSerialExcutor.execute(job);  
    }  


    public void clearJobs(){  
        sSerialExcutor.clear();  
    }  


    public void startWork(){  
        sSerialExcutor.start();  
    }  

    public void pauseWork(){  
        sSerialExcutor.pause();  
    }  

    /** 
     * 用Java的一些隊列 Queue 來模擬 Handler 
     *  
     */  

    private class SerialExecutor implements Executor {  

        final ArrayDeque<Runnable> mTasks = new ArrayDeque<Runnable>();  

        Runnable mActive;  

        volatile  boolean  isPause = false;  

        /** 
         * 串行地執行任務 
         */  
        public synchronized void execute(final Runnable r) {  
            // The wrapper's finally block chains to the next job even when r throws, so one
            // failing job does not stall the queue.
            mTasks.offer(new Runnable() {  
                public void run() {  
                    try {  
                        r.run();  
                    } finally {  
                        scheduleNext();  
                    }  
                }  
            });  
            // Starts the chain only when idle; otherwise the running job's finally block picks up
            // this job later.
            if (mActive == null) {  
                scheduleNext();  
            }  
        }  

        public synchronized void clear(){  
            mTasks.clear();  
            // Clearing also lifts a pause. A job that is already running still finishes and calls
            // scheduleNext, which then finds the queue empty.
            isPause = false;  
        }  

        public synchronized void pause(){  
            // Takes effect at the next hand-off and does not interrupt the job that is running.
            isPause = true;  
        }  

        public synchronized void start(){  
            isPause = false;  
            if (mActive == null) {  
                scheduleNext();  
            }  
        }  

        protected synchronized void scheduleNext() {  
            try {  
                // When paused, mActive is set to null without polling, so queued jobs stay in
                // place and start can resume them.
                if((mActive = isPause ? null : mTasks.poll()) != null){  
                    LogUtils.printLog("thread", "get a job to scan(serial executor)");  
                    sExecutor.execute(mActive);          
                }else{  
                    LogUtils.printLog("thread", "No job or pausing to scan(serial executor)");
                }  
            } catch (RejectedExecutionException e) {  
                // The polled job is not put back in the queue. Resetting mActive lets a later
                // execute or start call restart the chain.
                mActive = null;  
                Log.e(TAG, "reject to execute,may be pool is full=" + e.toString());  
            } catch (Throwable e) {  

                mActive = null;  
                Log.e(TAG, "fail to execute,something wrong=" + e.toString());  
            }  

        }  
    }  
}
