/*
 * Gives each thread its own Random1 generator, created on that thread's first getRandom call.
 */
package mustang.math;

public final class RandomThreadLocal extends ThreadLocal{
  
  private static final ThreadLocal instance = new RandomThreadLocal();
  
  public static Random getRandom(){
    return (Random)instance.get();
  }
  
  protected Object initialValue(){
    return new Random1();
  }
}
