package vdcs.app.lib;

public class AppVersion {

	@SuppressWarnings("static-access")
	public Long encodeVersion(String version){
		String[] versionpoint = version.split("[.]");
		Long versionLong = 0l;
		
		try{
			for(int i = 0; i < versionpoint.length; i++){
				// Each part is weighted by 1000^i from the left: "1.2.3" gives 1 + 2000 + 3000000
				// = 3002001. A non-numeric part stops the loop and keeps the sum so far.
				versionLong += 
				  Long.valueOf(versionpoint[i]) * 
				  (long)Math.pow(10, 3*i);
			}
		}catch(Exception e){
			
		}
		
		return versionLong;
	}
	
}
