/*
 * Connect implementation over a MINA IoSession. Outgoing data is copied into a fresh byte array
 * and written to the session. Incoming buffers are queued by pushData and drained on the executor
 * by run, which passes each to receive. With serialExecute on, at most one drain is scheduled at a
 * time, so buffers are received in order; the running flag, guarded by the deque's lock, records
 * that. init creates the deque and must run before pushData.
 */
package shelby.net;

import java.io.IOException;
import java.util.concurrent.Executor;

import mustang.io.ByteBuffer;
import mustang.net.Connect;
import mustang.net.URL;
import mustang.set.ArrayDeque;
import mustang.thread.RunExecutor;

import org.apache.mina.core.session.IoSession;

public class MinaTcpConnect extends Connect implements Runnable {
    public static final int W_BUFFER_SIZE = 2048;
    public static final int R_BUFFER_SIZE = 2048;
    /**
     * Default capacity of the incoming deque.
     */
    public static final int DATA_BUFFER_SIZE = 64;
    public static final int MAX_DATA_LENGTH = 400 * 1024;
    public static final int SEND_BUFFER_SIZE = 128 * 1024;
    private IoSession ios;
    Executor executor = new RunExecutor();
    private int dataBufferSize = DATA_BUFFER_SIZE;
    private ArrayDeque deque;
    private boolean running;
    private boolean serialExecute = true;

    /**
     * @return the ios
     */
    public IoSession getIoSession() {
        return ios;
    }

    /**
     * @param ios the ios to set
     */
    public void setIoSession(IoSession ios) {
        this.ios = ios;
    }

    public void setSerialExecute(boolean serialExecute) {
        this.serialExecute = serialExecute;
    }

    public Executor getExecutor(Executor executor) {
        return this.executor;
    }

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    public void setDataBufferSize(int dataBufferSize) {
        this.dataBufferSize = dataBufferSize;
    }

    public void open(URL url) {
        super.open(url);
        init();
        open();
    }

    public void init() {
        // setDataBufferSize takes effect only for a deque created by a later init.
        deque = new ArrayDeque(dataBufferSize);
    }

    public void send(ByteBuffer data) {
        ios.write(data.toArray());
    }

    public void send(byte[] data1, int offset1, int len1, byte[] data2, int offset2, int len2) {
        // Both ranges are joined into one array so they go out as a single write.
        byte [] data3 = new byte[len1 + len2];
        System.arraycopy(data1, offset1, data3, 0, len1);
        System.arraycopy(data2, offset2, data3, len1, len2);
        ios.write(data3);
    }

    public void send(byte[] data, int offset, int len) {
        byte [] data1 = new byte[len];
        System.arraycopy(data, offset, data1, 0, len);
        ios.write(data1);
    }

    public void pushData(ByteBuffer data) throws IOException {
        synchronized (deque) {
            // When the deque is full, the buffer is rejected with an IOException instead of
            // blocking.
            if (deque.isFull()) {
                throw new IOException(this + " pushData, deque is full");
            }
            deque.add(data);
            // In serial mode, a buffer pushed while a drain is running is picked up by that drain.
            // Otherwise every push schedules a task, and several can run at once without ordering.
            if (running && serialExecute) {
                return;
            }
            running = true;
        }
        // Scheduled outside the lock, so an executor that runs the task inline does not block
        // other pushers.
        executor.execute(this);
    }

    public void run() {
        ByteBuffer data;
        while (true) {
            // Keeps draining until popData finds the deque empty.
            data = popData();
            if (data != null) {
                receive(data);
            } else {
                break;
            }
        }
    }

    protected ByteBuffer popData() {
        ByteBuffer data;
        synchronized (deque) {
            if (!deque.isEmpty()) {
                data = (ByteBuffer) deque.remove();
            } else {
                // The flag is cleared under the same lock as the empty check. A concurrent push
                // therefore either sees running still true and is popped by this drain, or sees
                // false and schedules a new one, so no buffer is left queued.
                running = false;
                data = null;
            }
        }
        return data;
    }

    public void close() {
        super.close();
        // after what was sent (ExitPort replies, then closes)
        ios.closeOnFlush();
    }

}
