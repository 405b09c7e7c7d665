/*
 * Lists one page of a WebDAV folder through Sardine and turns the listing into app entries. doWork
 * adds paging and sort query parameters, built from pagingInfo.request, to the folder URI. It
 * treats the first returned resource as the folder itself and copies that resource's custom paging
 * properties into pagingInfo.response. It then maps every resource to a folder or file entry and
 * drops the folder's own entry. The same pagingInfo object goes back inside the result, so callers
 * read the server's page counts from it.
 */
package com.belvelix.worker;

import android.util.Log;

import com.belvelix.entry.ILEntry;
import com.belvelix.entry.ILNetFile;
import com.belvelix.entry.ILNetFolder;
import com.belvelix.exception.ILError;
import com.belvelix.exception.ILIError;
import com.belvelix.util.ILCredential;
import com.belvelix.util.ILPagingInfo;
import com.belvelix.util.LogUtils;
import com.belvelix.worker.result.ILIResult;
import com.belvelix.worker.result.ILPagingWebdavListResult;

import de.aflx.sardine.DavResource;
import de.aflx.sardine.Sardine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ILNetPagingListWorker extends ILSardineWorker {
	
	private static final String TAG="ILNetPagingListWorker";
	private String fullPath;
	private ILPagingInfo pagingInfo;
	public ILNetPagingListWorker(String fullPath, ILCredential account,ILPagingInfo pagingInfo) {
		super(account);
		this.fullPath=fullPath;
		this.pagingInfo=pagingInfo;
	}

	@Override
	void initIncrement() {
		
	}
	
	/**
	 * Only the four known keys are parsed; any other key is just logged. A non-numeric value makes
	 * parseInt throw, and doWork reports that as a server error. With no custom props, the
	 * response fields keep whatever values they held before.
	 */
	private void updatePagingInfo(DavResource davSelf){
		 Map<String,String> propsMap=davSelf.getCustomProps();
		 if(propsMap!=null){
			 Set<String> keys= propsMap.keySet();
			 for(String key:keys){
				 if(key.equals("total_files")){
					 pagingInfo.response.totalFiles=Integer.parseInt(propsMap.get(key));
				 }else if(key.equals("per_page")){
					 pagingInfo.response.perPage=Integer.parseInt(propsMap.get(key));
				 }else if(key.equals("current_page")){
					 pagingInfo.response.currentPage=Integer.parseInt(propsMap.get(key));
				 }else if(key.equals("last_page")){
					 pagingInfo.response.lastPage=Integer.parseInt(propsMap.get(key));
				 }
				 LogUtils.printLog(TAG, "key="+key+" ,value="+propsMap.get(key));
			 }
		 }
   }

	@Override
	public ILIResult doWork() {
		Sardine sardine=getSardine();
		List<DavResource> resources;
		ILPagingWebdavListResult ret=null;
		List<ILEntry> subList=new ArrayList<ILEntry>();
		try {
			resources = sardine.list(account.getUri(fullPath)+getPagingCmd());
			// The folder's own resource is expected first. An empty list throws here and ends in
			// the generic server-error branch.
			DavResource davSelf=resources.get(0);
			updatePagingInfo(davSelf);
			for (DavResource res:resources) {
					ILEntry temp;
                    if(res.isDirectory()){
						temp=new ILNetFolder(account);
                    }else{
                        temp=new ILNetFile(account);
                        temp.setSize(res.getContentLength());
                        LogUtils.printLog(TAG,"name="+res.getName()+",size="+res.getContentLength());
                    }
                    // Strips the server prefix so paths are relative to the user's home; for
                    // example "/webdav/home/docs/a.txt" becomes "/docs/a.txt".
                    String newPath=res.getPath().replaceFirst("/webdav/home","");
                    temp.setPath(newPath);
					temp.setName(res.getName());
                    temp.setCreated(res.getCreation());
					temp.setModified(res.getModified());
					subList.add(temp);
				}
				// Remove this folder info,we don't need to display it
				subList.remove(0);

                logNetStatus(true);

				ret=new ILPagingWebdavListResult(pagingInfo,subList);

		} catch (IOException e) {
			Log.e(TAG,e.toString());
			logNetStatus(false);
			ret=new ILPagingWebdavListResult(new ILError(ILIError.WITHOUT_NET_ERROR,ILIError.Reason.IO_FAIL,ILIError.UAction.CHECK_NET,e,false));
		}catch (Exception ex){
            logNetStatus(false);
            ret=new ILPagingWebdavListResult(new ILError(ILIError.SERVER_ERROR,ILIError.Reason.INVALID_SERVER_RESP,ILIError.UAction.DO_LATER,ex,false));
        }
		return ret;
	}


	/**
	 * Example: page 2, perPage 50 and orderBy 8 give "?page=2&per_page=50&key=date&order=dec".
	 */
	private String getPagingCmd(){
		return "?page="+pagingInfo.request.page+"&per_page="+pagingInfo.request.perPage+getOrderCmd();
	}
	
	// orderBy: 0 name ascending, 2 name descending, 4 date ascending, 8 date descending
	private String getOrderCmd(){
		// Any orderBy other than 0, 2, 4 or 8, such as 1, falls back to sorting by name ascending.
		return pagingInfo.request.orderBy==0?
				"&key=name&order=inc"
				:pagingInfo.request.orderBy==2?
				"&key=name&order=dec"
			:pagingInfo.request.orderBy==4?
			"&key=date&order=inc"
			:pagingInfo.request.orderBy==8?
			"&key=date&order=dec":"&key=name&order=inc";
	}

}
