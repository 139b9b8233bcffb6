package mustang.xml.parser;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import mustang.field.FieldValue;
import mustang.xml.Element;

/**
 * 对象解析器. With a class attribute (or a tag name holding a '.') a new object of that class is
 * made with its no-argument constructor; without one, the object that the id names in the
 * context is taken. Every other attribute calls the setter of that name with the text
 * converted to its type. Each child element calls the method of its name on the object: its
 * child elements, parsed by the context, are the arguments (a text alone is one argument),
 * and its id attribute names the result.
 */
public class ObjParser extends NormalParser {
	public static final String CLASS = "class";
	/** marks an element whose source has been looked for and is absent */
	public static final Object NONE = new Object();
	static final Object NO = new Object();
	static final Class[] PRIMITIVES = { int.class, long.class, boolean.class, short.class,
			byte.class, double.class, float.class, char.class };
	static final Class[] WRAPPERS = { Integer.class, Long.class, Boolean.class, Short.class,
			Byte.class, Double.class, Float.class, Character.class };

	public Object normalParse(Element el, XmlContext xc, Object container) {
		String cn = getAttribute(el, xc, CLASS);
		if (cn == null && el.getName().indexOf('.') > 0) {
			cn = el.getName();
		}
		Object obj;
		if (cn != null) {
			obj = loadObject(el, xc.loadClass(cn), xc);
		} else {
			String id = getAttribute(el, xc, ID);
			obj = id != null ? xc.get(id) : null;
			if (obj == null) {
				throw new IllegalArgumentException(getClass().getName()
						+ " normalParse, no object, " + el);
			}
			setAttributes(el, obj, xc);
		}
		if (obj != null) {
			Element[] calls = el.getElements();
			for (int i = 0; i < calls.length; i++) {
				call(calls[i], obj, xc);
			}
		}
		return obj;
	}

	public String getAttribute(Element el, XmlContext xc, String name) {
		return el.getAttribute(name);
	}

	/** makes the object and sets its attributes */
	public Object loadObject(Element el, Class c, XmlContext xc) {
		Object obj;
		try {
			Constructor k = c.getDeclaredConstructor();
			k.setAccessible(true);
			obj = k.newInstance();
		} catch (InvocationTargetException e) {
			throw new IllegalArgumentException(el.toString(), e.getCause());
		} catch (Exception e) {
			throw new IllegalArgumentException(el.toString(), e);
		}
		setAttributes(el, obj, xc);
		return obj;
	}

	public void setAttributes(Element el, Object obj, XmlContext xc) {
		for (int i = 0; i < el.getAttributeCount(); i++) {
			String name = el.getAttributeName(i);
			if (ID.equals(name) || CLASS.equals(name)) {
				continue;
			}
			invoke(obj, "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1),
					new Object[] { el.getAttributeValue(i) }, el);
		}
	}

	public Object call(Element m, Object obj, XmlContext xc) {
		Element[] ch = m.getElements();
		Object[] args;
		if (ch.length == 0 && m.getFirstText() != null) {
			args = new Object[] { m.getFirstText() };
		} else {
			args = new Object[ch.length];
			for (int i = 0; i < ch.length; i++) {
				args[i] = xc.parse(ch[i], obj);
			}
		}
		Object r = invoke(obj, m.getName(), args, m);
		String id = m.getAttribute(ID);
		if (id != null && r != null) {
			xc.set(id, r);
		}
		return r;
	}

	/** calls the first public method of that name whose parameters take the arguments */
	public static Object invoke(Object obj, String name, Object[] args, Element el) {
		Method[] ms = obj.getClass().getMethods();
		for (int i = 0; i < ms.length; i++) {
			Class[] ts = ms[i].getParameterTypes();
			if (!ms[i].getName().equals(name) || ts.length != args.length) {
				continue;
			}
			Object[] a = new Object[ts.length];
			int j;
			for (j = 0; j < ts.length && (a[j] = convert(args[j], ts[j])) != NO; j++)
				;
			if (j < ts.length) {
				continue;
			}
			try {
				return ms[i].invoke(obj, a);
			} catch (InvocationTargetException e) {
				Throwable t = e.getCause();
				if (t instanceof RuntimeException) {
					throw (RuntimeException) t;
				}
				throw new IllegalArgumentException(el.toString(), t);
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException(el.toString(), e);
			}
		}
		throw new IllegalArgumentException(ObjParser.class.getName() + " invoke, no method "
				+ name + "/" + args.length + " in " + obj.getClass().getName() + ", " + el);
	}

	/** the argument as the type, NO when it can't be */
	static Object convert(Object arg, Class type) {
		if (arg instanceof FieldValue) {
			FieldValue fv = (FieldValue) arg;
			arg = fv.value;
			if (fv.type != null && fv.type != type && !type.isInstance(arg)) {
				return NO;
			}
		}
		if (arg == null) {
			return type.isPrimitive() ? NO : null;
		}
		for (int i = 0; i < PRIMITIVES.length; i++) {
			if (type == PRIMITIVES[i]) {
				type = WRAPPERS[i];
			}
		}
		if (type.isInstance(arg)) {
			return arg;
		}
		if (!(arg instanceof String)) {
			return NO;
		}
		String s = ((String) arg).trim();
		try {
			if (type == Integer.class) {
				return Integer.valueOf(s);
			} else if (type == Long.class) {
				return Long.valueOf(s);
			} else if (type == Boolean.class) {
				return Boolean.valueOf(s);
			} else if (type == Short.class) {
				return Short.valueOf(s);
			} else if (type == Byte.class) {
				return Byte.valueOf(s);
			} else if (type == Double.class) {
				return Double.valueOf(s);
			} else if (type == Float.class) {
				return Float.valueOf(s);
			} else if (type == Character.class && s.length() > 0) {
				return Character.valueOf(s.charAt(0));
			}
		} catch (NumberFormatException e) {
		}
		return NO;
	}
}
