package mustang.net;

import mustang.io.ByteBuffer;

/**
 * 数据访问接口。
 */
public interface DataAccess{

  /**
   * 访问数据。
   * @param url 访问地址
   * @param request 输入数据
   * @return ByteBuffer 输出数据
   */
  ByteBuffer access(URL url, ByteBuffer request);
}
