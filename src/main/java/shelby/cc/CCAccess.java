/*
 * Checks credentials: valid returns a data buffer, or null to reject.
 */
package shelby.cc;

import mustang.io.ByteBuffer;

public interface CCAccess {
  ByteBuffer valid(String id, String password, String address);
}
