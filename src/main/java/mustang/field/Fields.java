package mustang.field;

/** 一组域，例如一行查询结果 */
public class Fields
{
	FieldObject[] array;

	/**
	 * Keeps the given array itself, and getArray returns that same array.
	 */
	public Fields(FieldObject[] array) {this.array = array;}

	public FieldObject[] getArray() {return array;}
}
