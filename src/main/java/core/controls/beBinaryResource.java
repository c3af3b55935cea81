/*
 * Describes a binary attachment, with its type, identifiers, GPS readings and transfer counters,
 * and moves its content between memory, content URIs and files on the device. Content starts
 * either in Bytes or behind a Uri. WriteBinaryFile or CopyFile stores it as FileName under
 * Registry.BINARIES_DIR, sets LocalPath and drops Bytes. After that, GetImage decodes the file and
 * DeleteFile removes it. FileName must be set before writing or copying, and failures are passed
 * to ExceptionsManager.PublishThrow.
 */
package core.controls;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.DocumentsContract;

import core.exceptions.ExceptionsManager;
import core.general.Registry;
import core.log.LogManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class beBinaryResource  {
	/**
	 * Random UUID string in every constructor that takes arguments; left null by the no-argument
	 * constructor.
	 */
	public String GUID;
	public String Entity;
	public String RefID1;
	public String RefID2;

	/**
	 * In-memory content, set to null once it has been written to disk.
	 */
	public byte[] Bytes;

	public String AddInfo1;

	public String FileName;
	public String Extension;
	public String RepositoryFolder;
	public String AnswerGUID;
	public int Uploaded;
	public enumBinaryType Type;
	/**
	 * Path of the on-disk copy; empty until a file is written or copied, unless it is passed to
	 * the constructor.
	 */
	public String LocalPath;
	public int Exported;

	public double Latitude;
	public double Longitude;
	public String Provider;
	public float Accuracy;
	public long GpsTime;

	public int Attempts;
	public int TransferID;
	public long TransferStateOn;
	
	public String FriendlyName;
	
	/**
	 * Leaves GUID and Entity null and Type NONE, so WriteBinaryFile rejects this object until a
	 * type is set.
	 */
	public beBinaryResource(){
		RefID1 = "";
		RefID2 = ""; 
		Bytes  = null;
		AddInfo1 = "";
		FileName = "";
		Extension= "";
		RepositoryFolder = "";
		AnswerGUID = "";
		Uploaded = 0;
		Type = enumBinaryType.NONE;
		LocalPath ="";
		Exported = 0;
		
		Latitude =0;
		Longitude = 0;
		Provider = "";
		Accuracy = 0;
		GpsTime = 0;
		
		Attempts = 0;
		TransferID = 0;
		TransferStateOn = 0;
		
		FriendlyName = "";
		
	}

	public beBinaryResource(enumBinaryType type){
		UUID uuid = UUID.randomUUID();
		GUID = uuid.toString();
		RefID1 = "";
		RefID2 = ""; 
		Bytes  = null;
		AddInfo1 = "";
		FileName = "";
		Extension= "";
		RepositoryFolder = "";
		AnswerGUID = "";
		Uploaded = 0;
		Type = type;
		LocalPath ="";
		Exported = 0;
		
		Latitude =0;
		Longitude = 0;
		Provider = "";
		Accuracy = 0;
		GpsTime = 0;
		
		Attempts = 0;
		TransferID = 0;
		TransferStateOn = 0;
		
		FriendlyName = "";
	}

	/**
	 * Keeps a reference to the given array rather than copying it.
	 */
	public beBinaryResource(byte[] data,enumBinaryType type){
		UUID uuid = UUID.randomUUID();
		GUID = uuid.toString();
		RefID1 = "";
		RefID2 = ""; 
		Bytes  = data;
		AddInfo1 = "";
		FileName = "";
		Extension= "";
		RepositoryFolder = "";
		AnswerGUID = "";
		Uploaded = 0;
		Type = type;
		LocalPath ="";
		Exported = 0;
		
		Latitude =0;
		Longitude = 0;
		Provider = "";
		Accuracy = 0;
		GpsTime = 0;
		
		Attempts = 0;
		TransferID = 0;
		TransferStateOn = 0;
		
		FriendlyName = "";
	}

	/**
	 * Only records the path; the file is not read or checked here.
	 */
	public beBinaryResource(String pathFile,enumBinaryType type){
		UUID uuid = UUID.randomUUID();
		GUID = uuid.toString();
		RefID1 = "";
		RefID2 = ""; 
		Bytes  = null;
		AddInfo1 = "";
		FileName = "";
		Extension= "";
		RepositoryFolder = "";
		AnswerGUID = "";
		Uploaded = 0;
		Type = type;
		LocalPath =pathFile;
		Exported = 0;
		
		Latitude =0;
		Longitude = 0;
		Provider = "";
		Accuracy = 0;
		GpsTime = 0;
		
		Attempts = 0;
		TransferID = 0;
		TransferStateOn = 0;
		
		FriendlyName = "";
	}

	/**
	 * Attempts, TransferID and TransferStateOn are not copied. Bytes is cloned so the two objects
	 * do not share an array, and a null source keeps this object's current Bytes.
	 */
	public void CopyFrom(beBinaryResource bin){
		GUID = bin.GUID;
		Entity = bin.Entity;
		RefID1 = bin.RefID1;
		RefID2 = bin.RefID2; 
		LocalPath = bin.LocalPath;
		FileName = bin.FileName;
		FriendlyName = bin.FriendlyName;
		Extension= bin.Extension;
		RepositoryFolder = bin.RepositoryFolder;
		AnswerGUID = bin.AnswerGUID;
		Exported = bin.Exported;

		AddInfo1 = bin.AddInfo1;
		Uploaded = bin.Uploaded;
		Type = bin.Type;
		
		Latitude = bin.Latitude;
		Longitude =bin.Longitude;
		Provider = bin.Provider;
		Accuracy = bin.Accuracy;
		GpsTime = bin.GpsTime;

		if (bin.Bytes != null)
			Bytes = bin.Bytes.clone();
	}
	
	/**
	 * Derives the extension from Type alone, ignoring the Extension field: VIDEO gives mp4, AUDIO
	 * gives amr and every other type, including NONE and FILE, gives png.
	 */
	public String GetExtension(){
		String ret = "png";
		switch(this.Type){
			case VIDEO:
				ret = "mp4";
				break;
			case AUDIO:
				ret = "amr";
				break;
		}
		return ret;
	}
	
	public String GetRemoteFolder(){
		return "";
	}

	/**
	 * Null Bytes counts as success with nothing written, so callers cannot tell it apart from a
	 * real write.
	 */
	public boolean WriteBinaryFile() throws Exception{
		try{
			if (Bytes == null){
				LogManager.Publish("WriteBinaryFile Bytes is equals null");
				return true; 
			}
			
			if (this.Type == enumBinaryType.NONE)
				throw new Exception("Binary Type is required");
			
			// The folder is not created here, so BINARIES_DIR must already exist; an existing file
			// with the same FileName is overwritten.
			File folder = new File(Registry.BINARIES_DIR);
			File file = new File(folder, this.FileName);
			FileOutputStream fo = new FileOutputStream(file);
			fo.write(this.Bytes);
			fo.flush();
			fo.close();
			this.LocalPath = file.getPath();
			
			// Releases the in-memory copy so the file becomes the only copy of the content.
			this.Bytes = null;
			
			return true;
		}catch(Exception e){
			ExceptionsManager.PublishThrow(e, this.getClass().getSimpleName(), "WriteBinaryFile");
		}
		return false;		
	}
	
	/**
	 * Copies the content behind a Uri into BINARIES_DIR/FileName. Virtual documents are read
	 * through a typed image stream, and all other URIs through an asset file descriptor.
	 */
	public boolean CopyFile(Uri uriLocal) throws Exception
	{
		boolean success = false;
		File file = null;
		FileOutputStream fo = null;
		InputStream inputStream = null; 
		try{
			File folder = new File (Registry.BINARIES_DIR);
			// Unlike WriteBinaryFile, this creates the target folder if it is missing.
			folder.mkdirs();
			file = new File(folder, this.FileName);
			fo = new FileOutputStream(file);
			if (isVirtualFile(uriLocal)){
				inputStream = getInputStreamForVirtualFile(uriLocal, "image/*");
			}
			else{
				AssetFileDescriptor fd = Registry.GetInstance().getContentResolver().
								openAssetFileDescriptor(uriLocal, "r");
				inputStream = fd.createInputStream();
			}
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			int n;
			// Copies 1024 bytes at a time until read returns 0 or -1.
			while ((n = inputStream.read(b)) > 0){
				fo.write(b,0,n);
			}
			fo.flush();
			fo.close();
			LocalPath = file.getPath();
			this.Bytes = null;
			success = true;
			return true;
		}catch(FileNotFoundException e){
			ExceptionsManager.PublishThrow(e, this.getClass().getSimpleName(), "CopyFile_1");
		}catch(Exception e){
			ExceptionsManager.PublishThrow(e, this.getClass().getSimpleName(), "CopyFile_2");
		}finally{
			closeQuietly(inputStream);
			closeQuietly(fo);
			// On failure after the output file was opened, the partly written file is deleted; fo
			// being non-null shows the file was created.
			if (!success && fo != null)
				file.delete();
		}
		return success;
	}
	
	/**
	 * Null is ignored, and an IOException while closing is logged instead of thrown.
	 */
	private static void closeQuietly(Closeable c){
		if (c == null)
			return;
		try{
			c.close();
		}catch(IOException e){
			LogManager.Publish("closeQuietly " + e.getMessage());
		}
	}
	
	/**
	 * Null or empty LocalPath means there is nothing to delete and still returns true. LocalPath
	 * is left unchanged after deletion.
	 */
	public boolean DeleteFile() throws Exception{
		try{
			if (LocalPath != null && LocalPath.equals("") == false)
			{
				File fileDelete = new File(LocalPath);
				if (fileDelete.exists())
					fileDelete.delete();
				Bytes = null;
			}
			return true;
		}catch (Exception e) {
			ExceptionsManager.PublishThrow(e, this.getClass().getSimpleName(), "DeleteFile");
		}
		return false;
	}
	
	/**
	 * Decodes the full-size image; returns null when LocalPath is empty or the file is missing.
	 */
	public Bitmap GetImage() throws Exception{
		try{
			Bitmap bmp = null;
			if (this.LocalPath.equals("") == false)
			{
				File file = new File(this.LocalPath);
				if (file.exists()){
					String filePath = file.getAbsolutePath();
					bmp = BitmapFactory.decodeFile(filePath);
				}
			}
			return bmp;
		}catch (Exception e) {
			ExceptionsManager.PublishThrow(e, this.getClass().getSimpleName(), "GetImage");
		}
		return null;
	}
	
	/**
	 * Decodes a downsampled image in two passes over a stream opened from the file's Uri.
	 */
	@SuppressWarnings("deprecation")
	public Bitmap GetImage(int requiredWidth, int requiredHeight) throws Exception {
		Bitmap bmp = null;
		InputStream in = null;
		try {
			File file = new File(this.LocalPath);
		    if (file.exists()){
				bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
			
	            Uri uri = Uri.fromFile(file);
	            in = Registry.GetInstance().getContentResolver().openInputStream(uri);
	            BitmapFactory.Options dbo = new BitmapFactory.Options();
	
	            // Bounds-only pass: fills outWidth and outHeight without allocating pixels.
	            dbo.inJustDecodeBounds = true;
	            BitmapFactory.decodeStream(in, null, dbo);
	
	
	            int sampleSize = 1;
	
	            int doesticWidth = dbo.outWidth;
	            int doesticHeight = dbo.outHeight;
	            // Halve the size until it drops below the requested bounds
	            while (true) {
	                if ((doesticWidth >= requiredWidth && doesticHeight >= requiredHeight)) {
	                    doesticWidth = doesticWidth / 2;
	                    doesticHeight = doesticHeight / 2;
	                    sampleSize = sampleSize * 2;
	                } else {
	                    break;
	                }
	            }
	            dbo = new BitmapFactory.Options();
	
	            dbo.inSampleSize = sampleSize;
	            dbo.inDensity = 72;
	            // The bounds pass consumed the stream, so it is closed and reopened before the
	            // real decode.
	            closeQuietly(in);
	            in = Registry.GetInstance().getContentResolver().openInputStream(uri);
	            bmp = BitmapFactory.decodeStream(in, null, dbo);
		    }
		}catch (Exception e) {
			ExceptionsManager.PublishThrow(e, this.getClass().getSimpleName(), "GetImage");
		}finally {
			closeQuietly(in);
		}
		return bmp;
	}
	

	// Virtual documents cannot be opened directly and must be read through a typed stream
	private boolean isVirtualFile(Uri uri) {  
		// A URI that is not a document URI is never treated as virtual.
		if (!DocumentsContract.isDocumentUri(Registry.GetInstance().getApplicationContext(), uri)) {  
		     return false;  
		}  
		
		Cursor cursor = Registry.GetInstance().getContentResolver().query(uri,   
		                 new String[] { DocumentsContract.Document.COLUMN_FLAGS }, null, null, null);  
		
		int flags = 0;  
		// An empty cursor leaves flags at 0, which reads as not virtual.
		if (cursor.moveToFirst()) {  
		     flags = cursor.getInt(0);  
		}  
		
		cursor.close();  
		
		return (flags & DocumentsContract.Document.FLAG_VIRTUAL_DOCUMENT) != 0;  
	} 
	
	private InputStream getInputStreamForVirtualFile(Uri uri, String mimeTypeFilter)  
		        throws IOException {  
		
		ContentResolver resolver = Registry.GetInstance().getContentResolver();  
		
		// Uses the first stream type matching the filter. When none matches, the
		// FileNotFoundException is published by CopyFile under "CopyFile_1".
		String[] openableMimeTypes = resolver.getStreamTypes(uri, mimeTypeFilter);  
		
		if (openableMimeTypes == null ||  
		         openableMimeTypes.length < 1) {  
		   throw new FileNotFoundException();  
		}  
		
		return resolver  
		         .openTypedAssetFileDescriptor(uri, openableMimeTypes[0], null)  
		         .createInputStream();  
	}  
}
