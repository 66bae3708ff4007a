package vdcs.app.lib;

public class AppVersion {

	@SuppressWarnings("static-access")
	public Long encodeVersion(String version){
		String[] versionpoint = version.split("[.]");
		Long versionLong = 0l;
		
		try{
			for(int i = 0; i < versionpoint.length; i++){
				// The first three parts are weighted 1000^2, 1000, 1 from the left, as in
				// AppAssist.versionNum: "1.2.3" gives 1000000 + 2000 + 3 = 1002003; further parts
				// weigh 0. A non-numeric part stops the loop and keeps the sum so far.
				versionLong += 
				  Long.valueOf(versionpoint[i]) * 
				  (long)Math.pow(10, 3*(2-i));
			}
		}catch(Exception e){
			
		}
		
		return versionLong;
	}
	
}
