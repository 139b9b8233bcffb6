package mustang.field;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/** 反射工具，可以访问非公开的构造方法和域 */
public final class FieldKit
{
	private FieldKit() {}

	/** 用声明的构造方法（可以不公开）创建对象，args 为 null 时用无参构造方法 */
	public static Object constructDeclared(Class c, Object[] args) throws Exception
	{
		// A null args means the no-argument constructor.
		if(args == null) args = new Object[0];
		Constructor[] cs = c.getDeclaredConstructors();
		// Only the parameter count is matched, so the first declared constructor with that many
		// parameters is used, whatever its parameter types.
		for(int i = 0; i < cs.length; i++)
		{
			if(cs[i].getParameterTypes().length != args.length) continue;
			cs[i].setAccessible(true);
			return cs[i].newInstance(args);
		}
		throw new NoSuchMethodException(c.getName()+" <init>/"+args.length);
	}

	/** 设置 c 或其父类中声明的域，类型为 null 的字符串值按域的类型转换 */
	public static void setDeclaredField(Class c, Object obj, String name, FieldValue fv)
	{
		Field f = null;
		// Walks up through the superclasses until a field of this name turns up, so the nearest
		// declaration wins over one with the same name in a parent.
		for(Class k = c; k != null && f == null; k = k.getSuperclass())
		{
			try
			{
				f = k.getDeclaredField(name);
			}
			catch(NoSuchFieldException e)
			{
			}
		}
		if(f == null)
			throw new IllegalArgumentException(FieldKit.class.getName()+" setDeclaredField, no field "+name+" in "+c.getName());
		Object v = fv.value;
		// Only untyped string values are converted; a value with a type is set as it is.
		if(fv.type == null && v instanceof String) v = toType((String)v, f.getType());
		try
		{
			f.setAccessible(true);
			f.set(obj, v);
		}
		catch(IllegalAccessException e)
		{
			throw new IllegalArgumentException(FieldKit.class.getName()+" setDeclaredField, "+name, e);
		}
	}

	static Object toType(String s, Class t)
	{
		if(t == String.class || t == Object.class) return s;
		// Strings are trimmed for every type except String and Object. Boolean.valueOf gives false
		// for anything but "true" in any case. A char takes the first character.
		s = s.trim();
		if(t == Integer.TYPE || t == Integer.class) return Integer.valueOf(s);
		if(t == Long.TYPE || t == Long.class) return Long.valueOf(s);
		if(t == Boolean.TYPE || t == Boolean.class) return Boolean.valueOf(s);
		if(t == Short.TYPE || t == Short.class) return Short.valueOf(s);
		if(t == Byte.TYPE || t == Byte.class) return Byte.valueOf(s);
		if(t == Float.TYPE || t == Float.class) return Float.valueOf(s);
		if(t == Double.TYPE || t == Double.class) return Double.valueOf(s);
		if(t == Character.TYPE || t == Character.class) return Character.valueOf(s.charAt(0));
		throw new IllegalArgumentException(FieldKit.class.getName()+" setDeclaredField, can't convert to "+t.getName());
	}
}
