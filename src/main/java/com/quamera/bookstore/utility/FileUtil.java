/*
 * Static file helpers: one copies a local file byte for byte, the other downloads a URL straight
 * into a file. Neither throws. Failures are printed, and the outcome comes back as a status code
 * or flag.
 */
package com.quamera.bookstore.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

public class FileUtil {
	
	/**
	 * Result codes: 0 if either path is null, -1 if the source is missing or the destination
	 * cannot be opened, -2 on any other I/O error, 1 on success.
	 */
	public static int copyFile(String filesource, String filedest){
		if(filesource==null || filedest==null) return 0;
		
		File fsource = new File(filesource);
		File fdest = new File(filedest);
		
		try(InputStream is = new FileInputStream(fsource);
				OutputStream os = new FileOutputStream(fdest)){
			byte[] buf = new byte[1024];
			int len;
			// read returns -1 at end of stream, which ends the loop.
			while((len=is.read(buf))>0){
				os.write(buf,0,len);
			}
			// Both streams are closed by try-with-resources even when an exception jumps to a
			// catch block.
			os.flush();
		}catch(FileNotFoundException ex){
			ex.printStackTrace();
			return -1;
		}catch(IOException ex){
			ex.printStackTrace();
			return -2;
		}
		
		return 1;
	}
	
	/**
	 * Returns false on any exception, including a malformed address or a failed connection. A
	 * partially written destination file is left in place.
	 */
	public static boolean getFileFromURL(String serverAddress, String destFile){
		boolean status = true;
		try {
	        URL google = new URL(serverAddress);
	        try (ReadableByteChannel rbc = Channels.newChannel(google.openStream());
	                FileOutputStream fos = new FileOutputStream(destFile)) {
	            fos.getChannel().transferFrom(rbc, 0, 1 << 24);  //download for at most 1 << 24 = 16,777,216 byte
	        }
	    }catch(MalformedURLException ex){
	    	status = false;
	    	ex.printStackTrace();
	    }catch(Exception ex){
	    	status = false;
	    	ex.printStackTrace();
	    }
		
		return status;
	}
}
