package mustang.field;

/** 带类型的值，type 为 null 时 value 是待转换的字符串 */
public class FieldValue
{
	/**
	 * A null type means value is a string that FieldKit converts to the field's type.
	 */
	public Class type;
	public Object value;

	public FieldValue(Class type, Object value)
	{
		this.type = type;
		this.value = value;
	}

	public String toString() {return value+"("+type+")";}
}
