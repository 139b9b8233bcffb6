/*
 * Executor that runs each task at once on the calling thread, so exceptions reach the caller.
 */
package mustang.thread;

import java.util.concurrent.Executor;

public class RunExecutor implements Executor{
	// ------------------------------------------------------------------------
    /** 执行指定运行体 */
    public void execute(Runnable run){
    	run.run();
	}
}
