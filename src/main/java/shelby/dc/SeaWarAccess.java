/*
 * Declares saves, deletes and existence checks for messages, plus three mapping overloads that
 * convert between Fields and message objects.
 */
package shelby.dc;

import mustang.field.Fields;

public interface SeaWarAccess{	
	public boolean save(final int type, final Object message);

	public Object mapping(final Fields fields);

	public Fields mapping(final Object message);

	public boolean save(final Object message);

	public void delete(final Object message);

	public boolean isDelete(final Object message);

	public boolean isExist(final Object data, int userId);

	public Fields mapping();
}
