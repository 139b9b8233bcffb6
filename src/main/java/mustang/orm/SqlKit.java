package mustang.orm;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

import mustang.field.FieldObject;
import mustang.field.Fields;

/**
 * Runs SQL on a connection of a ConnectionManager.
 */
public final class SqlKit {

  /** @return the first row's columns, named by their labels, or null when there is no row */
  public static Fields query(ConnectionManager cm, String sql) throws SQLException {
    try(Connection c = cm.getConnection(); Statement st = c.createStatement();
        ResultSet rs = st.executeQuery(sql)) {
      if(!rs.next()) {
        return null;
      }
      ResultSetMetaData md = rs.getMetaData();
      FieldObject[] fs = new FieldObject[md.getColumnCount()];
      for(int i = 0; i < fs.length; i++) {
        final Object v = rs.getObject(i + 1);
        fs[i] = new FieldObject() {
          public Object getValue() {
            return v;
          }
        };
        fs[i].name = md.getColumnLabel(i + 1);
      }
      return new Fields(fs);
    }
  }

  /** @return the number of rows changed */
  public static int execute(ConnectionManager cm, String sql) throws SQLException {
    try(Connection c = cm.getConnection(); Statement st = c.createStatement()) {
      return st.executeUpdate(sql);
    }
  }
}
