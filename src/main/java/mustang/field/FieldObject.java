package mustang.field;

/** 有名称的域值 */
public abstract class FieldObject
{
	/** 名称 */
	public String name;

	public String getName() {return name;}

	/** 域值，基本类型包装成对象 */
	public abstract Object getValue();

	/**
	 * Prints as name=value, using the subclass's boxed value.
	 */
	public String toString() {return name+"="+getValue();}
}
