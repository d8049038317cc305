/*
 * Produces lowercase 32-character hex MD5 digests of files and of string parameter maps.
 * genSign(File) streams the file in 256 KiB chunks, while genLittleFileSign memory-maps the whole
 * file. genSign(Map) hashes the parameters in sorted-key order. On failure genSign(File) returns
 * null; the other methods return "".
 */
package cn.dradaria.cloud.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

public class DigestSignUtil {
    /**
     * Hex digit table indexed by a 4-bit value, 0 to 15.
     */
    private static char[] sHexChar = {'0','1','2','3','4','5','6','7','8','9',
        'a','b','c','d','e','f'};
	public static String genSign(File file){
		FileInputStream fis=null;
		try
		{
			fis = new FileInputStream(file);
			// 256 KiB read buffer; the loop ends when read returns -1 at end of file.
			byte buffer[] = new byte[1024 * 256];
			int len = -1;
			MessageDigest sha1 = MessageDigest.getInstance("MD5");
			while ((len = fis.read(buffer)) > 0)
			{
				sha1.update(buffer, 0, len);
			}
			return toHexString(sha1.digest());
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (fis != null)
			{
				try
				{
					fis.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Emits two characters per byte, high nibble first. For example, byte 0xA3 gives 'a' from
	 * (0xA3 & 0xf0) >>> 4 = 10 and then '3'. Masking before the shift keeps the sign bit out.
	 */
	private static String toHexString(byte[] bytes){  
        StringBuilder ret = new StringBuilder(bytes.length*2);  
        for (int i=0;i<bytes.length; i++) {  
            ret.append(sHexChar[(bytes[i] & 0xf0) >>> 4 ]);  
            ret.append(sHexChar[bytes[i] & 0xf ]);  
        }  
        return ret.toString();  
    }
	
	public static String genLittleFileSign(File i_file){
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(i_file);
			// Maps the whole file at once, so the entire length is hashed in one update.
			MappedByteBuffer byteBuffer = inputStream.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, i_file.length());
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(byteBuffer);
			// Signum 1 makes the digest positive. Leading zero bytes vanish in BigInteger, so
			// "%032x" pads back to 32 digits; a digest starting 0x00 prints 30 significant digits
			// plus two leading zeros.
			BigInteger bi = new BigInteger(1, md5.digest());
			return String.format("%032x", bi);
		} catch (NoSuchAlgorithmException | IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Concatenates key=value pairs in sorted key order with no separators and hashes the result.
	 * For example, {b:"2", a:"1"} hashes "a=1b=2". An empty map returns "" without hashing, and a
	 * null value is appended as "null".
	 */
	public static String genSign(Map<String,String> p_params){
		if(p_params.size() == 0){
			return "";
		}
		String strMD5 ="";
		Set<String> keys = p_params.keySet();
		int keysSize=keys.size();
		// Keys are sorted by String natural order, that is, by UTF-16 code units, so uppercase
		// sorts before lowercase.
		String[] sortedKeys = keys.toArray(new String[keysSize]);
		Arrays.sort(sortedKeys);
		StringBuilder sb = new StringBuilder();
		
		for(String key : sortedKeys){
			sb.append(key).append("=").append(p_params.get(key));
		}

		strMD5 = DigestSignUtil.md5(sb.toString());
		return strMD5;
	}
	
	public static String md5(String pwd){
		try { 
	        MessageDigest md = MessageDigest.getInstance("MD5"); 
	        // getBytes uses the platform default charset, which is UTF-8 on Android.
	        md.update(pwd.getBytes()); 
	        byte[] digest = md.digest(); 
	        StringBuilder sb = new StringBuilder(); 
	        for (byte b : digest) { 
	            int tb = b; 
	            // Converts the signed byte to 0..255; for example, -1 becomes 255 and prints "ff".
	            // Values below 16 get a leading '0', so 0x05 prints "05" and the output is always
	            // 32 characters.
	            tb &= 0xff; 
	            if (tb < 16) { 
	                sb.append('0');
	            } 
	            sb.append(Integer.toHexString(tb)); 
	        } 
	        return sb.toString(); 
	    } catch (NoSuchAlgorithmException e) { 
	        e.printStackTrace(); 
	        return ""; 
	    }   
	}


}
