/*
 * Declares sid-keyed calls: an availability check, active, exit, and a load by sid and address
 * that returns an IntField.
 */
package shelby.ds;

import mustang.field.IntField;

public interface DSCAccess {

	public boolean canAccess();

	public void active(String sid);

	public void exit(String sid);

	public IntField load(String sid, String address);

}
