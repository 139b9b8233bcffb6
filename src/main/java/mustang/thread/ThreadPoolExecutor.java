/*
 * Executor that forwards tasks to a fixed-size thread pool sized by limit, which defaults to 100.
 */
package mustang.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ThreadPoolExecutor implements Executor{
	             public static final int DATA_BUFFER_SIZE=64;
	// ------------------------------------------------------------------------
	Executor pool;
	int limit=100;
	
    // ------------------------------------------------------------------------
    /** 设置池限制大小 */
    public void setLimit(int limit){
    	this.limit=limit;
	}
    
    // ------------------------------------------------------------------------
    /** 初始化 */
    public void init(){
        // Call init before execute, since pool is null until then; setLimit only affects pools
        // created by a later init.
        pool=Executors.newFixedThreadPool(limit);
    }
    
    // ------------------------------------------------------------------------
    /** 执行指定运行体 */
    public void execute(Runnable run){
    	pool.execute(run);
	}
}
