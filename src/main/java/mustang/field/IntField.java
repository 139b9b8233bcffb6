package mustang.field;

/** 整数域 */
public class IntField extends FieldObject
{
	public int value;

	/**
	 * Boxes the int, so callers of getValue see an Integer.
	 */
	public Object getValue() {return Integer.valueOf(value);}
}
