package mustang.orm;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import mustang.field.FieldObject;
import mustang.field.Fields;

/**
 * Runs SQL on a connection of a ConnectionManager.
 */
public final class SqlKit {

  /** @return the first row's columns, named by their labels, or null when there is no row */
  public static Fields query(ConnectionManager cm, String sql, Object... params) throws SQLException {
    // Resources close in reverse order (result set, statement, then connection), also when an
    // exception is thrown.
    try(Connection c = cm.getConnection(); PreparedStatement st = prepare(c, sql, params);
        ResultSet rs = st.executeQuery()) {
      if(!rs.next()) {
        return null;
      }
      ResultSetMetaData md = rs.getMetaData();
      // Only the first row is read; any further rows are ignored.
      FieldObject[] fs = new FieldObject[md.getColumnCount()];
      for(int i = 0; i < fs.length; i++) {
        // JDBC columns count from 1. Each value is read now and kept in the field, because the
        // result set is closed on return.
        final Object v = rs.getObject(i + 1);
        fs[i] = new FieldObject() {
          public Object getValue() {
            return v;
          }
        };
        // Labels carry an AS alias when the query gives one.
        fs[i].name = md.getColumnLabel(i + 1);
      }
      return new Fields(fs);
    }
  }

  /** @return the number of rows changed */
  public static int execute(ConnectionManager cm, String sql, Object... params) throws SQLException {
    try(Connection c = cm.getConnection(); PreparedStatement st = prepare(c, sql, params)) {
      return st.executeUpdate();
    }
  }

  /** @return the statement of sql with its ? parameters set to params, in order */
  static PreparedStatement prepare(Connection c, String sql, Object[] params) throws SQLException {
    PreparedStatement st = c.prepareStatement(sql);
    // params[i] binds the (i + 1)th '?', so params must match the placeholders in number and
    // order.
    for(int i = 0; i < params.length; i++) {
      st.setObject(i + 1, params[i]);
    }
    return st;
  }
}
