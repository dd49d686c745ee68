/*
 * Serializable user record whose only constructor takes the user id. The other fields stay null or
 * 0 until assigned, and SliverFox.init creates one with an empty id.
 */
package com.braviria.dy.data.entity;

import java.io.Serializable;

public class UserInfo implements Serializable {
	
	private static final long serialVersionUID = 6911374338570920613L;
	
	public String userId;
	
	public String nickname;
	public String head;
	public int jifen;
	public int jifenTotal;
	public long xhwTime;
	public String levTip;
	
	public UserInfo(String userId) {
		this.userId = userId;
	}
	
}
