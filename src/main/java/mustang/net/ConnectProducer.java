package mustang.net;

/**
 * 一个可以产生连接的类。
 */
public interface ConnectProducer{
  
  
  /**
   * 获取一个连接。
   * @return {@link Connect}
   */
  public Connect getConnect();
}
