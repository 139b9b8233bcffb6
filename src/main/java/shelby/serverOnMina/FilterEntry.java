/*
 * Pairs a filter-chain name with an IoFilter; MinaConnectServer adds each entry to the acceptor
 * chain under its name.
 */
package shelby.serverOnMina;

import org.apache.mina.core.filterchain.IoFilter;

public class FilterEntry {

	public final String name;
	
	public final IoFilter filter;
	
	public FilterEntry(String name, IoFilter filter){
		// Both the name and the filter are required.
		if(name ==null || filter == null){
			throw new IllegalArgumentException("fuck you");
		}
		this.name =name;
		this.filter = filter;
	}
	
	private FilterEntry(){
		this.name =null;
		this.filter = null;
	}
	
}
