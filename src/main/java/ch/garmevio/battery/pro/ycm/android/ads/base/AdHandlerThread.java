/*
 * A HandlerThread that repeatedly runs one WorkRunnable on its own looper. start launches the
 * thread, builds a Handler on its looper that uses this object as callback, creates the runnable
 * with a reference to this thread, and queues a first message. Handling that message posts the
 * runnable, so the work runs once right after start. postRunable re-posts the same runnable,
 * either at once or after blocking the calling thread. Both postRunable variants depend on start
 * having run first, because mHandler and workThread are only set there.
 */
package ch.garmevio.battery.pro.ycm.android.ads.base;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

public class AdHandlerThread extends HandlerThread implements Handler.Callback {
    /**
     * Package-private and written only by setRunContent. No method shown here reads it.
     */
    RunContent runContent;
    private Handler mHandler;
    private WorkRunnable workThread;

    public AdHandlerThread() {
        super("AdHandlerThread");
    }

    @Override
    public boolean handleMessage(Message arg0) {
        // Every message, whatever its what value, posts the runnable once more. Returning false
        // also lets the Handler's own handleMessage run afterwards.
        mHandler.post(workThread);
        return false;
    }

    public void postRunable() {
        mHandler.post(workThread);
    }


    /**
     * 等待指定秒数后再投递任务
     */
    public void postRunable(long seconds) {
        try {
            // Blocks the calling thread, not the handler thread. For example, seconds = 3 sleeps
            // 3000 ms on the caller before posting. If interrupted, it prints the stack trace and
            // posts at once.
            Thread.sleep(1000 * seconds);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mHandler.post(workThread);
    }

    public void setRunContent(RunContent runContent) {
        this.runContent = runContent;
    }

    @Override
    public void start() {
        super.start();
        // getLooper waits until the new thread's looper exists, so super.start must come first.
        // Otherwise no looper is available for the Handler.
        mHandler = new Handler(this.getLooper(), this);
        workThread = new WorkRunnable(this);
        Message msg = new Message();
        // The what value is not inspected by handleMessage, so any value would trigger the same
        // first post.
        msg.what = 999;
        mHandler.sendMessage(msg);
    }

}
