/*
 * Static helpers that read an asset file as a string and a filesystem file as Base64 text. On
 * failure both return an empty string, and the second also logs the path.
 */
package vdcs.app.lib;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import vdcs.app.AppCommon;
import vdcs.util.code.utilCoder;

public class AppIO {
/**
 * GET file in ANDROID:assets folder 
 */
	public static String 
	getContentAssets(Context context,String file){
		
		 // An IOException leaves this empty, so a missing asset and an empty one look the same to
		 // the caller.
		 String result = "";

	     try {
	            InputStream is     = context.getResources().getAssets().open(file);
	            result             = utilCoder.stream2string(is);
	        } catch (IOException e) {
	            
	        }
	        
	        return     result;
	}
	
/**
 * Read a file and return its content base64 encoded
 */
	public static String 
	file2basecode(String path){
		
		String result = "";
		File file=new File(path);
	    try { 
	       
	        FileInputStream inputFile = new FileInputStream(file);    
	        // The buffer is sized from the file length cast to int and filled by one read before
	        // encoding.
	        byte[] buffer = new byte[(int)file.length()]; 
	        inputFile.read(buffer); 
	        inputFile.close(); 
	        result = utilCoder.base64EncodeByte(buffer);
	        
	    } catch (Exception e) { 
	    	AppCommon.logi("file2basecode","path["+path+"] no found.");
	    	result = "";
	    } 
		return result;
	}
}
