package org.torvotro.locker.version;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.Map;

public class VersionInfo implements Serializable {
	private static final long serialVersionUID = 6317794712430020731L;

	
	/** The deprecation time */
	@Expose
	public Long deprecation_time;
	
	/** Warning time */
	@Expose 
	public Long warn_time;
	
	/** Server time */
	@Expose
	public Long server_time;
	
	/** Whether this version is deprecated */
	@Expose
	public Boolean deprecated;
	
	/** New url */
	public String new_url;
	
	/** Other values */
	@Expose
	public Map<String, String> values;
}
