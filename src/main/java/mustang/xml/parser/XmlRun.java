/*
 * Carries an element and its XmlContext so that running it calls context.parse on that element.
 * Both setters need to be called before run.
 */
package mustang.xml.parser;

import mustang.xml.Element;

// 运行解析过程的事件的Runnable类
public class XmlRun implements Runnable {
    XmlContext context;
    Element element;

    public XmlContext getXmlContext() {
        return context;
    }

    public void setXmlContext(XmlContext xmlContext) {
        context = xmlContext;
    }

    public Element getElement() {
        return element;
    }

    public void setElement(Element el) {
        element = el;
    }

    public void run() {
        context.parse(element);
    }
}
