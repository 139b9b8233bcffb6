package mustang.net;

/**
 * 扩展的Socket连接服务容器，提供自定义消息处理。
 */
public interface ConnectService{
  
  
  /**
	 * @return TransmitHandler 消息处理
	 */
	public TransmitHandler getTransmitHandler();
	
	/**
	 * @param h 消息处理
	 */
	public void setTransmitHandler(TransmitHandler h);
  
  
  /**
   * 关闭Socket连接服务。
   */
  public void close();
}
