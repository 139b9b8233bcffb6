/*
 * Contract for blocking on an entry until notify delivers its result by id.
 */
package mustang.thread;

public interface ThreadAccess{
  public Object access(ThreadAccessEntry entry);
  public Object access(ThreadAccessEntry entry,int timeout);

  public void notify(int id,Object result);
}
