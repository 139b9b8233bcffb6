/*
 * Carries a request id and a result slot; the result stays NONE until a notifier sets it.
 */
package mustang.thread;

public class ThreadAccessEntry{
  private static int entryId=0;

  /** 新标识 */
  public static synchronized int newId(){
    // Synchronized so that concurrent callers get distinct ids; the counter wraps on int overflow.
    return entryId++;
  }

  // 无结果对象
  public static final Object NONE=new Object();
  // 无返回值对象
  public static final Object VOID=new Object();

  // 标识
  int id=hashCode();
  // 结果
  Object result=NONE;

  public ThreadAccessEntry(int id,Object result){
    this.id=id;
    this.result=result;
  }

  public ThreadAccessEntry(){
    this(newId(),NONE);
  }

  public ThreadAccessEntry(Object result){
    this(newId(),result);
  }

  /** 返回标识 */
  public int getId(){
    return id;
  }

  /** 返回结果 */
  public Object getResult(){
    return result;
  }

  /**
   * Hook that ThreadAccessHandler.access runs after registering the entry and before waiting; it
   * is empty here.
   */
  public void access(){}
}
