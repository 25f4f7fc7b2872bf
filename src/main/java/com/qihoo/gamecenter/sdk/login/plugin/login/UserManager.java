/*
 * Keeps the remembered login accounts as three parallel lists: local users loaded from shared
 * preferences with their passwords, auto names taken from the caller's input list and marked with
 * the password "auto", and a combined list that the public getters read. The constructor copies
 * the input names and calls refreshLists, which reloads local users and rebuilds the auto and
 * combined lists. saveUser and removeUser then edit all three lists together and write the local
 * list back to preferences. Every list is ordered oldest first and newest last, and each is capped
 * at MAX_MEMORY_USER_COUNT entries where the code trims.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.account.ErrorMessages;
import com.qihoo.gamecenter.sdk.login.plugin.util.Logger2;
import com.qihoo.gamecenter.sdk.login.plugin.util.SharedPrefs;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class UserManager {

	/**
	 * Cap used when loading, merging and saving; the newest entries at the tail are the ones kept.
	 */
	private final static int MAX_MEMORY_USER_COUNT = 10;
	private Context context;
	/**
	 * Copy of the names passed to the constructor, never changed later; only isInitialUser reads
	 * it.
	 */
	private LinkedList initialNames = new LinkedList();
	private LinkedList autoNames = new LinkedList();
	private LinkedList localUsers = new LinkedList();
	private LinkedList combinedUsers = new LinkedList();
	
	public UserManager(Context context, LinkedList names) {
		this.context = context;
		
		if (names != null) {
			initialNames.addAll(names);
		}
		
		refreshLists(names);
	}
	
	/**
	 * Logs nothing unless Logger2 is enabled; an empty list logs only its size.
	 */
	private static void logUserList(String listName, LinkedList list) {
		if(Logger2.isEnabled()){
			String string_list = "";
			
				if(list!=null){
					Logger2.log("USER_LIST", listName + " list size="+list.size());
					if(list.size()<=0){
						return;
					}
				 for (Object object : list) {
					
					 UserEntry entry = (UserEntry)object;
					 
					 String delimiter = "";
					 // UserEntry does not override equals, so this is an identity check, and only
					 // the head entry gets a space before it while later entries get "|".
					 if(list.getFirst().equals(entry)){
						 delimiter = " ";
					 }else{
						 delimiter = "|";
					 }
					 string_list = string_list + delimiter  + entry.getUsername();
				}
				 Logger2.log("USER_LIST", listName + string_list);
				}else{

					Logger2.log("USER_LIST", listName + " list==null");
				}

		}

	}
	
	/**
	 * Builds combinedUsers as auto entries first, then local entries, so the newest local login
	 * ends up at the tail where getLatestUser and getAvailableUser look first.
	 */
	private void refreshLists(LinkedList inputUserNames) {
		//加载本地用户列表（有密码）
		loadLocalUsers();
		
		autoNames.clear();		// 之前读取的input-auto用户列表
		combinedUsers.clear();	// 要返回输出的合并用户列表
		
		int localCount = localUsers.size();
		int inputCount;
		int appendCount;
		
		// With no local users this branch takes up to the last 10 input names; 14 names give a
		// start index of 4, so names 4 to 13 are used.
		if (localCount <= 0 && inputUserNames != null) {
			// 本地无用户，使用input列表中的最近10个(在后)
			inputCount = inputUserNames.size();
			if (inputCount > 0) {
				int i = inputUserNames.size() - UserManager.MAX_MEMORY_USER_COUNT;
				if (i < 0) i = 0;
				
				for (; i < inputCount; ++i) {
					String name = (String)inputUserNames.get(i);
					autoNames.add(name);
					addUser(combinedUsers, name, "auto");
				}
			}
		} else {
			// 有本地用户，合并 local + input-auto
			localCount = localUsers.size();
			// Free slots left after local users, for example 7 local users leave 3.
			appendCount = UserManager.MAX_MEMORY_USER_COUNT - localCount;
			
			if (inputUserNames != null && inputUserNames.size() > 0 && appendCount > 0) {
				// 有账号输入列表，取前面可以补充的个数，不足则取所有（在后）
				LinkedList list = new LinkedList();
				
				// Input names already stored locally are dropped so no name appears twice in the
				// combined list.
				if (localCount > 0) {
					// 取inputUserNames中不在localUsers里面的
					for (Object obj : inputUserNames) {
						String name = (String)obj;
						if (! containsUser(localUsers, name)) {
							list.add(name);
						}
					}
				}
				
				inputCount = list.size();
				if (inputCount > 0) {
					int i;
					// Keeps the last appendCount filtered names: with 5 candidates and 3 free
					// slots the start index is 2, giving 3 names plus 7 local users, 10 in all.
					if (inputCount > appendCount) {
						i = inputCount - appendCount;
					} else {
						i = 0;
					}
					
					for (; i < inputCount; ++i) {
						String name = (String)list.get(i);
						autoNames.add(name);
						addUser(combinedUsers, name, "auto");	// 加至自动列表
					}
				}
			}
			
			if (localCount > 0 && localCount <= UserManager.MAX_MEMORY_USER_COUNT) {
				combinedUsers.addAll(localUsers);		// 总列表添加本地列表
			}
		}
		
		logUserList("本地列表(最近在后)", localUsers);
		logUserList("组合列表(最近在后)", combinedUsers);
	}

	
	/*
	 * @return 是否删除了某条
	 */
	private static boolean removeUser(LinkedList userList, String username) {
		
		// Searches from the tail, so the newest matching entry is the one removed.
		for ( int i=userList.size()-1; i>=0; --i) {
			
			UserEntry user = (UserEntry)userList.get(i);
			if(user.getUsername().equals(username)){
				return userList.remove(user);
			}
		}
		
		return false;
	}
	
	/*
	 * @return 是否添加成功
	 */
	private static boolean addUser(LinkedList userList, String name, String pwd) {
		return userList.add(new UserEntry(name, pwd));	// 加至列表尾
	}
	
	/*
	 * @return 是否已存在指定名字的用户
	 */
	private static boolean containsUser(LinkedList userList, String username) {
		for (int i=userList.size()-1; i>=0; --i) {
			if (((UserEntry)userList.get(i)).getUsername().equals(username)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns the newest matching entry's password, which is "auto" for entries built from input
	 * names; returns null when no name matches.
	 */
	private static String findPassword(LinkedList userList, String username) {
		
		for (int i=userList.size()-1; i>=0; --i) {
			UserEntry user = (UserEntry)userList.get(i);
			if(user.getUsername().equals(username)){
				return user.getPassword();
			}
		}
		
		return null;
	}

	private void loadLocalUsers() {
		localUsers.clear();
		
		String login_userlist = SharedPrefs.getUserList(context);
		String login_pwd = SharedPrefs.getPasswordList(context);

		if (! TextUtils.isEmpty(login_userlist) && !TextUtils.isEmpty(login_pwd)) {
			
			Logger2.log("USER_LIST", "读取本地用户(最近在后):", login_userlist);
			
			// Both strings are split on a literal "|", and names are paired with passwords by
			// position.
			String[] users = login_userlist.split("\\|");
			String[] pwds = login_pwd.split("\\|");
			
			if (users != null && pwds != null) {
				int beginIndex = 0;
				// Extra items on the longer side are ignored; of 13 pairs only indexes 3 to 12 are
				// loaded.
				int max = Math.min(users.length, pwds.length);
				if (max > MAX_MEMORY_USER_COUNT) {
					beginIndex = max - MAX_MEMORY_USER_COUNT;
				}
				
				for (int i=beginIndex; i<max; ++i) {
					addUser(localUsers, users[i], pwds[i]);	// 最后一项为最近登录
				}
			}
		}
	}
	
	private void saveLocalUsers() {
		StringBuilder localNames = new StringBuilder();
		StringBuilder localPwds = new StringBuilder();
		
		for (Object obj : localUsers) {
			UserEntry user = (UserEntry)obj;
			
			// Writes the list back in the "|"-joined form that loadLocalUsers splits.
			localNames.append(localNames.length() == 0 ? user.getUsername() : "|" + user.getUsername());
			localPwds.append(localPwds.length() == 0 ? user.getPassword() : "|" + user.getPassword());
		}

		Logger2.log("USER_LIST", "保存本地用户(最近在后):" + localNames.toString());
		
		SharedPrefs.saveUserList(context, localNames.toString());
		SharedPrefs.savePasswordList(context, localPwds.toString());
	}
	
	public UserEntry getLatestUser() {
		if (combinedUsers.size() > 0) {
			return (UserEntry)combinedUsers.getLast();
		}
		
		return null;
	}
	
	public String getPassword(String username) {
		return findPassword(combinedUsers, username);
	}
	
	public void saveUser(String name, String pwd) {
		// local 中删除(根据name)，添加至尾，超过个数则删除前面的
		removeUser(localUsers, name);
		addUser(localUsers, name, pwd);
		// The saved name was appended last, so trimming from index 0 drops the oldest entries: 11
		// entries remove index 0 only.
		int toRemoveCount = localUsers.size() - UserManager.MAX_MEMORY_USER_COUNT;
		if (toRemoveCount > 0) {
			for (int i=toRemoveCount-1; i>=0; --i) {
				localUsers.remove(i);
			}
		}

		// auto 中删除(根据name)，添加至尾
		for (Object obj : autoNames) {
			String nameId = (String)obj;
			if (nameId.equals(name)) {
				autoNames.remove(nameId);
				break;
			}
		}
		autoNames.add(name);
		
		// combined -> 删除，添加至尾
		removeUser(combinedUsers, name);
		addUser(combinedUsers, name, pwd);
		toRemoveCount = combinedUsers.size() - UserManager.MAX_MEMORY_USER_COUNT;
		if (toRemoveCount > 0) {
			for (int i=toRemoveCount-1; i>=0; --i) {
				combinedUsers.remove(i);
			}
		}
		
		saveLocalUsers();
		logUserList("本地列表(最近在后)", localUsers);
		logUserList("合并列表(最近在后)", combinedUsers);
	}
	
	/**
	 * autoNames.remove drops only the first equal string; preferences are rewritten only when a
	 * local entry was actually removed.
	 */
	public void removeUser(boolean isAutoNameRemove,String username) {

		if(isAutoNameRemove){
			autoNames.remove(username);
		}
		
		removeUser(combinedUsers, username);
		if (true == removeUser(localUsers, username)) {
			saveLocalUsers();
			Logger2.log("Plug.UserManager", "delete username = " + username);
		}
		
		logUserList("本地列表(最近在后)", localUsers);
		logUserList("合并列表(最近在后)", combinedUsers);
	}
	
	/**
	 * Walks from newest to oldest and returns the first entry whose name is non-empty and not
	 * reported disabled by ErrorMessages; returns null if none qualifies.
	 */
	public UserEntry getAvailableUser() {
		int count = combinedUsers.size();		
		if (count > 0) {
			for (int i=count-1; i>=0; --i) {	// 利用删除后补的特性进行遍历，最先显示最近登陆；
												// local在前，最后为最新登陆，用户列表取最后记录。
				final UserEntry user = (UserEntry)combinedUsers.get(i);
				if (user != null) {
					final String uname = user.getUsername();
					if (! TextUtils.isEmpty(uname)) {
						if (! ErrorMessages.isUserDisabled(context, uname)) 	
						{
							return ((UserEntry)combinedUsers.get(i));
						}
					}
				}
			}
		}
		
		return null;
	}
	
	public boolean isInitialUser(String name) {
		for (int i=initialNames.size()-1; i>=0; --i) {
			if (((String)initialNames.get(i)).equals(name)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Unlike the private helpers this scans from the head, so the oldest entry with that name is
	 * returned.
	 */
	public UserEntry getUser(String name) {
		for (int i=0, count=combinedUsers.size(); i<count; ++i) {
			final UserEntry user = (UserEntry)combinedUsers.get(i);
			if (user != null && user.getUsername().equals(name)) {
				return user;
			}
		}
		
		return null;
	}
	
	public boolean hasUsers() {
		return (combinedUsers.size() > 0) ? true : false;
	}
	
	/**
	 * Returns names newest first, the reverse of the stored order, or null when there are none.
	 */
	public String[] getUserNames() {
		int count = combinedUsers.size();
		
		if (count > 0) {
			List list = new ArrayList();
			for (int i=count-1; i>=0; --i) {
				final UserEntry user = (UserEntry)combinedUsers.get(i);
				if (user != null) {
					list.add(user.getUsername());
				}
			}
			
			if ((count = list.size()) > 0) {
				String[] names = new String[count];
				for (int i=0; i<count; ++i) {
					names[i] = (String)list.get(i);
				}
				
				return names;
			}
		}
		
		return null;
	}
	
	public static class UserEntry {
		
		private String username;
		private String password;
		
		public UserEntry(String name, String pwd) {
			username = name;
			password = pwd;
		}
		
		public boolean hasPassword() {
			// True for any non-empty value other than "none", so "auto" also counts.
			return ! TextUtils.isEmpty(password) && ! password.equals("none");
		}
		
		public boolean hasHashedPassword() {
			// Also excludes "auto" and demands exactly 32 characters.
			return ! TextUtils.isEmpty(password) && ! password.equals("none") && ! password.equals("auto") &&
					32 == password.length();
		}
		
		public String getUsername() {
			return username;
		}
		
		public String getPassword() {
			return password;
		}
	}
	
	/**
	 * Hands out the internal list itself, so changes made by the caller alter this manager's state
	 * without saving to preferences.
	 */
	public LinkedList getLocalUsers(){
		return localUsers;
		
	}
}
