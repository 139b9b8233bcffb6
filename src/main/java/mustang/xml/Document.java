/*
 * Models an XML document node that keeps the declared encoding and standalone flag beside its
 * content. The root element is whatever indexElement(null, null) finds among the children. read
 * expects the reader at START_DOCUMENT, records encoding and standalone, and fails unless the
 * content ends at END_DOCUMENT.
 */
package mustang.xml;

/**
 * 表示XML文档
 **/
public class Document extends Node {

    String  encoding;
    Boolean standalone;

    /**
     * Walks parent links starting at the given node itself, so a Document argument returns itself;
     * returns null when child is null or no ancestor is a Document.
     */
    public final static Document getDocument(Node child){
        for(Node parent=child; parent!=null; parent=parent.parent){
            if(parent instanceof Document){
                return (Document) parent;
            }
        }

        return  null;
    }

	public String getEncoding() {
        return encoding;
    }

	public void setEncoding(String encoding) {
        this.encoding = encoding;
    }

	public Boolean getStandalone() {
        return standalone;
    }

	public void setStandalone(Boolean standalone) {
        this.standalone = standalone;
    }

	public Element getRootElement() {
        Element rootElement=null;
        int i=indexElement(null, null);

        if(i>=0){
            rootElement = (Element)getContent(i);
        }

        return rootElement;
    }

	public void setRootElement(Element rootElement) {
        int i=indexElement(null, null);

        // An existing root is replaced at the same index so its position among sibling content is
        // kept; otherwise the new root is appended after all current content.
        if(i>=0){
            removeContent(i);
        }
        else{
            i=getContentCount();
        }

        addContent(i, rootElement);
    }

    @Override
    public void read(XmlReader reader) {
        reader.require(XmlReader.START_DOCUMENT, null, null);
        reader.nextToken();
        encoding=reader.getInputEncoding();
        standalone=(Boolean)reader.getProperty("http://www.w3.org/XML/properties.html#xmldecl-standalone");
        readContent(reader);

        if(reader.getTokenType()!=XmlReader.END_DOCUMENT){
            throw new XmlReaderException(this+" read, document end unexpected!");
        }
    }

    @Override
    public void write(XmlWriter writer) {
        writer.startDocument(encoding, standalone);
        writeContent(writer);
        writer.endDocument();
    }
}
