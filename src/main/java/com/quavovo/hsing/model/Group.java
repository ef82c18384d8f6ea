/*
 * Serializable chat group that holds its members, finds a member by id, and builds a display name
 * from the members when its name is empty.
 */
package com.quavovo.hsing.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Group implements Serializable {
	public int id;
	public int manager;
	public String name;
	public ArrayList<GroupMember> members;
	public int Auth;
	public int max_person;
	public int person;
	public ArrayList <String> tags;
	/**
	 * Linear scan that returns the first member whose uid equals memId, or null when members is
	 * null or nothing matches.
	 */
	public GroupMember getGroupMember(int memId) {
		if (members != null) {
			int size = members.size();
			for (int i = 0; i < size; i++) {
				GroupMember m = members.get(i);
				if (m.uid == memId) {
					return m;
				}
			}
		}
		
		return null;
	}
	
	public boolean isGroupOwner(){
		return false;
	}
	
	public String getName(){
		if(name.length()==0){
			StringBuffer buffer = new StringBuffer();				
			for(GroupMember member:members){
				buffer.append(member.name + ",");
			}
			// Drops the trailing comma, so members "A" and "B" give "A,B".
			buffer.deleteCharAt(buffer.toString().length()-1);
			return buffer.toString();
		} else{
			return name;
		}
	}
	
	@Override
	public String toString() {
		return "Group [id=" + id + ", name=" + name + ", manager=" + manager
				+ ", members=" + members + "]";
	}
}
