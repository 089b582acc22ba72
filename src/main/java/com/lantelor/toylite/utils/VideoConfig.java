/*
 * Keeps a JSON record of finished and in-progress video downloads in one file on external storage,
 * held by a singleton that is created on first use. The constructor reads the file, and check()
 * makes sure both the "download" and "downloading" arrays exist, so later getJSONArray calls do
 * not fail on a missing key. The save and remove methods change only the in-memory JSONObject, and
 * save() is the only call that writes it back to disk. Entries are matched by the pair of id and
 * num, and DVideo carries one entry's fields between the JSON and callers.
 */
package com.lantelor.toylite.utils;

import android.content.Context;

import com.lantelor.toylite.Constants;
import com.lantelor.toylite.multithreaddownload.FileService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoConfig {
	
	/**
	 * Created by the first getInstance call and reused by every later call.
	 */
	private static VideoConfig instance = null;
	
	/**
	 * Written into DVideo.type by getDownload; the type value is not stored in the file.
	 */
	public static final int TYPE_DOWNLOAD = 2;
	
	/**
	 * Written into DVideo.type by getDownloading and getDownloadingVideo.
	 */
	public static final int TYPE_DOWNLOADING = 1;
	
	private static final String filename =  SDCardUtil.SD_PATH + "/toylite/video/video_cfg.dat";

	private JSONObject json = null;
	
	private final String DOWNLOAD = "download";
	
	private final String DOWNLOADING = "downloading";
	
	private VideoConfig(){

		// check() and every reader dereference json, so this read must return an object, never
		// null.
		json = FileUtil.readJsonFile(filename);
		
		check();
	}

	public static VideoConfig getInstance() {
		
		if (instance == null) {
			instance = new VideoConfig();
		}

		return instance;
	}
	
	/**
	 * Adds an empty array only for a missing key, so arrays that are already present keep their
	 * entries.
	 */
	private void check() {
		
		if(!json.has(DOWNLOAD)) {
			JSONArray jArray = new JSONArray();
			try {
				json.put(DOWNLOAD, jArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		if(!json.has(DOWNLOADING)) {
			JSONArray jArray = new JSONArray();
			try {
				json.put(DOWNLOADING, jArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Parses each "download" entry into a new DVideo. A missing bonus becomes 0 and a missing kps
	 * becomes "". The keys id, num, name, size and tag are required. If one is absent, getInt or
	 * getString throws, and the catch sits outside the loop, so the list holds only the entries
	 * parsed before the bad one. For example, if the third entry lacks tag, two videos come back.
	 */
	public List<DVideo> getDownload(){
		List<DVideo> list = new ArrayList<DVideo>();
		
		try {
			JSONArray jArray = json.getJSONArray(DOWNLOAD);
			JSONObject jDownload;
			DVideo dVideo = null;
			for(int i=0;i<jArray.length();i++) {
				 jDownload = jArray.getJSONObject(i);
				 dVideo = new DVideo();
				 dVideo.setId(jDownload.getInt(DVideo.ID));
				 dVideo.setNum(jDownload.getInt(DVideo.NUM));
				 if(jDownload.has(DVideo.BONUS)) 
					 dVideo.setBonus(jDownload.getInt(DVideo.BONUS));
				 else
					 dVideo.setBonus(0);
				 if(jDownload.has(DVideo.KPS))
					 dVideo.setKps(jDownload.getString(DVideo.KPS));
				 else
					 dVideo.setKps("");
				 dVideo.setName(jDownload.getString(DVideo.NAME));
				 dVideo.setSize(jDownload.getInt(DVideo.SIZE));
				 dVideo.setTag(jDownload.getInt(DVideo.TAG));
				 dVideo.setType(TYPE_DOWNLOAD);
				 list.add(dVideo);
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * Re-parses the whole array on each call and returns the first entry whose id and num both
	 * match, or null when none does.
	 */
	public DVideo getDownload(int id, int num) {
		DVideo dVideo = null;
		List<DVideo> list = getDownload();
		for(DVideo video : list) {
			if(video.getId() == id && video.getNum() == num) {
				dVideo = video;
				break;
			}
		}
		
		return dVideo;		
	}
	
	/**
	 * Returns only "downloading" entries whose stored downlength is still below size. A
	 * JSONException ends the loop the same way as in getDownload.
	 */
	public List<DVideo> getDownloading(Context context){
		List<DVideo> list = new ArrayList<DVideo>();
		
		try {
			
			FileService fileService = new FileService(context);
			
			JSONArray jArray = json.getJSONArray(DOWNLOADING);
			JSONObject jDownload;
			int totalsize = 0;
			int downsize = 0;
			String download_url;
			DVideo dVideo = null;
			for(int i=0;i<jArray.length();i++) {
				 jDownload = jArray.getJSONObject(i);
				 totalsize = jDownload.getInt(DVideo.SIZE);
				 downsize = jDownload.getInt(DVideo.DOWNLENGTH);
				 // Entries whose stored downlength has reached size are skipped here;
				 // getDownloadingVideo looks them up instead.
				 if(downsize < totalsize){
					 dVideo = new DVideo();
					 dVideo.setId(jDownload.getInt(DVideo.ID));
					 dVideo.setNum(jDownload.getInt(DVideo.NUM));
					 if(jDownload.has(DVideo.BONUS)) 
						 dVideo.setBonus(jDownload.getInt(DVideo.BONUS));
					 else
						 dVideo.setBonus(0);
					 if(jDownload.has(DVideo.KPS))
						 dVideo.setKps(jDownload.getString(DVideo.KPS));
					 else
						 dVideo.setKps("");
					 dVideo.setName(jDownload.getString(DVideo.NAME));
					 dVideo.setSize(jDownload.getInt(DVideo.SIZE));
					 dVideo.setTag(jDownload.getInt(DVideo.TAG));
					 dVideo.setType(TYPE_DOWNLOADING);
					 // The stored downlength is not used for the result. Progress comes from the
					 // per-thread lengths that FileService records under the URL. For example, a
					 // log of {1: 300, 2: 450} gives a downlength of 750. A missing URL or an
					 // empty log gives 0.
					 if(jDownload.has(DVideo.DOWNLOAD_URL)) {
						 download_url = jDownload.getString(DVideo.DOWNLOAD_URL);
						 dVideo.setDownloadUrl(download_url);
						 // logdata.size() is called right after this line, so getData must return
						 // a map, not null.
						 Map<Integer, Integer> logdata = fileService.getData(download_url);
						 LogUtil.record(Constants.TAG, "dVideo id:" + dVideo.getId() + ", logdata:" + logdata.size());
						 if(logdata.size() > 0) {
							 int downloadSize = 0;
							 for(Map.Entry<Integer, Integer> entry : logdata.entrySet()) {
								 downloadSize = downloadSize + entry.getValue();
							 }
							 dVideo.setDownlength(downloadSize);
						 }else{
							 dVideo.setDownlength(0);
						 }
					 } else{
						 dVideo.setDownlength(0);
					 }
					 list.add(dVideo);
				 }
			}
		
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return list;
	}

	/**
	 * Looks up the entry only when its stored downlength is at least size, for example size 1000
	 * with downlength 1000. With 999 the result is null, the same as when no id and num match.
	 * Unlike getDownloading, it returns the stored downlength and leaves downloadUrl unset.
	 */
	public DVideo getDownloadingVideo(int id, int num) {
		DVideo dVideo = null;
		try{
			JSONArray jArray = json.getJSONArray(DOWNLOADING);
			JSONObject jDownload;
			int totalsize = 0;
			int downsize = 0;
			for(int i=0;i<jArray.length();i++) {
				 jDownload = jArray.getJSONObject(i);
				 totalsize = jDownload.getInt(DVideo.SIZE);
				 downsize = jDownload.getInt(DVideo.DOWNLENGTH);
				 // This is the opposite of the filter in getDownloading, so each entry is visible
				 // through only one of the two methods.
				 if(downsize >= totalsize){
					 if(id == jDownload.getInt(DVideo.ID) && num == jDownload.getInt(DVideo.NUM)) {
						 dVideo = new DVideo();
						 dVideo.setId(jDownload.getInt(DVideo.ID));
						 dVideo.setNum(jDownload.getInt(DVideo.NUM));
						 if(jDownload.has(DVideo.BONUS)) 
							 dVideo.setBonus(jDownload.getInt(DVideo.BONUS));
						 else
							 dVideo.setBonus(0);
						 if(jDownload.has(DVideo.KPS))
							 dVideo.setKps(jDownload.getString(DVideo.KPS));
						 else
							 dVideo.setKps("");
						 dVideo.setName(jDownload.getString(DVideo.NAME));
						 dVideo.setDownlength(jDownload.getInt(DVideo.DOWNLENGTH));
						 dVideo.setSize(jDownload.getInt(DVideo.SIZE));
						 dVideo.setTag(jDownload.getInt(DVideo.TAG));
						 dVideo.setType(TYPE_DOWNLOADING);
						 break;
					 }
				 } 
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
		return dVideo;
	}
	
	/**
	 * Updates the first entry with the same id and num, or appends a new one. No downlength or URL
	 * is written to this array. With org.json, putting a null kps or name removes that key. A
	 * missing kps reads back as "", but a missing name makes getDownload stop parsing at that
	 * entry.
	 */
	public void saveDownload(DVideo dVideo) {
		
		try{
			JSONArray jDownload = json.getJSONArray(DOWNLOAD);
			
			boolean isExist = false;
			
			for(int i=0;i<jDownload.length();i++) {
				JSONObject jo = jDownload.getJSONObject(i);
				if((dVideo.getId() == jo.getInt(DVideo.ID)) && (dVideo.getNum() == jo.getInt(DVideo.NUM))){
					jo.put(DVideo.BONUS, dVideo.getBonus());
					jo.put(DVideo.KPS, dVideo.getKps());
					jo.put(DVideo.NAME, dVideo.getName());
					jo.put(DVideo.SIZE, dVideo.getSize());
					jo.put(DVideo.TAG, dVideo.getTag());
					isExist = true;
				}
				// Only the first match is updated, so an earlier duplicate shadows any later one.
				if(isExist) break;
			}
			
			if(!isExist){	
				JSONObject jo = new JSONObject();
				jo.put(DVideo.ID, dVideo.getId());
				jo.put(DVideo.NUM, dVideo.getNum());
				jo.put(DVideo.BONUS, dVideo.getBonus());
				jo.put(DVideo.KPS, dVideo.getKps());
				jo.put(DVideo.NAME, dVideo.getName());
				jo.put(DVideo.SIZE, dVideo.getSize());
				jo.put(DVideo.TAG, dVideo.getTag());
				jDownload.put(jo);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same update-or-append as saveDownload, but it also stores downlength and download_url. A
	 * null URL removes the key, and getDownloading then reports a downlength of 0 for that entry.
	 */
	public void saveDownloading(DVideo dVideo) {
		
		try{
			JSONArray jDownload = json.getJSONArray(DOWNLOADING);
			
			boolean isExist = false;
			
			for(int i=0;i<jDownload.length();i++) {
				JSONObject jo = jDownload.getJSONObject(i);
				if((dVideo.getId() == jo.getInt(DVideo.ID)) && ( dVideo.getNum() == jo.getInt(DVideo.NUM))){
					jo.put(DVideo.NAME, dVideo.getName());
					jo.put(DVideo.BONUS, dVideo.getBonus());
					jo.put(DVideo.KPS, dVideo.getKps());
					jo.put(DVideo.SIZE, dVideo.getSize());
					jo.put(DVideo.DOWNLENGTH, dVideo.getDownlength());
					jo.put(DVideo.TAG, dVideo.getTag());
					jo.put(DVideo.DOWNLOAD_URL, dVideo.getDownloadUrl());
					isExist = true;
				}
				if(isExist) break;
			}
			
			if(!isExist){	
				JSONObject jo = new JSONObject();
				jo.put(DVideo.ID, dVideo.getId());
				jo.put(DVideo.NUM, dVideo.getNum());
				jo.put(DVideo.NAME, dVideo.getName());
				jo.put(DVideo.BONUS, dVideo.getBonus());
				jo.put(DVideo.KPS, dVideo.getKps());
				jo.put(DVideo.DOWNLENGTH, dVideo.getDownlength());
				jo.put(DVideo.SIZE, dVideo.getSize());
				jo.put(DVideo.TAG, dVideo.getTag());
				jo.put(DVideo.DOWNLOAD_URL, dVideo.getDownloadUrl());
				jDownload.put(jo);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the array without any entry matching both id and num, so every duplicate goes. It
	 * is a no-op when nothing matches, and it changes memory only until save() runs.
	 */
	public void removeDownload(int id, int num ){
		
		try {
			JSONArray jDownload = json.getJSONArray(DOWNLOAD);
			JSONArray jArray = new JSONArray();
			JSONObject jo;
			
			for(int i=0;i<jDownload.length();i++) {
				jo = jDownload.getJSONObject(i);
				// An entry is kept when either field differs. For example, removing (5, 2) keeps
				// (5, 1) and (4, 2).
				if(id != jo.getInt(DVideo.ID) || num != jo.getInt(DVideo.NUM)){
					jArray.put(jo);
				}
			}
			json.put(DOWNLOAD, jArray);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same filtered rebuild as removeDownload, applied to the "downloading" array.
	 */
	public void removeDownloading(int id, int num ){
		
		try {
			JSONArray jDownload = json.getJSONArray(DOWNLOADING);
			JSONArray jArray = new JSONArray();
			JSONObject jo;
			
			for(int i=0;i<jDownload.length();i++) {
				jo = jDownload.getJSONObject(i);
				if(id != jo.getInt(DVideo.ID) || num != jo.getInt(DVideo.NUM)){
					jArray.put(jo);
				}
			}
			json.put(DOWNLOADING, jArray);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes the whole object, both arrays included, over the file.
	 */
	public void save(){
		FileUtil.saveJsonObject(json, filename);
	}
	
	/**
	 * Holds one entry's fields. The constants are the JSON keys used by every read and write
	 * above. type and flag are not written to the file by VideoConfig.
	 */
	public static class DVideo{
		public static final String ID = "id";
		public static final String NUM = "num";
		public static final String NAME = "name";
		public static final String BONUS = "bonus";
		public static final String KPS = "kps";
		public static final String SIZE = "size";
		public static final String DOWNLENGTH = "downlength";
		public static final String TAG = "tag";
		public static final String DOWNLOAD_URL = "download_url";
		private int id;
		private int num;
		private String name;
		private int bonus;
		private String kps;
		private int size;
		private int downlength;
		private int type;
		private int tag;
		private int flag;
		private String downloadUrl;
		
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public int getNum() {
			return num;
		}
		public void setNum(int num) {
			this.num = num;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public int getSize() {
			return size;
		}
		public void setSize(int size) {
			this.size = size;
		}
		public int getDownlength() {
			return downlength;
		}
		public void setDownlength(int downlength) {
			this.downlength = downlength;
		}
		public int getTag() {
			return tag;
		}
		public void setTag(int tag) {
			this.tag = tag;
		}
		public int getType() {
			return type;
		}
		public void setType(int type) {
			this.type = type;
		}
		public int getFlag() {
			return flag;
		}
		public void setFlag(int flag) {
			this.flag = flag;
		}
		public int getBonus() {
			return bonus;
		}
		public void setBonus(int bonus) {
			this.bonus = bonus;
		}
		public String getKps() {
			return kps;
		}
		public void setKps(String kps) {
			this.kps = kps;
		}
		public String getDownloadUrl() {
			return downloadUrl;
		}
		public void setDownloadUrl(String downloadUrl) {
			this.downloadUrl = downloadUrl;
		}
		
		
	}

}
