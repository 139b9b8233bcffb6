/*
 * Reports an XmlReader parsing error with an optional row and column; every constructor delegates
 * to the four-argument one, passing -1 for both when no position is given.
 */
package mustang.xml;

/**
 * 表示 XmlReader 解析错误
 **/
public class XmlReaderException extends RuntimeException {

    private static final long serialVersionUID = 4744399291756992253L;

    protected int row;
    protected int column;

    public XmlReaderException(String msg){
        this(msg, (Throwable)null, -1, -1);
    }

	public XmlReaderException(Throwable cause){
        this(null, cause, -1, -1);
    }

	public XmlReaderException(String msg, Throwable cause){
        this(msg, cause, -1, -1);
    }

	public XmlReaderException(String msg, int row, int column){
        this(msg, null, row, column);
    }
    
	public XmlReaderException(String msg, Throwable cause, int row, int column){
        super(msg, cause);
        this.row=row;
        this.column=column;
    }

	/**
	 * Returns -1 when the exception was built without a position.
	 */
	public int getRowNumber() {
        return this.row;
    }

	public int getColumnNumber() {
        return this.column;
    }
}
