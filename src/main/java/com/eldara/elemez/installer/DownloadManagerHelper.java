/*
 * Wraps the system DownloadManager so callers can work with a download by its request id: enqueue
 * it, check its status, find where its file was stored on disk, and remove it. Every query builds
 * a fresh DownloadManager query filtered to one id, reads only the first row and closes the cursor
 * before returning. An id the manager no longer knows gives an empty cursor, which getStatus
 * reports as STATUS_FAILED, pendingRequest as false and getLocalFile as null.
 */
package com.eldara.elemez.installer;

import android.app.DownloadManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class DownloadManagerHelper {
	
	private final Context context;
	
	public DownloadManagerHelper(Context context) {
		this.context = context;
	}

	public long enqueue(DownloadManager.Request request) {
		DownloadManager downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
		
		return downloadManager.enqueue(request);
	}

	public boolean pendingRequest(long requestId) {
		
		boolean pendingRequest = false;
		
        Cursor cursor = getCursor(requestId);
        
        // An unknown or removed id gives zero rows, so it counts as not pending.
        boolean validRequest = cursor.getCount() > 0;
        
        if(!validRequest) 
        {
        	cursor.close();
        }
        else
        {
            int statusValue = getStatusValue(cursor);
            cursor.close();
            
            // Paused, pending and running count as in progress; successful and failed downloads do
            // not.
            pendingRequest = isInProgress(statusValue);     	
        }
		
        return pendingRequest;
	}
	
	public int getStatus(long requestId) {
		Cursor cursor = getCursor(requestId);
        int statusValue = getStatusValue(cursor);
        cursor.close();
        
        return statusValue;
	}

	public String getLocalFile(long requestId) {
		Cursor cursor = getCursor(requestId);
		
    	// An empty cursor means the id is unknown, so there is no file to report.
    	boolean success = cursor.moveToFirst();
		if(!success) 
		{
			cursor.close();
			return null;
		}
			
		int uriColumn = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
		String uri = cursor.getString(uriColumn);
		cursor.close();
		
		return getFilePathFromUri(Uri.parse(uri));
	}

	//	URI to file path
	private String getFilePathFromUri(Uri uri) {
		return uri.getScheme().compareToIgnoreCase( "content" ) == 0 ? getFilePathFromContentUri(uri) : uri.getPath();
	}

	private String getFilePathFromContentUri(Uri uri) {
		String filePath = null;
		// Asks the provider for its MediaStore DATA column; filePath stays null when the query
		// returns no cursor or no rows.
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		ContentResolver contentResolver = this.context.getContentResolver();

		Cursor cursor = contentResolver.query( uri, filePathColumn, null, null, null );
		if (cursor != null) 
		{
			if(cursor.moveToFirst()) 
			{
				filePath = cursor.getString(0);
			}
			
			cursor.close();
		}
		
		return filePath;
	}

	public void delete(long requestId) {
		DownloadManager downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
		// Cancels the download if it is still running and removes it from the manager, together
		// with its downloaded file.
		downloadManager.remove(requestId);
	}

    private boolean isInProgress(int statusValue) {
		return statusValue == DownloadManager.STATUS_PAUSED ||
		statusValue == DownloadManager.STATUS_PENDING || 
		statusValue == DownloadManager.STATUS_RUNNING;
	}

	private int getStatusValue(Cursor cursor) {
		boolean success = cursor.moveToFirst();
		if(!success) 
		{
			// Callers read this as "no usable download", for example an id that was already
			// removed.
			return DownloadManager.STATUS_FAILED;
		}
		
		int statusColumn = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
		return cursor.getInt(statusColumn);
	}

	private Cursor getCursor(long requestId) {
		DownloadManager downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
		
	    DownloadManager.Query query = new DownloadManager.Query();
	    query.setFilterById(requestId);
	    
		return downloadManager.query(query);
	}

}
