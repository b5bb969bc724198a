/*
 * Compresses and decompresses whole byte arrays in memory with the java.util.zip GZIP streams,
 * copying through 1024-byte chunks; both methods log an IOException and return null rather than
 * throw.
 */
package org.example.ScriptBridge;

import android.app.Activity;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.util.ByteArrayBuffer;

public class GZipArchive
{
	private Activity mActivity;
	
	public GZipArchive(Activity ac)
	{
		mActivity = ac;
	}
	
	public byte[] Compress(byte[] data)
	{		
		try
		{
			ByteArrayInputStream bais = new ByteArrayInputStream(data, 0, data.length);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			GZIPOutputStream gzos = new GZIPOutputStream(baos);
			
			byte[] tmpBuf = new byte[1024];
			int len;
			while ((len = bais.read(tmpBuf)) != -1) 
			{
				gzos.write(tmpBuf, 0, len);
			}
			bais.close();
			// Closing the GZIP stream finishes deflation and writes the trailer into baos, so the
			// array must be taken only after this.
			gzos.close();
			
			return baos.toByteArray();
		}
		catch (java.io.IOException e)
		{
			e.printStackTrace();
			Log.e("GZipArchive","Compress:IOException :" + e.getMessage());
			return null;
		}
	}
	
	public byte[] Decompress(byte[] data)
	{	
		try
		{
			final int bufferSize = 1024;
			int len;		
			// The constructor reads the GZIP header at once, so non-GZIP input fails here and the
			// method returns null.
			GZIPInputStream gzis = new GZIPInputStream(new ByteArrayInputStream(data, 0, data.length));					
			ByteArrayBuffer dst = new ByteArrayBuffer(0);
			byte[] b = new byte[bufferSize];
			while ((len = gzis.read(b)) != -1)
			{
				dst.append(b, 0, len);
			}
			gzis.close();
			return dst.toByteArray();
		}
		catch (java.io.IOException e)
		{
			e.printStackTrace();
			Log.e("GZipArchive","Decompress:IOException :" + e.getMessage());
			return null;
		}		
	}
		
}
