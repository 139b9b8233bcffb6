package mustang.net;

/**
 * 数据访问异常: a status code (sent as the reply status) and optional text variables.
 */
public class DataAccessException extends RuntimeException {
	private static final long serialVersionUID = 1L;
	/**
	 * The status code: DataAccessHandler puts the reply status here, or 408 on timeout.
	 */
	int type;
	/**
	 * Null when the two-argument constructor is used.
	 */
	String[] variables;
	public DataAccessException(int type, String message) {
		this(type, message, null);
	}
	public DataAccessException(int type, String message, String[] variables) {
		super(message);
		this.type = type;
		this.variables = variables;
	}
	public int getType() {
		return type;
	}
	public String[] getVariables() {
		return variables;
	}
	@Override
	public String toString() {
		return super.toString() + "[type=" + type + "]";
	}
}
