package mustang.math;

/**
 * 伪随机数生成器。
 */
public final class Random1 extends Random {
  
  /** 异或掩码 */
  private static final int MASK = 123459876;
  
  /** 随机数生成模型参数 */
  private static final int M = 2147483647;
  
  /** 随机数生成模型参数 */
  private static final int A = 16807;
  
  /** 随机数生成模型参数 */
  private static final int Q = 127773;
  
  /** 随机数生成模型参数 */
  private static final int R = 2836;
  
  /** 创建伪随机数生成器。 */
  public Random1(){
    super();
  }
  
  /**
   * 创建伪随机数生成器。
   * @param seed 随机种子
   */
  public Random1(int seed){
    super(seed);
  }

  /**
   * 随机数生成器。
   * @return int 非负随机数
   */
  public int randomInt(){
    // The update is the Park-Miller generator using Schrage's split of M = Q*A + R, so A*r never
    // overflows int; a negative result is lifted by adding M.
    int r = seed;
    // The mask is applied to the stored seed on every call.
    r = r ^ MASK;
    int k = r / Q;
    r = A * (r - k * Q) - R * k;
    if (r < 0)
       r += M;
    seed = r;
    return seed;
  }
}
