package vdcs.app.lib;

/**
 * JSON data whose success is given by its "status" field.
 */

public class AppDataJSON_Node extends AppDataJSON {
	
	@Override
	public boolean isSucceed(){
    	if(obj != null){
	      String status = obj.getString("status");
    	  // Success depends only on status being exactly "succeed"; code is ignored.
    	  return status.equals("succeed");
    	}else{
    	  return false;
    	}
	}
	@Override
	public boolean isSid(){
		// This format never reports the auth state.
		return false;
	}
}
