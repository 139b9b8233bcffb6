/*
 * Checks credentials against a database table whose table and column names come from the setters,
 * which must be set before valid is called. valid reads the password and name columns for the id
 * and compares the password. It takes the name column as an Integer user id, writes the current
 * time to login_time, and returns a buffer holding just that int.
 */
package shelby.cc;

import mustang.field.FieldObject;
import mustang.field.Fields;
import mustang.io.ByteBuffer;
import mustang.net.DataAccessException;
import mustang.orm.ConnectionManager;
import mustang.orm.SqlKit;
import mustang.util.TimeKit;

public class DBCCAccess implements CCAccess {
  ConnectionManager cm;
  String table, idColumn, pwColumn, nameColumn;

  public ConnectionManager getConnectionManager() {
    return cm;
  }

  public void setConnectionManager(ConnectionManager c) {
    cm = c;
  }

  public String getTable() {
    return table;
  }

  public void setTable(String s) {
    table = s;
  }

  public String getIdColumn() {
    return idColumn;
  }

  public void setIdColumn(String s) {
    idColumn = s;
  }

  public String getPwColumn() {
    return pwColumn;
  }

  public void setPwColumn(String s) {
    pwColumn = s;
  }

  public String getNameColumn() {
    return nameColumn;
  }

  public void setNameColumn(String s) {
    nameColumn = s;
  }

  // escapes a value placed inside a quoted SQL string literal
  private static String escapeSql(String s) {
    if(s == null) {
      return null;
    }
    // For example, o'b becomes o''b, and each backslash is doubled.
    return s.replace("\\", "\\\\").replace("'", "''");
  }

  public ByteBuffer valid(String id, String pw, String address) {
    // Only id is escaped; the table and column names go in exactly as configured.
    String sql = "select " + pwColumn + "," + nameColumn + " from " + table + " where " + idColumn + "='" + escapeSql(id) + "'";
    Fields fields;
    try {
      fields = SqlKit.query(cm, sql);
    }
    catch(Exception ex) {
      throw new DataAccessException(500, DBCCAccess.class.getName() + " valid, db error");
    }
    if(fields == null) {
      // No matching row yields null, which CCManager reports as invalid name or password (560).
      return null;
    }
    FieldObject fs[] = fields.getArray();
    // Columns come back in select order: password first, then name.
    String storedPw = (String)fs[0].getValue();
    // An exact string match is required; a null pw also fails with 560.
    if(pw == null || !pw.equals(storedPw)) {
      throw new DataAccessException(560, DBCCAccess.class.getName() + " valid, invalid pw");
    }
    Object name = fs[1].getValue();
    if(name == null) {
      throw new DataAccessException(500, DBCCAccess.class.getName() + " valid, db nameColumn must be no null");
    }
    // The name column must hold an Integer; any other type makes this cast throw
    // ClassCastException.
    int userId = (Integer)name;
    // The login_time column name is fixed; the values are bound through placeholders.
    String sql1 = "UPDATE " + table + " SET login_time=? WHERE " + idColumn + "=?";
    try {
      SqlKit.execute(cm, sql1, TimeKit.getSecondTime(), id);
    }
    catch(Exception ex) {
      throw new DataAccessException(500,
                                    DBCCAccess.class.getName() +
                                    " valid, update user loginTime error");
    }

    // CCManager stores this buffer as the session reference and passes it to SidEncoder.
    ByteBuffer buffer = new ByteBuffer();
    buffer.writeInt(userId);
    return buffer;
  }
}
