package mustang.util;

import mustang.field.FieldKit;
import mustang.field.FieldValue;
import mustang.log.LogFactory;
import mustang.log.Logger;
import mustang.set.ArrayList;
import mustang.set.ArrayListThreadLocal;
import mustang.text.TextKit;
import mustang.xml.Element;
import mustang.xml.parser.ObjParser;
import mustang.xml.parser.XmlContext;

/**
 * a {@link mustang.util.Sample Sample} factory, global unique 
 * -- use <code>static</code> field to hold parser
 * 
 */
public class SampleFactory extends ObjParser {
	
	/**
	 * Sized to the unsigned short range of sid, since sids index sampleArray directly.
	 */
	public static final int COUNT = 65536; // unsigned short
	public static final String SID="sid";
	public static final Sample[] EMPTY_ARRAY = new Sample[]{};

	private static final Logger log = LogFactory.getLogger(SampleFactory.class);
	
	Sample[] sampleArray = new Sample[COUNT];
	
	/**
	 * @return a Sample or <code>null</code>, don't clone it
	 */
	public Sample getSample(int sid) {
		return sampleArray[sid];
	}
	
	/**
	 * @return the Sample array
	 */
	public Sample[] getSamples() {
		return sampleArray;
	}
	
	public void setSample(Sample sample) {
		// Slot chosen by sid; a later sample with the same sid replaces the earlier one.
		sampleArray[sample.sid] = sample;
	}
	
	/**
	 * @return a "clone" Sample, or <code>null</code> if don't have a such Sample
	 */
	public Sample newSample(int sid) {
		Sample sample = getSample(sid);
		// Stored samples act as prototypes, and callers get clones so the shared instance stays
		// untouched.
		return (sample == null) ? null : (Sample) sample.clone();
	}
	
	/**
	 * @return a "clone" Sample array, not null
	 */
	public Sample[] newSamples(int start, int end) {
		if (start < 0) {
			start = 0;
		}
		// The result has end - start slots, with null where no sample exists. For example,
		// newSamples(-5, 3) clamps start to 0 and returns 3 slots, for sids 0 to 2.
		if(end > sampleArray.length) {
			end = sampleArray.length;
		}
		if(start >= end) return EMPTY_ARRAY;
		int i, j;
		Sample[] temp = new Sample[end - start];
		for (i = start, j = 0; i < end; ++i, ++j) {
			Sample s = sampleArray[i];
			if(s != null) {
				temp[j] = (Sample) s.clone();
			}
		}
		return temp;
	}
	
	public void init(XmlContext context) {
		context.setParser("sample", this);
	}
	
	public Object loadObject(Element el, Class c, XmlContext context) {
		// create Sample
		Object obj;
		try {
			obj = FieldKit.constructDeclared(c, null);
		} catch (Exception e) {
			if (log.isWarnEnabled()) {
				log.warn("loadObject error"
						+ ", construct instance"
						+ ", "
						+ el,
						e);
			}
			return null;
		}
		if(!(obj instanceof Sample)) {
			if (log.isWarnEnabled()) {
				log.warn("normalParse error"
						+ ", not Sample"
						+ ", "
						+ el,
						null);
			}
			return null;
		}
		Sample sample = (Sample) obj;
		
		// read sid
		String str = getAttribute(el, context, SID);
		if (str == null) {
			if (log.isWarnEnabled()) {
				log.warn("normalParse error"
						+ ", null sid"
						+ ", "
						+ el,
						null);
			}
			return null;
		}
		// The sid must be present. Without it nothing is registered and null is returned.
		sample.sid = TextKit.parseInt(str);
		
		// read attributes
		listAttributes(el, context, sample, 
				ArrayListThreadLocal.getArrayList());

		// save it
		setSample(sample);
		
		// The sample is registered in sampleArray before being returned.
		return obj;
	}
	
	/**
	 * the <code>lis</code> must clear safely
	 * the <code>el</code> must set to be reused
	 * @param lis <code>ArrayList</code> to hold temp data, output parameter, not null
	 */
	public static void listAttributes(Element el, XmlContext context,
			Sample sample, ArrayList lis) {
		// clear
		lis.clear();
		
		// loop element
		do {
			// read attributes
			for (int i = el.getAttributeCount() - 1; i >= 0; --i) {
				// attribute name
				String name = el.getAttributeName(i);
				
				// skip the basic attributes
				if ("id".equalsIgnoreCase(name)
						|| SID.equalsIgnoreCase(name)
						|| "class".equalsIgnoreCase(name)
						|| "macro".equalsIgnoreCase(name)
						|| "load".equalsIgnoreCase(name)) {
					// These attributes drive parsing itself and are not copied into fields of the
					// sample.
					continue;
				}
				
				// skip same attribute if already contained
				if(lis.contain(name)) {
					// The element is read before its macro parents, so a name set nearer the
					// element wins and parent values for it are ignored.
					continue;
				}
				
				// add atrribute to list
				lis.add(name);
				
				// attribute value
				String str = el.getAttributeValue(i);
				
				// set the private field
				FieldKit.setDeclaredField(sample.getClass(), 
						sample, name, new FieldValue(null, str));
			}
	
			// check set
			if (el.getSource() == NONE) {
				// NONE marks a chain already resolved to end here, so the macro lookup is not
				// repeated.
				return;
			}
			
			// check source
			Element parent = (Element) el.getSource();
			// A null source means the macro parent has not been resolved yet. The outcome, a
			// parent or NONE, is stored on el so later loads reuse it.
			if (parent == null) {
				String str = el.getAttribute("macro");
				if (str != null) {
					parent = (Element) context.get(str);
					if(parent != null) {
						el.setSource(parent);
					} else {
						el.setSource(NONE);
					}
				} else {
					el.setSource(NONE);
				}
			}
			el = parent;
		} while (el != null);
	}
	
}
