package mustang.event;

/** 动作监听器 */
public interface ActionListener
{
	/**
	 * DataAccessHandler sends type 1 with a reply body and type 2 with a DataAccessException.
	 */
	public void action(ActionEvent e);
}
