/*
 * Parses a response string into a new AppDataJSON, replacing obj on each call.
 */
package vdcs.app.lib;

import vdcs.app.AppDataI;

public class AppDataMap {

	public String content;
	public AppDataI obj;
	public AppDataMap(){}
	
	public void parser(String data){	
		content = data;
		obj = new AppDataJSON();
		obj.loader(content);
	}
}
