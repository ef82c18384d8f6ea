/*
 * Manages downloaded gift art in the gift resource folder. A gift's zip is saved as
 * "<id>resource.zip" and unpacked on a pool thread into a sibling "<id>resource" directory.
 * Lookups check for that directory with hasGiftRes, then search the whole tree for a matching
 * .atlas file. downloadGiftRes and getOrDownloadGiftRes start a download only when no unpacked
 * directory, or no atlas path, is found.
 */
package com.quavovo.hsing.utils;

import android.text.TextUtils;

import com.valtemex.hsing.R;
import com.quavovo.hsing.HSingApplication;
import com.quavovo.hsing.download.DownloadCallback;
import com.quavovo.hsing.download.DownloadManager;
import com.quavovo.hsing.download.DownloadTask;
import com.quavovo.hsing.download.DownloadProgress;
import com.quavovo.hsing.download.source.DownloadSource;
import com.quavovo.hsing.async.ThreadPoolManager;
import com.quavovo.hsing.file.FileHashUtil;
import com.quavovo.hsing.model.GiftResInfo;
import com.quavovo.hsing.model.MallProp;
import com.quavovo.hsing.views.CustomToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GiftResManager {

	private static GiftResManager instance = null;
	
	
	/**
	 * Walks subfolders recursively and adds the absolute File of each name matching the wildcard.
	 * If the root is missing or is not a directory, it logs and shows a failure toast, including
	 * when called from findGiftAtlas.
	 */
	public static void  collectFiles(String path,String pattern,List list){
		File dir = new File(path);
		
		if(!dir.exists() || !dir.isDirectory()){
			LogUtil.logDebug("資源下載", path+" 不存在");
			CustomToast.showStringById(HSingApplication.getInstance(), R.string.resource_download_failed);
			return;
		}
		
		File[] files = dir.listFiles();
		if(files == null){
			return;
		}
		for(int i=0; i<files.length; i++){
			File f = files[i];
			if(f.isDirectory()){
				collectFiles(f.getAbsolutePath(), pattern, list);
			}else if(f.isFile()){
				if(matchWildcard(pattern, f.getName())){
					list.add(f.getAbsoluteFile());
				}
				
			}
		}
	}
	
	private File findGiftAtlas(int giftId){
		String path = FileUtil.giftResPath();
		List<File> files = new ArrayList<File>();
		collectFiles(path, "*.atlas", files);
		
		for(File f:files){
			// Only an atlas whose direct parent is named "<giftId>resource" counts; deeper nesting
			// is not matched.
			if(f.getParentFile().getName().equals(giftId+"resource")){
				return f;
			}
		}
		
		return null;
	}
	
	public static GiftResManager getInstance(){
		if (instance == null) {
			synchronized (GiftResManager.class) {
				if (instance == null) {
					instance = new GiftResManager();
				}
			}
		}
		return instance;
	}
	
	
	/**
	 * Accepts only URLs whose last segment ends in ".zip". For example, ".../x/b.zip" with id 12
	 * gives the file name "12resource.zip" in the gift folder, which is created if missing. Any
	 * other URL gives null.
	 */
	private GiftResInfo buildGiftResInfo(String url,int giftId){
		GiftResInfo gift  = new GiftResInfo();
		
		String[] sp = url.split("/");
		
		String fileName = sp[sp.length-1];
		
		if(fileName.endsWith(".zip")){
			gift.setFileName(giftId+"resource.zip");
			gift.setResId(giftId);
			File path = new File(FileUtil.giftResPath());
			if(!path.exists()){
				path.mkdirs();
			}
			gift.setPath(path.getAbsolutePath());
			gift.setUrl(url);
		}else{
			gift = null;
			return gift;
		}
		return gift;
	}
	
	/**
	 * Treats '*' as any run of characters, including an empty one: it retries the rest of the
	 * pattern on each suffix. '?' takes one character, and other characters must match exactly.
	 * For example, "*.atlas" matches "car.atlas" once the suffix ".atlas" is reached.
	 */
	private static boolean matchWildcard(String pattern,String d){
		int pe = pattern.length();
		int de = d.length();
		boolean b = false;
		
		int i=0,j=0;
		for(i=0;i<pe;i++){
			char p = pattern.charAt(i);
			
			if(p=='*'){
				for(;j<de;j++){
					b = matchWildcard(pattern.substring(i+1), d.substring(j));
					if(b)
						return b;
				}
			}else if(p=='?'){
				j++;
				if(j>de){
					return false;
				}
			}else{
				if(j==de || p!=d.charAt(j)){
					return false;
				}
				
				j++;
			}
		}
		if(j!=de){
			return false;
		}
		return true;
	}
	
	/**
	 * 判断是否有该礼物的美术资源
	 */
	public boolean hasGiftRes(int giftId) {
		// Checks only the top level of the gift folder and does not look inside the directory.
		String path = FileUtil.giftResPath();
		File f = new File(path);
		File[] fs = f.listFiles();
		if(fs==null || fs.length==0){
			return false;
		}
		for(File tmp:fs){
			// Matches the exact "<giftId>resource" name and skips names containing a dot, so only
			// unpacked directories count.
			if(tmp.getName().equals(giftId+"resource")){
				if(!tmp.getName().contains(".")){
					return true;
				}
			}
		}
		
		
		return false;
	}
	
	/**
	 * 下载礼包的资源
	 */
	public void downloadGiftResources(List<MallProp> list){
		for(MallProp m:list){
			String res = m.getAnimation_url();
			// Entries with an empty animation URL are skipped; the item id is used as the gift id.
			if(TextUtils.isEmpty(m.getAnimation_url())){
				continue;
			}
			downloadGiftRes(res,m.getItem_id());
			
		}
	}
	
	public void downloadGiftRes( String url, int giftId){
		GiftResInfo giftResInfo = buildGiftResInfo(url, giftId);
		GiftResInfo giftResInfo2 = getInstance().getGiftResInfo(giftId);
		// Downloads only when there is no unpacked directory or no atlas path. Otherwise it
		// deletes any leftover "<id>resource.zip".
		if(giftResInfo2==null || (TextUtils.isEmpty(giftResInfo2.getPath()))){
			// only zip resources can be downloaded
			if(giftResInfo == null){
				return;
			}
			DownloadTask task = DownloadManager.create(
					url,
					new DownloadSource<>(url),
					giftResInfo.getPath(),
					giftResInfo.getFileName(),
					url
					);
			task.prepare();
			task.setCallback(new DownloadCallback(url) {
				
				@Override
				public void onStart(DownloadProgress progress) {
					LogUtil.logDebug("HsingDownload","onStart："+progress.url);
				}
				
				@Override
				public void onError(DownloadProgress progress) {
					LogUtil.logDebug("HsingDownload","onError："+progress.status);
				}
				
				@Override
				public void onProgress(DownloadProgress progress) {
					LogUtil.logDebug("HsingDownload","onProgress："+progress.progress);
				}
				
				@Override
				public void onFinish(File loc, DownloadProgress progress) {
					// Unpacks without checking the extension; buildGiftResInfo already ensures a
					// zip was requested.
					unzipGiftRes(loc.getAbsolutePath());
					LogUtil.logDebug("HsingDownload", "onFinish："+progress.status);
				}
			});
			
			task.execute();
		}else{
			
			File f = new File(FileUtil.giftResPath(), giftId+"resource.zip");
			if(f.exists()){
				f.delete();
			}
			
		}
	}
	
	/**
	 * Returns info with only the id set, and no path, when the directory exists but holds no
	 * atlas. Callers treat that empty path as missing.
	 */
	public GiftResInfo getGiftResInfo(int giftId){
		if(!hasGiftRes(giftId)){
			return null;
		}
		GiftResInfo g = new GiftResInfo();
		
		g.setResId(giftId);
		
		File f = findGiftAtlas(giftId);
		
		if (f != null) {
			g.setPath(f.getParent());
			g.setFileName(f.getName().replace(".atlas", ""));
		}
		
		
		return g;
	}
	
	/**
	 * While a download is starting, this returns null or info without a path, so callers must ask
	 * again later.
	 */
	public GiftResInfo getOrDownloadGiftRes(int giftId,String url){
		GiftResInfo giftResInfo = null;
		
		giftResInfo = getGiftResInfo(giftId);
		
		if(giftResInfo==null || TextUtils.isEmpty(giftResInfo.getPath())){
			downloadGiftRes(url, giftId);
		}
		
		return giftResInfo;
	}
	
	public void unzipGiftRes(final String zipPath){
		ThreadPoolManager.getInstance().executeShort(new Runnable() {
			
			@Override
			public void run() {
				try {
					// "…/12resource.zip" becomes "…/12resource", the name hasGiftRes looks for.
					// replace removes every ".zip" in the path, not just the last one.
					String savePath = zipPath.replace(".zip", "");
					FileHashUtil.unzip(zipPath, savePath);
					File file = new File(zipPath);
					if(file.exists()){
						file.delete();
					}
					
					
				} catch (Exception e) {
					LogUtil.logDebug("資源下載", zipPath+" 解壓失敗");
					e.printStackTrace();
					
				}finally{
					// Always removes any ".temp" file left beside the archive, whether or not
					// unpacking succeeded.
					File file = new File(zipPath+".temp");
					if(file.exists()){
						file.delete();
					}
				}
			}
		});
		
	}
	
}
