package mustang.orm;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * A JDBC connection source set from the xml: url, user, password. Each call opens a new
 * connection, which the caller closes.
 */
public class ConnectionManager {
  String url, user, password;

  public void setUrl(String s) {
    url = s;
  }

  public void setUser(String s) {
    user = s;
  }

  public void setPassword(String s) {
    password = s;
  }

  /**
   * Opens a fresh connection on every call; nothing is pooled here, so each caller must close what
   * it gets.
   */
  public Connection getConnection() throws SQLException {
    return DriverManager.getConnection(url, user, password);
  }
}
