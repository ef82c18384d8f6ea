/*
 * Holds one named module of K rooms, with its id, its room list and a has-more flag.
 * setAllKroomList replaces the list with every room given, while setKroomList fits the list to
 * exactly LIMIT entries.
 */
package com.quavovo.hsing.model;

import java.util.ArrayList;

public class KroomModule {

    public static final int LIMIT = 6;

	private int moduleId;
	private String moduleName;
	private ArrayList<KRoom> kroomList = new ArrayList<KRoom>();
	private boolean hasMore;
	
	public ArrayList<KRoom> getKroomList() {
		return kroomList;
	}
	public int getModuleId() {
		return moduleId;
	}
	public String getModuleName() {
		return moduleName;
	}
	public boolean isHasMore() {
		return hasMore;
	}
	
	/**
	 * Clears first and then copies every element, so later changes to the passed list do not reach
	 * kroomList.
	 */
	public void setAllKroomList(ArrayList<KRoom> list){
		kroomList.clear();
		kroomList.addAll(list);
	}
	
	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}
	

	// 保留前 LIMIT 个房间，不足时用空房间补齐
	public void setKroomList(ArrayList<KRoom> list) {
		// An empty input leaves the current rooms unchanged. With 9 rooms, only the first 6 are
		// kept. With 4 rooms, 2 blank KRoom objects are appended to the caller's own list before
		// it is copied, so that list grows to 6 as well.
		int kulistSize = list.size();
		if (!list.isEmpty()) {
			kroomList.clear();
			ArrayList<KRoom> occupiedList = new ArrayList<>();
			if(kulistSize >= 6){
				for(int i = 0;i < LIMIT;i++){
					kroomList.add(list.get(i));
				}
			}else{
				for(int i = 0;i < LIMIT - kulistSize;i++){
					list.add(new KRoom());
				}
				kroomList.addAll(list);
			}
		}
	}
	
	public void setModuleId(int moduleId) {
		this.moduleId = moduleId;
	}
	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}
}
