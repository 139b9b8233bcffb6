package mustang.orm;

/**
 * The database a data access object works on.
 */
public class Persistence {
  /**
   * Set from the xml; null until setConnectionManager is called.
   */
  ConnectionManager cm;

  public ConnectionManager getConnectionManager() {
    return cm;
  }

  public void setConnectionManager(ConnectionManager c) {
    cm = c;
  }
}
