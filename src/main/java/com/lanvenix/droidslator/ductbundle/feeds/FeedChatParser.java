/*
 * Loads chat data over HTTP on background threads and keeps the parsed results in static fields,
 * which screens read through the singleton's getters. Each feed method builds a URL or form from
 * its arguments and the user ID stored in preferences, then fetches JSON through JsonUtil or a
 * direct HttpClient POST. It turns each JSON object into a bean and reports success or failure to
 * the caller on the UI thread with runOnUiThread. Paged feeds read the static page, page-size and
 * can-load fields; this class never advances the page counters, so callers must set them and check
 * the flag afterwards. Room history methods write messages into the local chat database rather
 * than into memory, and the sticker methods keep raw JSON objects. Every data field is static, so
 * all instances and callers share one copy of each list.
 */
package com.lanvenix.droidslator.ductbundle.feeds;

import android.app.Activity;
import android.widget.Toast;

import com.lanvenix.droidslator.dictbundle.ChatTutorDetailActivity;
import com.lanvenix.droidslator.dictbundle.UILApplication;
import com.lanvenix.droidslator.dictbundle.beans.ChatMainBean;
import com.lanvenix.droidslator.dictbundle.beans.ChatMessageBean;
import com.lanvenix.droidslator.dictbundle.beans.ChatTutorCommentBean;
import com.lanvenix.droidslator.dictbundle.util.DBChatAdapter;
import com.lanvenix.droidslator.dictbundle.util.GlobalVariable;
import com.lanvenix.droidslator.dictbundle.util.ServerHandler;
import com.lanvenix.droidslator.dictbundle.util.Utils;
import com.lanvenix.util.JsonUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONObject;

public class FeedChatParser {

	/**
	 * Set on the first getInstance call; the instance holds no state of its own, because every
	 * data field below is static.
	 */
	public static FeedChatParser instance;
	
	/**
	 * Created only on demand by getChatMessageBean; no feed method in this class fills it.
	 */
	public static ChatMessageBean chatMessageBean;
	/**
	 * Message lists are exposed through lazy getters; no feed in this class fills them.
	 */
	public static ArrayList<ChatMessageBean> chatMessageBeanList;
	public static ArrayList<ChatMessageBean> chatHeaderMessageBeanList;
	/**
	 * Room joiners, cleared and refilled on the UI thread by each feedChatJoiner call.
	 */
	public static ArrayList<ChatMainBean> chatJoinerBeanList;
	/**
	 * Rooms in display order: a "General Rooms" header bean with its rooms, then a "Study Rooms"
	 * header with its rooms; a header appears only if its group is non-empty.
	 */
	public static ArrayList<ChatMainBean> chatRoomsBeanList;
	/**
	 * Friends in display order: an optional "Invites" header with pending rows, then a "Friends
	 * (n)" header with active rows, so header beans sit among user beans.
	 */
	public static ArrayList<ChatMainBean> chatFriendsBeanList;
	/**
	 * Filled only through its setter; getFriendGridBeanWithFBUserID searches it.
	 */
	public static ArrayList<ChatMainBean> chatFriendsGridBeanList;
	/**
	 * Users from feedChatAll; page 1 replaces the content and later pages append to it.
	 */
	public static ArrayList<ChatMainBean> chatAllBeanList;
	public static ArrayList<ChatMainBean> chatLikerBeanList;
	/**
	 * Tutors from feedChatTutor, paged the same way as chatAllBeanList.
	 */
	public static ArrayList<ChatMainBean> chatTutorBeanList;
	/**
	 * Comments for one tutor, replaced wholesale on each feedChatTutorComment call.
	 */
	public static ArrayList<ChatTutorCommentBean> chatTutorCommentBeanList;
	/**
	 * Raw friend JSON accumulated across friend pages; feedChatFriend rebuilds chatFriendsBeanList
	 * from all of it, so rows from earlier pages stay in the grouped list.
	 */
	public static ArrayList<JSONObject> tmpFriendsBeanList;
	
	/**
	 * Single sticker object set by feedStickerDetail; its getter does not create one, so it is
	 * null until that feed succeeds.
	 */
	public static JSONObject stickerBean;
	/**
	 * Sticker list from feedSticker, replaced by whatever the server returns on each call.
	 */
	public static ArrayList<JSONObject> stickerBeanList;
	/**
	 * Result of downloadSticker. It is set to null when a download starts, so getStickers returns
	 * a new empty list while the request is running.
	 */
	public static ArrayList<JSONObject> stickers;
	
	/**
	 * Failure callbacks always receive -1. Success callbacks pass either one of these codes or a
	 * GlobalVariable type constant, depending on the method.
	 */
	public static final int STATUS_FEEDS_FAILED = -1;
	public static final int STATUS_CHAT_ALL_FEEDS_FINISHED = 0;
	public static final int STATUS_CHAT_FRIEND_FEEDS_FINISHED = 1;
	public static final int STATUS_CHAT_ROOM_FEEDS_FINISHED = 2;
	public static final int STATUS_CHAT_TUTOR_FEEDS_FINISHED = 3;
	
	/**
	 * Paging for feedChatAll. The page is sent to the server and the list is cleared only on page
	 * 1. The flag turns false once a page returns fewer rows than the page size (e.g. 37 of 50);
	 * nothing in this class sets it back to true.
	 */
	public static int pageChatAll = 1;
	public static boolean isCanLoadChatAll = true;
	public static int sizePerPageChatAll = 50;
	
	/**
	 * Paging for feedChatTutor, with the same clear-on-page-1 and short-page rules as the
	 * all-users feed.
	 */
	public static int pageChatTutor = 1;
	public static boolean isCanLoadChatTutor = true;
	public static int sizePerPageChatTutor = 50;
	
	public static int pageChatTutorComment = 1;
	public static boolean isCanLoadChatTutorComment = true;
	public static int sizePerPageChatTutorComment = 50;
	
	
	/**
	 * Paging for feedChatFriend. A non-empty keyword forces page 1 and 1000 per page, and nothing
	 * here restores 100, so later calls keep asking for 1000 per page.
	 */
	public static int pageChatFriends = 1;
	public static boolean isCanLoadChatFriends = true;
	public static int sizePerPageChatFriends =  100;

	/**
	 * Creates the instance on the first call without locking. Any instance sees the same static
	 * lists, so callers on worker threads read the same data.
	 */
	public static FeedChatParser getInstance() {
		if (instance == null)
			instance = new FeedChatParser();

		return instance;
	}
	
	/**
	 * Linear search by user ID that returns the first match or null. It reads the field directly
	 * instead of the lazy getter, so the list must already exist.
	 */
	public ChatMainBean getFriendBeanWithFBUserID(String fbuserid){
		for(ChatMainBean bean: chatFriendsBeanList){
			if(bean.getFbUserID().equals(fbuserid)){
				return bean;
			}
		}
		return null;
		
	}
	
	/**
	 * Same search over the grid list; the grid list must have been set or created beforehand.
	 */
	public ChatMainBean getFriendGridBeanWithFBUserID(String fbuserid){
		for(ChatMainBean bean: chatFriendsGridBeanList){
			if(bean.getFbUserID().equals(fbuserid)){
				return bean;
			}
		}
		return null;
		
	}
	/**
	 * Searches the all-users list filled by feedChatAll; returns null if that user is not on the
	 * pages loaded so far.
	 */
	public ChatMainBean getChatMainBean(String fbuserid){
		for(ChatMainBean bean: chatAllBeanList){
			if(bean.getFbUserID().equals(fbuserid)){
				return bean;
			}
		}
		return null;
		
	}
	
	/**
	 * Builds a new bean on each call with fixed alias, user ID and app ID values; it does not
	 * search any list.
	 */
	public ChatMainBean getChatMainBeanV2(String fbuserid){
		
		ChatMainBean bean = new ChatMainBean();
		bean.setAlias("Sample User");
		bean.setFbUserID("100000000000001");
		bean.setAppID("cmthaidict_pro_iphone");
				
		return bean;
	}
	
	/**
	 * Searches only the tutor pages loaded so far by feedChatTutor.
	 */
	public ChatMainBean getTutorBeanWithFBUserID(String fbuserid){
		for(ChatMainBean bean: chatTutorBeanList){
			if(bean.getFbUserID().equals(fbuserid)){
				return bean;
			}
		}
		return null;
		
	}
	
	/**
	 * Compares against the bean's title rather than its id field, so the argument must equal the
	 * room title that feedChatRoom stored.
	 */
	public ChatMainBean getRoomBeanWithRoomID(String roomID){
		for(ChatMainBean bean: chatRoomsBeanList){
			if(bean.getTitle().equals(roomID)){
				return bean;
			}
		}
		return null;
		
	}

	/**
	 * Lazy getters like this one create an empty list on first use, so feed code can clear and add
	 * without null checks. They return the shared list itself, so a change made by one caller is
	 * seen by all.
	 */
	public ArrayList<ChatMainBean> getChatAllBeanList() {
		if (chatAllBeanList == null) {
			chatAllBeanList = new ArrayList<ChatMainBean>();
		}
		return chatAllBeanList;
	}
	
	public ArrayList<ChatMainBean> getChatTutorBeanList() {
		if (chatTutorBeanList == null) {
			chatTutorBeanList = new ArrayList<ChatMainBean>();
		}
		return chatTutorBeanList;
	}
	
	public ArrayList<ChatMainBean> getChatLikersBeanList() {
		if (chatLikerBeanList == null) {
			chatLikerBeanList = new ArrayList<ChatMainBean>();
		}
		return chatLikerBeanList;
	}
	

	public ArrayList<ChatTutorCommentBean> getChatTutorCommentBeanList() {
		if (chatTutorCommentBeanList == null) {
			chatTutorCommentBeanList = new ArrayList<ChatTutorCommentBean>();
		}
		return chatTutorCommentBeanList;
	}

	

	public ArrayList<ChatMainBean> getChatJoinerBeanList() {
		if (chatJoinerBeanList == null) {
			chatJoinerBeanList = new ArrayList<ChatMainBean>();
		}
		return chatJoinerBeanList;
	}

	/**
	 * Setters assign the static field. Passing null makes the next getter call create a fresh
	 * empty list.
	 */
	public void setChatBeanList(ArrayList<ChatMainBean> chatAllBeanList) {
		this.chatAllBeanList = chatAllBeanList;
	}
	
	public void setChatTutorBeanList(ArrayList<ChatMainBean> chatTutorBeanList) {
		this.chatTutorBeanList = chatTutorBeanList;
	}
	
	public void setChatTutorCommentBeanList(ArrayList<ChatTutorCommentBean> chatTutorCommentBeanList) {
		this.chatTutorCommentBeanList = chatTutorCommentBeanList;
	}

	public ArrayList<JSONObject> getTmpFriendsBeanList() {
		if (tmpFriendsBeanList == null) {
			tmpFriendsBeanList = new ArrayList<JSONObject>();
		}
		return tmpFriendsBeanList;
	}

	public void setTmpFriendsBeanList(ArrayList<JSONObject> tmpFriendsBeanList) {
		this.tmpFriendsBeanList = tmpFriendsBeanList;
	}
	
	public ArrayList<ChatMainBean> getChatFriendsBeanList() {
		if (chatFriendsBeanList == null) {
			chatFriendsBeanList = new ArrayList<ChatMainBean>();
		}
		return chatFriendsBeanList;
	}

	public void setChatFriendsBeanList(
			ArrayList<ChatMainBean> chatFriendsBeanList) {
		this.chatFriendsBeanList = chatFriendsBeanList;
	}
	
	public ArrayList<ChatMainBean> getChatFriendsGridBeanList() {
		if (chatFriendsGridBeanList == null) {
			chatFriendsGridBeanList = new ArrayList<ChatMainBean>();
		}
		return chatFriendsGridBeanList;
	}

	public void setChatFriendsGridBeanList(ArrayList<ChatMainBean> chatFriendsGridBeanList) {
		this.chatFriendsGridBeanList = chatFriendsGridBeanList;
	}

	public ArrayList<ChatMainBean> getChatRoomsBeanList() {
		if (chatRoomsBeanList == null) {
			chatRoomsBeanList = new ArrayList<ChatMainBean>();
		}
		return chatRoomsBeanList;
	}

	public void setChatRoomsBeanList(
			ArrayList<ChatMainBean> chatRoomsBeanList) {
		this.chatRoomsBeanList = chatRoomsBeanList;
	}
	
	public ArrayList<ChatMessageBean> getChatMessageBeanList() {
		if (chatMessageBeanList == null) {
			chatMessageBeanList = new ArrayList<ChatMessageBean>();
		}
		return chatMessageBeanList;
	}
	
	public ArrayList<ChatMessageBean> getChatHeaderMessageBeanList() {
		if (chatHeaderMessageBeanList == null) {
			chatHeaderMessageBeanList = new ArrayList<ChatMessageBean>();
		}
		return chatHeaderMessageBeanList;
	}

	public void setChatMessageBeanList(
			ArrayList<ChatMessageBean> chatMessageBeanList) {
		this.chatMessageBeanList = chatMessageBeanList;
	}
	
	public ChatMessageBean getChatMessageBean() {
		if (chatMessageBean == null) {
			chatMessageBean = new ChatMessageBean();
		}
		return chatMessageBean;
	}

	public void setChatMessageBean(ChatMessageBean chatMessageBean) {
		this.chatMessageBean = chatMessageBean;
	}
	
	public ArrayList<JSONObject> getStickerBeanList() {
		if (stickerBeanList == null) {
			stickerBeanList = new ArrayList<JSONObject>();
		}
		return stickerBeanList;
	}

	public void setStickerBeanList(ArrayList<JSONObject> stickerBeanList) {
		this.stickerBeanList = stickerBeanList;
	}

	/**
	 * Unlike the list getters, this returns null until feedStickerDetail has stored an object.
	 */
	public JSONObject getStickerBean() {
		return stickerBean;
	}

	public void setStickerBean(JSONObject stickerBean) {
		this.stickerBean = stickerBean;
	}
	
	public ArrayList<JSONObject> getStickers() {
		if (stickers == null) {
			stickers = new ArrayList<JSONObject>();
		}
		return stickers;
	}

	public void setStickers(ArrayList<JSONObject> stickers) {
		this.stickers = stickers;
	}
	
	
	

	/**
	 * Fetches one page of all users on a new thread and reports TYPE_ALL or failure to the
	 * callback on the UI thread.
	 */
	public static void feedChatAll(final Activity _activity, final FeedChatParserCallBack _delegate, final String _searchMsg) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// String.valueOf turns a null search into the text "null" before it is
					// encoded. The user ID from preferences goes into the URL without encoding.
					final String url = "https://app.example/pro/CMMessaging/getAllUserJSON.php?fbUserID="
							+ GlobalVariable.getPrefData("FB_ID_KEY", _activity) + "&searchMsg=" + URLEncoder.encode(String.valueOf(_searchMsg), "UTF-8")
							+ "&sizePerPage=" + String.valueOf(sizePerPageChatAll) + "&page="
							+ String.valueOf(pageChatAll);
					
					// Any exception from the fetch skips parsing and reaches the outer catch,
					// which reports failure.
					ArrayList<JSONObject> tmpBeanList = JsonUtil.getChatMain(url, GlobalVariable.TYPE_ALL, _activity);
					
					
					// Parsing has its own catch. A missing key makes getString throw, the callback
					// gets failure, and any rows already added stay in the list.
					try {
						// Only the first page replaces the list; later pages are appended to what
						// is already loaded.
						if (pageChatAll == 1)
							getInstance().getChatAllBeanList().clear();
						
						for (int i = 0; i < tmpBeanList.size(); i++) {

							JSONObject json = tmpBeanList.get(i);

							ChatMainBean bean = new ChatMainBean();
							bean.setAppID(json.getString("appID"));
							bean.setFbUserID(json.getString("fbUserID"));
							bean.setPrivilege(json.getString("privilege"));
							bean.setAlias(json.getString("alias"));
							bean.setLevel(json.getString("level"));
							// Only the exact text "offline" marks a user offline; any other status
							// value counts as online.
							if (json.getString("status").equals("offline")) {
								bean.setIsOnline(false);
							} else {
								bean.setIsOnline(true);
							}
							bean.setCountFriend(json.getString("countFriend"));	
							bean.setType(GlobalVariable.TYPE_ALL);
							
							getInstance().getChatAllBeanList().add(bean);
						}
						
						// A full page keeps paging open. With 50 per page, exactly 50 rows leaves
						// the flag true, so the next page is still requested and may come back
						// empty before paging stops.
						if(tmpBeanList.size() < sizePerPageChatAll){
							isCanLoadChatAll = false;
						}
						

					} catch (Exception e) {

						_activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								_delegate.didFailedChatFeeding(STATUS_FEEDS_FAILED);
							}
						});
						return;
					}

					// Runs only when parsing finished without an exception, because the inner
					// catch returns early.
					_activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							_delegate.didFinishedChatFeeding(GlobalVariable.TYPE_ALL);
						}
					});

				} catch (Exception e) {

					_activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							_delegate.didFailedChatFeeding(STATUS_FEEDS_FAILED);
						}
					});
				}
			}
		}).start();
	}
	
	
	/**
	 * Fetches one page of tutors the same way as feedChatAll, with a fixed minlevel=4 filter in
	 * the query and many more profile fields per row.
	 */
	public static void feedChatTutor(final Activity _activity, final FeedChatParserCallBack _delegate, final String _searchMsg) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					final String url = "https://app.example/pro/CMMessaging/getAllTutorsJSON.php?fbUserID="
							+ GlobalVariable.getPrefData("FB_ID_KEY", _activity) + "&searchMsg=" + URLEncoder.encode(String.valueOf(_searchMsg), "UTF-8")
							+ "&sizePerPage=" + String.valueOf(sizePerPageChatTutor) + "&page="
							+ String.valueOf(pageChatTutor) + "&minlevel=4";
					
					// Fetch errors reach the outer catch; parse errors reach the inner one. Both
					// report STATUS_FEEDS_FAILED.
					ArrayList<JSONObject> tmpBeanList = JsonUtil.getChatMain(url, GlobalVariable.TYPE_TUTOR, _activity);

					try {
						// Page 1 replaces the tutor list; other pages append to it.
						if (pageChatTutor == 1)
							getInstance().getChatTutorBeanList().clear();
						
						for (int i = 0; i < tmpBeanList.size(); i++) {

							JSONObject json = tmpBeanList.get(i);

							// Every field is read with getString, so a row missing any one key
							// fails the whole page after the earlier rows were added.
							ChatMainBean bean = new ChatMainBean();
							bean.setAppID(json.getString("appID"));
							bean.setFbUserID(json.getString("fbUserID"));
							bean.setAlias(json.getString("alias"));
							bean.setLevel(json.getString("level"));
							bean.setEducation_main_badge(json.getString("education_main_badge"));
							bean.setWorking_experience(json.getString("working_experience"));
							bean.setEductaion_bachelor_degree(json.getString("eductaion_bachelor_degree"));
							bean.setReal_lastName(json.getString("real_lastName"));
							bean.setUserStatusMsg(json.getString("userStatusMsg"));
							bean.setLevel_img(json.getString("level_img"));
							bean.setUserID(json.getString("userID"));
							bean.setCountStamps(json.getString("countStamps"));
							bean.setEductaion_high_school(json.getString("eductaion_high_school"));
							bean.setReal_name(json.getString("real_name"));
							bean.setProvince(json.getString("province"));
							bean.setEductaion_master_degree(json.getString("eductaion_master_degree"));
							bean.setTutor_rating_score(json.getString("tutor_rating_score"));
							bean.setUploadedImage(json.getString("uploadedImage"));
							bean.setNickname(json.getString("nickname"));
							bean.setEmail(json.getString("email"));
							bean.setMobile_number(json.getString("mobile_number"));
							bean.setLoc_lat(json.getString("loc_lat"));
							bean.setLoc_lng(json.getString("loc_lng"));

							if (json.getString("status").equals("offline")) {
								bean.setIsOnline(false);
							} else {
								bean.setIsOnline(true);
							}
							bean.setCountFriend(json.getString("countFriend"));	
							bean.setType(GlobalVariable.TYPE_TUTOR);
							
							getInstance().getChatTutorBeanList().add(bean);
						}
						
						// Paging stops after a short page, judged against sizePerPageChatTutor.
						if(tmpBeanList.size() < sizePerPageChatTutor){
							isCanLoadChatTutor = false;
						}
						

					} catch (Exception e) {

						_activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								_delegate.didFailedChatFeeding(STATUS_FEEDS_FAILED);
							}
						});
						return;
					}

					_activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							_delegate.didFinishedChatFeeding(GlobalVariable.TYPE_TUTOR);
						}
					});

				} catch (Exception e) {

					_activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							_delegate.didFailedChatFeeding(STATUS_FEEDS_FAILED);
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Loads all comments for one tutor without paging and calls the detail activity directly
	 * instead of a callback interface.
	 */
	public static void feedChatTutorComment(final Activity _activity, final ChatTutorDetailActivity _delegate, final String _idfb) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The tutor ID is added to the URL without encoding.
					final String url = "https://app.example/pro/CMMessaging/getTutorsComments.php?tutor_fbUserID=" + _idfb;
					
					ArrayList<JSONObject> tmpBeanList = JsonUtil.getChatMain(url, GlobalVariable.TYPE_TUTOR_COMMENT, _activity);

					try {
						// The list is always cleared, so it only ever holds the latest tutor's
						// comments.
						getInstance().getChatTutorCommentBeanList().clear();
						
						for (int i = 0; i < tmpBeanList.size(); i++) {

							JSONObject json = tmpBeanList.get(i);

							ChatTutorCommentBean bean = new ChatTutorCommentBean();
							bean.setAlias(json.getString("alias"));
							bean.setCommentor_fbUserID(json.getString("commentor_fbUserID"));
							bean.setTutor_fbUserID(json.getString("tutor_fbUserID"));
							bean.setScore(json.getString("score"));
							bean.setComment(json.getString("comment"));
							bean.setTimestamp(json.getString("timestamp"));
							
							getInstance().getChatTutorCommentBeanList().add(bean);
						}

						// The finish call is posted from inside the parse try, after every row was
						// added.
						_activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								_delegate.onFinishFeedChatTutorComment();
							}
						});

					} catch (Exception e) {

						_activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
							}
						});
					}

				} catch (Exception e) {

					// Errors outside parsing, such as a failed fetch, only show this toast; the
					// activity gets no callback.
					_activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(_activity, "No Internet Connection", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}
	
	
	/**
	 * Loads the users who liked one message. It shows a loading dialog first, so it must be called
	 * on the UI thread.
	 */
	public static void feedChatLiker(final Activity _activity,
			final FeedChatParserCallBack _delegate, final String _appID, final String _msgID) {
		
		Utils.showLoadingDialog(_activity);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					final String url = "https://app.example/pro/CMMessaging/getAllRoomLiker.php?fbUserID="
							+ GlobalVariable.getPrefData("FB_ID_KEY", _activity) + "&appID=" + _appID + "&msgID="
							+ _msgID;

					// The result is untyped; each element is cast to JSONObject below, and a
					// failed cast is caught as a parse failure.
					final ArrayList<?> tmpBeanList = JsonUtil.getChatGeneralFeed(url, GlobalVariable.TYPE_LIKERS, _activity);  
					// Beans are built on the UI thread here, unlike feedChatAll, which builds them
					// on the worker thread.
					_activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							
							// The dialog is hidden before parsing, so it closes whether parsing
							// succeeds or fails.
							Utils.hideLoadingDialog(_activity);
							try {
								// The liker list is replaced on every call; there is no paging by
								// page number.
								getInstance().getChatLikersBeanList().clear();
								
								for (int i = 0; i < tmpBeanList.size(); i++) {

									JSONObject json = (JSONObject) tmpBeanList.get(i);

									ChatMainBean bean = new ChatMainBean();
									bean.setAppID(json.getString("appID"));
									bean.setFbUserID(json.getString("fbUserID"));
									bean.setAlias(json.getString("alias"));
									bean.setLevel(json.getString("level"));
									
									if (json.getString("status").equals("offline")) {
										bean.setIsOnline(false);
									} else {
										bean.setIsOnline(true);
									}
									
									
									bean.setType(GlobalVariable.TYPE_LIKERS);
									
									getInstance().getChatLikersBeanList().add(bean);
								}
								

								if(tmpBeanList.size() < sizePerPageChatAll){
									isCanLoadChatAll = false;
								}
								
								// Success is reported only after every row was parsed and added.
								_delegate.didFinishedChatFeeding(GlobalVariable.TYPE_LIKERS);
								

							} catch (Exception e) {

								e.printStackTrace();
								
									_delegate.didFailedChatFeeding(STATUS_FEEDS_FAILED);
							}
							
						
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
					_activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Utils.hideLoadingDialog(_activity);
							_delegate.didFailedChatFeeding(STATUS_FEEDS_FAILED);
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Posts a request that adds one stamp to the given user, with the current user from
	 * preferences sent as admin_id. There is no callback.
	 */
	public static void giveStamp(final Activity _activity, final String _fbuserid) {
		
		Utils.showLoadingDialog(_activity);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					final String fbuserid = GlobalVariable.getPrefData("FB_ID_KEY", _activity);
				

					// A new client is created for each call, and the response body is not read.
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost("https://app.example/pro/cmcms_dict/page/backEnd/setAddStamp.php");
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("stamp_type", "random"));
					nameValuePairs.add(new BasicNameValuePair("stamps_quantity", "1"));
					nameValuePairs.add(new BasicNameValuePair("fbuserid", _fbuserid));
					nameValuePairs.add(new BasicNameValuePair("admin_id", fbuserid));
					
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
							HTTP.UTF_8));
					// Making HTTP Request
					httpClient.execute(httpPost);
					
					
					// Success only hides the dialog. Any exception hides it too and shows a "No
					// Internet Connection" toast, whatever the cause.
					_activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Utils.hideLoadingDialog(_activity);
						}
					});

				} catch (Exception e) {

					e.printStackTrace();
					_activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Utils.hideLoadingDialog(_activity);
							Toast.makeText(_activity, "No Internet Connection", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	} 
	
	/**
	 * Posts a tutor comment and score as UTF-8 form fields, with the same dialog and toast
	 * handling as giveStamp.
	 */
	public static void commentUpdate(final Activity _activity, final ChatTutorDetailActivity _delegate,
			final String _alias, final String _commentor_fbUserID, final String _tutor_fbUserID, final String _score, final String _comment) {
		
		Utils.showLoadingDialog(_activity);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					

					// The response is not checked, so any completed request counts as success.
					HttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost("https://app.example/pro/CMMessaging/setTutorComments.php");
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("alias", _alias ));
					nameValuePairs.add(new BasicNameValuePair("commentor_fbUserID", _commentor_fbUserID ));
					nameValuePairs.add(new BasicNameValuePair("tutor_fbUserID", _tutor_fbUserID ));
					nameValuePairs.add(new BasicNameValuePair("score", _score ));
					nameValuePairs.add(new BasicNameValuePair("comment", _comment ));
					
					
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
							HTTP.UTF_8));
					// Making HTTP Request
					httpClient.execute(httpPost);
					
					
					_activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Utils.hideLoadingDialog(_activity);
						}
					});

				} catch (Exception e) {

					e.printStackTrace();
					_activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Utils.hideLoadingDialog(_activity);
							Toast.makeText(_activity, "No Internet Connection", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Loads the joiners of one room with a form POST rather than JsonUtil, then builds the beans
	 * on the UI thread.
	 */
	public static void feedChatJoiner(final Activity _activity,
			final FeedChatParserCallBack _delegate, final String _appID, final String _roomID) {
		
		Utils.showLoadingDialog(_activity);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					final String fbuserid = GlobalVariable.getPrefData("FB_ID_KEY", _activity);

					HttpClient httpClient = new DefaultHttpClient();
					HttpPost httpPost = new HttpPost("https://app.example/pro/CMMessaging/getAllRoomJoiners.php");
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("fbUserID", fbuserid ));
					nameValuePairs.add(new BasicNameValuePair("appID", _appID ));
					nameValuePairs.add(new BasicNameValuePair("roomID", _roomID ));
					// No charset is passed here, so the form uses HttpClient's default encoding
					// rather than the UTF-8 used by giveStamp and commentUpdate.
					httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					HttpResponse response = httpClient.execute(httpPost);
					final String JSONResponse = ServerHandler.loadContent(response);
					
					final ArrayList<JSONObject> tmpBeanList = new ArrayList<JSONObject>();
					// The response must be a top-level JSON array; otherwise the constructor
					// throws and the outer catch hides the dialog and reports failure.
					JSONArray dataJsonArr = new JSONArray(JSONResponse);
					for(int i=0; i< dataJsonArr.length(); i++){
						// Each element is cast to JSONObject on the worker thread; a non-object
						// element also ends in the outer catch.
						tmpBeanList.add((JSONObject)dataJsonArr.get(i));
					}

					_activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							Utils.hideLoadingDialog(_activity);
							try {
								// The joiner list is replaced each time, using only the rows of
								// this one response.
								getInstance().getChatJoinerBeanList().clear();
								
								for (int i = 0; i < tmpBeanList.size(); i++) {

									JSONObject json = tmpBeanList.get(i);

									ChatMainBean bean = new ChatMainBean();
									bean.setAppID(json.getString("appID"));
									bean.setFbUserID(json.getString("fbUserID"));
									bean.setAlias(json.getString("alias"));
									bean.setLevel(json.getString("level"));
									
									if (json.getString("status").equals("offline")) {
										bean.setIsOnline(false);
									} else {
										bean.setIsOnline(true);
									}
									
									
									bean.setType(GlobalVariable.TYPE_JOINER);
									
									getInstance().getChatJoinerBeanList().add(bean);
								}
								

								if(tmpBeanList.size() < sizePerPageChatAll){
									isCanLoadChatAll = false;
								}
								
								// Reports TYPE_JOINER on success; a parse error in the loop
								// reports STATUS_FEEDS_FAILED instead.
								_delegate.didFinishedChatFeeding(GlobalVariable.TYPE_JOINER);
								

							} catch (Exception e) {

								 e.printStackTrace();
								
									_delegate.didFailedChatFeeding(STATUS_FEEDS_FAILED);
							}
							
						
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
					_activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Utils.hideLoadingDialog(_activity);
							_delegate.didFailedChatFeeding(STATUS_FEEDS_FAILED);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Loads friends, merges them with every earlier page, and rebuilds the grouped friends list
	 * with unread counts from the local database.
	 */
	public static void feedChatFriend(final Activity _activity, final FeedChatParserCallBack _delegate, final String _keyword) {
		new Thread(new Runnable() {

			// The URL is kept in a field of this runnable, so it is rebuilt on each run.
			private String url;

			@Override
			public void run() {
				
				try {
					 final String fbUserID = GlobalVariable.getPrefData("FB_ID_KEY", _activity);
					 
					 // An empty or null keyword keeps the current paging values. A search keyword
					 // resets to page 1 with 1000 per page, so one request returns all the
					 // matches.
					 if(_keyword == null || _keyword.equals("")){
						 
					 }else{
						 pageChatFriends = 1; 
						 sizePerPageChatFriends = 1000;
					 }
								
					// The app ID is fixed in the query, and a null keyword is sent as the encoded
					// text "null".
					url = "https://app.example/pro/CMMessaging/getFriendJSON.php?fbUserID="
							+ fbUserID + "&appID=cmthaidict&sizePerPage="
							+ String.valueOf(sizePerPageChatFriends) + "&page="
							+ String.valueOf(pageChatFriends) + "&keywordSearch=" + URLEncoder.encode(String.valueOf(_keyword), "UTF-8");
					
					
					ArrayList<JSONObject> tmpBeanList = JsonUtil.getChatMain(url, GlobalVariable.TYPE_FRIEND, _activity);
					
					// Shows this page's row count in parentheses, e.g. 12 rows gives "(12)". It is
					// set before parsing, so it changes even if parsing then fails.
					GlobalVariable.friends_num = "(" + String.valueOf(tmpBeanList.size()+")");
					try {

						// Raw rows from earlier pages are kept unless this is page 1.
						if (pageChatFriends == 1)
							getInstance().getTmpFriendsBeanList().clear();
						
						for (int i = 0; i < tmpBeanList.size(); i++) {

							getInstance().getTmpFriendsBeanList().add(tmpBeanList.get(i));
						}
						
						// The grouped list is always rebuilt from scratch from all the raw rows
						// collected so far.
						getInstance().getChatFriendsBeanList().clear();
						
						DBChatAdapter chatDBAdapter = ((UILApplication) _activity.getApplication()).getChatDBAdapter();
						
						ArrayList<ChatMainBean> activeList = new ArrayList<ChatMainBean>();
						ArrayList<ChatMainBean> pendingList = new ArrayList<ChatMainBean>();
						
						for(int i = 0 ; i <  getInstance().getTmpFriendsBeanList().size(); i ++){
							JSONObject json = getInstance().getTmpFriendsBeanList().get(i);
														
							ChatMainBean bean = new ChatMainBean();
							bean.setAppID(json.getString("appID"));
							bean.setPrivilege(json.getString("privilege"));
							// friendID, not fbUserID, becomes the bean's user ID; lookups by user
							// ID therefore find the friend.
							String yourFBID = json.getString("friendID");
							bean.setFbUserID(yourFBID);
							bean.setAlias(json.getString("alias"));
							bean.setLevel(json.getString("level"));
							bean.setStatus(json.getString("status"));
							
							// The last message comes from preferences, under a key made of a fixed
							// prefix and the friend's ID.
							bean.setLastMessage(GlobalVariable.getPrefData("CMDICT_CHAT_LASTMSG_" + yourFBID, _activity));	
							
							// Online state comes from statusOnOff, while status holds the
							// friendship state tested below.
							if (json.getString("statusOnOff").equals("offline")) {
								bean.setIsOnline(false);
							} else {
								bean.setIsOnline(true);
							}
							
							// The unread count comes from the local chat database; -1 is shown as
							// 0.
							int unread = chatDBAdapter.checkCountUnread(json.getString("friendID"));
							if(unread == -1) unread = 0;
							bean.setUnread(String.valueOf(unread));
							
							// Only "Active" and "Pending" rows are kept; rows with any other
							// status are parsed and then dropped.
							String status = json.getString("status");
							if(status.equals("Active")){
								bean.setType(GlobalVariable.TYPE_FRIEND);
								activeList.add(bean);
							}else if(status.equals("Pending")){
								bean.setType(GlobalVariable.TYPE_INVITE);
								pendingList.add(bean);
							}
				
						}
						
						// Invite
						if(pendingList.size() > 0){
							ChatMainBean bean = new ChatMainBean();
							bean.setHeader("Invites");
							bean.setType(GlobalVariable.TYPE_HEADER);
							getInstance().getChatFriendsBeanList().add(bean);
							for(int i = 0 ; i <  pendingList.size(); i ++){
								getInstance().getChatFriendsBeanList().add(pendingList.get(i));	
							}
						}
						
						// Active
						if(activeList.size() > 0){
							ChatMainBean bean = new ChatMainBean();
							// The header count is the number of active friends only; pending
							// invites are not included in it.
							bean.setHeader(String.format("Friends (%s)", activeList.size()));
							bean.setType(GlobalVariable.TYPE_HEADER);
							getInstance().getChatFriendsBeanList().add(bean);
							for(int i = 0 ; i <  activeList.size(); i ++){
								getInstance().getChatFriendsBeanList().add(activeList.get(i));	
							}
						}
						
						
						
						// Measured on this page's row count, which is compared against 1000 after
						// a keyword search.
						if(tmpBeanList.size() < sizePerPageChatFriends){
							isCanLoadChatFriends = false;
						}
						

					} catch (Exception e) {

						_activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								_delegate.didFailedChatFeeding(STATUS_FEEDS_FAILED);
							}
						});
						return;
					}

					_activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							_delegate.didFinishedChatFeeding(GlobalVariable.TYPE_FRIEND);
						}
					});

				} catch (Exception e) {
					_activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							_delegate.didFailedChatFeeding(STATUS_FEEDS_FAILED);
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Loads every room from a single fixed page, splits the rooms into general and study groups,
	 * and replaces the room list.
	 */
	public static void feedChatRoom(final Activity _activity, final FeedChatParserCallBack _delegate) {
		new Thread(new Runnable() {


			@Override
			public void run() {
				
				try {
					String url = "https://app.example/pro/cmcms_dict/page/backEnd/chatRoomFeed.php?token=YOUR_ROOM_FEED_TOKEN&page=1";
					
					// The list is declared final but only used on this worker thread, where all
					// room beans are built.
					final ArrayList<JSONObject> tmpBeanList = JsonUtil.getChatMain(url, GlobalVariable.TYPE_ROOM, _activity);
					
					
					try {

						// The room list is cleared on the worker thread before the rebuild, so a
						// reader during the rebuild sees a partial list.
						getInstance().getChatRoomsBeanList().clear();
						
						
						ArrayList<ChatMainBean> roomList = new ArrayList<ChatMainBean>();
						ArrayList<ChatMainBean> studyList = new ArrayList<ChatMainBean>();
						
						
						
						for(int i = 0 ; i <  tmpBeanList.size(); i ++){
							JSONObject json = tmpBeanList.get(i);
							
							ChatMainBean bean = new ChatMainBean();
							bean.setId(json.getString("id"));
							bean.setTitle(json.getString("title"));
							bean.setImage_link(json.getString("image_link"));
							bean.setDate(json.getString("date"));
							bean.setDescription(json.getString("description"));
							bean.setFull_page_link(json.getString("full_page_link"));
							
							String type_room = json.getString("type_room");
							
							
							// lastJoining is itself a JSON string and is parsed separately; if it
							// is missing or malformed, the whole feed reports failure.
							String lastJoin = json.getString("lastJoining");
							// convert to JSON
							JSONObject join = new JSONObject(lastJoin);
							
							bean.setCountJoin(join.getString("joiners"));
							// This overwrites the description set a few lines above with the
							// room's last message.
							bean.setDescription(join.getString("last_msg"));
							bean.setLastJoinTimestamp(join.getString("timestamp"));
							bean.setLastJoinFbuserID(join.getString("last_fbuserid"));
							
							// Only the exact value "STUDY" makes a study room; every other type is
							// shown as a general room.
							if (json.getString("type_room").equals("STUDY")) {
								bean.setType(GlobalVariable.TYPE_ROOM_STUDY);
								studyList.add(bean);
							} else {
								bean.setType(GlobalVariable.TYPE_ROOM);
								roomList.add(bean);
							}
						}
						
						
						// room Type
						if(roomList.size() > 0){
							ChatMainBean bean = new ChatMainBean();
							bean.setHeader("General Rooms");
							bean.setType(GlobalVariable.TYPE_HEADER);
							getInstance().getChatRoomsBeanList().add(bean);
							for(int i = 0 ; i <  roomList.size(); i ++){
								getInstance().getChatRoomsBeanList().add(roomList.get(i));	
							}
						}
						
						// study Type
						if(studyList.size() > 0){
							ChatMainBean bean = new ChatMainBean();
							bean.setHeader("Study Rooms");
							bean.setType(GlobalVariable.TYPE_HEADER);
							getInstance().getChatRoomsBeanList().add(bean);
							for(int i = 0 ; i <  studyList.size(); i ++){
								getInstance().getChatRoomsBeanList().add(studyList.get(i));	
							}
						}
						

					} catch (Exception e) {

						_activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								_delegate.didFailedChatFeeding(STATUS_FEEDS_FAILED);
							}
						});
						return;
					}

					_activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Reports the TYPE_ROOM constant rather than
							// STATUS_CHAT_ROOM_FEEDS_FINISHED.
							_delegate.didFinishedChatFeeding(GlobalVariable.TYPE_ROOM);
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
					_activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							_delegate.didFailedChatFeeding(STATUS_FEEDS_FAILED);
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Fetches the latest messages of a room and stores them in the local chat database in place of
	 * that room's stored history.
	 */
	public static void feedChatRoomHistory(final Activity _activity, final FeedChatParserCallBack _delegate, final String roomID) {
		new Thread(new Runnable() {


			@Override
			public void run() {
				try {
					// (int)(Math.random() * 100 + 1) adds a rand value from 1 to 100 to the URL.
					String url = "https://app.example/pro/CMMessaging/loadRoomsMsgHistoryJSON.php" + "?rand=" + (int)(Math.random() * 100 + 1);
					
					// The capacity of 1 only sizes the list at the start; it grows to hold both
					// parameters.
					List<NameValuePair> params = new ArrayList<NameValuePair>(1);
					params.add(new BasicNameValuePair("passcode", "YOUR_API_PASSCODE"));
					params.add(new BasicNameValuePair("roomID", roomID));
					
					DBChatAdapter chatDBAdapter = ((UILApplication) _activity.getApplication()).getChatDBAdapter();
					
					JSONObject json = JsonUtil.getPost(url, params);
					// A response without a "messages" array throws here, and the outer catch
					// reports failure.
					final JSONArray array = json.getJSONArray("messages");
					
					for (int i = 0; i < array.length(); i++) {

						JSONObject temp = (JSONObject) array.get(i);

						String timestamp = temp.getString("timestamp");
						String msgID = temp.getString("msgID");
						String msgDetail = temp.getString("message");
						String room = temp.getString("room");
						String from_fbuserid = temp.getString("from_fbuserid");
						String from_alias = temp.getString("from_alias");
						String likeCount = temp.getString("likeCount");
						String doYouLike = temp.getString("doYouLike");
						String commentCount = temp.getString("commentCount");
						
						// The sticker_code key is read only when the message is exactly
						// "{sticker}"; other messages store "no".
						String sticker_code = "no";
						if(msgDetail.equals("{sticker}")){
							sticker_code = temp.getString("sticker_code");
						}
						
						// These keys are the column names handed to saveRoom; the ID of the
						// message sender is stored under "writter".
						HashMap<String, String> messageParams = new HashMap<String, String>();
						messageParams.put("timestamp", timestamp);
						messageParams.put("type", "g_msg");
						messageParams.put("msg_id", msgID); 
						messageParams.put("message", msgDetail );
						messageParams.put("room", room );
						messageParams.put("writter",from_fbuserid);
						messageParams.put("sticker_code",sticker_code);
						messageParams.put("writter_alias",from_alias);
						messageParams.put("like_count",likeCount);
						messageParams.put("do_you_like",doYouLike);
						messageParams.put("comment_count",commentCount);
						 
						// the first message replaces the stored history of its room
						if(i == 0){
							chatDBAdapter.deleteRoom(room);
						}
						chatDBAdapter.saveRoom(messageParams);
					}
										
					_activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Reports code 0 on success; callers tell it apart from the paging
							// feed, which reports 1.
							_delegate.didFinishedChatFeeding(STATUS_CHAT_ALL_FEEDS_FINISHED);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					_activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							_delegate.didFailedChatFeeding(STATUS_FEEDS_FAILED);
						}
					});
				}
			}
		}).start();
		
	}
	
	/**
	 * Loads older messages of a room from the given timestamp and adds them to the local database
	 * without deleting anything.
	 */
	public static void feedChatRoomHistoryPage(final Activity _activity, final FeedChatParserCallBack _delegate, final String roomID, final String timestamp) {
		new Thread(new Runnable() {


			@Override
			public void run() {
				try {
					String url = "https://app.example/pro/CMMessaging/loadRoomsPagingMsgHistoryJSON.php" + "?rand=" + (int)(Math.random() * 100 + 1);
					
					List<NameValuePair> params = new ArrayList<NameValuePair>(1);
					params.add(new BasicNameValuePair("passcode", "YOUR_API_PASSCODE"));
					params.add(new BasicNameValuePair("roomID", roomID));
					// Sends the timestamp argument. The loop below declares its own local
					// timestamp, which hides this argument inside the loop body.
					params.add(new BasicNameValuePair("timestamp", timestamp));
					
					DBChatAdapter chatDBAdapter = ((UILApplication) _activity.getApplication()).getChatDBAdapter();
					
					JSONObject json = JsonUtil.getPost(url, params);
					final JSONArray array = json.getJSONArray("messages");
					
					for (int i = 0; i < array.length(); i++) {

						JSONObject temp = (JSONObject) array.get(i);

						String timestamp = temp.getString("timestamp");
						String msgID = temp.getString("msgID");
						String msgDetail = temp.getString("message");
						String room = temp.getString("room");
						String from_fbuserid = temp.getString("from_fbuserid");
						String from_alias = temp.getString("from_alias");
						String likeCount = temp.getString("likeCount");
						String doYouLike = temp.getString("doYouLike");
						String commentCount = temp.getString("commentCount");
						
						String sticker_code = "no";
						if(msgDetail.equals("{sticker}")){
							sticker_code = temp.getString("sticker_code");
						}
						
						HashMap<String, String> messageParams = new HashMap<String, String>();
						messageParams.put("timestamp", timestamp);
						messageParams.put("type", "g_msg");
						messageParams.put("msg_id", msgID); 
						messageParams.put("message", msgDetail );
						messageParams.put("room", room );
						messageParams.put("writter",from_fbuserid);
						messageParams.put("sticker_code",sticker_code);
						messageParams.put("writter_alias",from_alias);
						messageParams.put("like_count",likeCount);
						messageParams.put("do_you_like",doYouLike);
						messageParams.put("comment_count",commentCount);
						  
						// Every message is saved as received, with no delete first, so this page
						// adds to the stored history.
						chatDBAdapter.saveRoom(messageParams);
					}
					
					_activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// Reports STATUS_CHAT_FRIEND_FEEDS_FINISHED (1), the same code that
							// feedSticker uses.
							_delegate.didFinishedChatFeeding(STATUS_CHAT_FRIEND_FEEDS_FINISHED);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					_activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							_delegate.didFailedChatFeeding(STATUS_FEEDS_FAILED);
						}
					});
				}
			}
		}).start();
		
	}

	// For STICKER
	public static void feedSticker(final Activity _activity, final FeedChatParserCallBack _delegate) {
		// Fetches the sticker list for the current user and replaces stickerBeanList with the
		// response.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String url = "https://app.example/biz/stickers/get_sticker.php" + "?rand=" + (int)(Math.random() * 100 + 1);
					
					final String fbID = GlobalVariable.getPrefData("FB_ID_KEY", _activity);
					
					List<NameValuePair> params = new ArrayList<NameValuePair>(1);
					params.add(new BasicNameValuePair("token", "YOUR_API_PASSCODE"));
					params.add(new BasicNameValuePair("fbUserID",fbID));
					params.add(new BasicNameValuePair("type", "version1"));
					
					// The list is replaced on the worker thread before the callback is posted, so
					// the callback sees the new list.
					getInstance().setStickerBeanList(JsonUtil.getArrayPost(url, params));
					
					_activity.runOnUiThread(new Runnable(){

						@Override
						public void run() {
							_delegate.didFinishedChatFeeding(STATUS_CHAT_FRIEND_FEEDS_FINISHED);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					_activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							_delegate.didFailedChatFeeding(STATUS_FEEDS_FAILED);
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * Fetches one sticker by ID and stores the response object in stickerBean, then reports
	 * TYPE_DETAIL.
	 */
	public static void feedStickerDetail(final Activity _activity, final FeedChatParserCallBack _delegate, final String _id) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					String url = "https://app.example/biz/stickers/get_sticker.php" + "?rand=" + (int)(Math.random() * 100 + 1);
					
					final String fbID = GlobalVariable.getPrefData("FB_ID_KEY", _activity);
					
					List<NameValuePair> params = new ArrayList<NameValuePair>(1);
					params.add(new BasicNameValuePair("token", "YOUR_API_PASSCODE"));
					params.add(new BasicNameValuePair("fbUserID",fbID));
					params.add(new BasicNameValuePair("id", _id));
					
					// A failed fetch leaves the previous stickerBean in place, because the setter
					// is reached only on success.
					getInstance().setStickerBean(JsonUtil.getPost(url, params));
					
					_activity.runOnUiThread(new Runnable(){

						@Override
						public void run() {
							_delegate.didFinishedChatFeeding(GlobalVariable.TYPE_DETAIL);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					_activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							_delegate.didFailedChatFeeding(STATUS_FEEDS_FAILED);
						}
					});
				}
			}
		}).start();
	}
	
	
	/**
	 * Downloads the items of one sticker and stores them in the stickers list, then calls the
	 * callback.
	 */
	public static void downloadSticker(final Activity _activity, final FeedChatParserCallBack _delegate, String id) {
		
		// Copies the argument into a final local so the anonymous runnable can capture it.
		final String _id = id;
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					
					// Resetting first means that after a failed download the getter returns an
					// empty list, not the result of an earlier download.
					getInstance().setStickers(null);
					
					String url = "https://app.example/biz/stickers/get_sticker.php" + "?rand=" + (int)(Math.random() * 100 + 1);
					
					List<NameValuePair> params = new ArrayList<NameValuePair>(1);
					params.add(new BasicNameValuePair("token", "YOUR_API_PASSCODE"));
					params.add(new BasicNameValuePair("id", _id));
					// This request sends no user ID, unlike the other two sticker requests.
					params.add(new BasicNameValuePair("download", "true"));
					ArrayList<JSONObject> array = JsonUtil.getArrayPost(url, params);
					
					// Stores the list only after the whole response has arrived, before the
					// success callback is posted.
					getInstance().setStickers(array);
					
					_activity.runOnUiThread(new Runnable(){

						@Override
						public void run() {
							_delegate.didFinishedChatFeeding(5);
						}
					});
				} catch (Exception e) {
					_activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							_delegate.didFailedChatFeeding(STATUS_FEEDS_FAILED);
						}
					});
				}
			}
		}).start();
	}
	
	
	

}
