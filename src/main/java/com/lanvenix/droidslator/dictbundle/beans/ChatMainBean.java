/*
 * Holds one chat or profile entry as plain mutable fields, each with a getter and setter pair; no
 * method validates, copies or derives anything, so every read returns exactly what was last
 * stored. Some fields start as empty strings and others as null, so callers need null checks only
 * on the second kind until a setter runs.
 */
package com.lanvenix.droidslator.dictbundle.beans;

public class ChatMainBean {
	/**
	 * These empty-string defaults mean getFbUserID and getAlias return "" rather than null on a
	 * new instance.
	 */
	private String fbUserID = "";
	private String alias = "";
	/**
	 * No initialiser, so userID and nickname read as null until set.
	 */
	private String userID;
	/**
	 * Boxed Boolean starting at false; setIsOnline accepts null, and unboxing a null result from
	 * getIsOnline into a boolean throws NullPointerException.
	 */
	private Boolean isOnline = false;
	private String nickname;
	private String level = "";
	private String level_img;
	/**
	 * Counts and scores such as countStamps, countFriend and tutor_rating_score are kept as
	 * strings, so any arithmetic needs parsing by the caller; countStamps and tutor_rating_score
	 * start null while countFriend starts empty.
	 */
	private String countStamps;
	private String countFriend = "";
	private String tutor_rating_score;

	/**
	 * This group of name, location, contact and education fields has no defaults and stays null
	 * until set; loc_lat and loc_lng are strings, not numbers.
	 */
	private String real_name;
	private String real_lastName;
	private String loc_lat;
	private String loc_lng;
	private String province;
	private String userStatusMsg;
	private String email;
	private String mobile_number;
	
	private String eductaion_high_school;
	private String eductaion_bachelor_degree;
	private String eductaion_master_degree;
	private String education_main_badge;
	private String working_experience;
	/**
	 * countJoin starts as "" so it is never null on a new bean, but "" does not parse as a number.
	 */
	private String countJoin = "";

	/**
	 * privilege, receiver_type and the two lastJoin fields default to "", so string comparisons on
	 * them are null-safe until a caller stores null.
	 */
	private String privilege = "";
	private String receiver_type = "";
	private String lastJoinTimestamp = "";
	private String lastJoinFbuserID = "";

	/**
	 * uploadedImage has no default and is null until set.
	 */
	private String uploadedImage;

	public String getReceiver_type() {
		return receiver_type;
	}

	public void setReceiver_type(String receiver_type) {
		this.receiver_type = receiver_type;
	}

	public String getPrivilege() {
		return privilege;
	}

	public void setPrivilege(String privilege) {
		this.privilege = privilege;
	}

	/**
	 * Field initialisers run in declaration order before any constructor body, so these empty
	 * defaults are in place on every new instance even though they are declared after methods.
	 */
	private String header = "";

	private String status = "";
	private String id = "";
	private String title = "";
	private String image_link = "";
	/**
	 * date is a plain string and no format is enforced.
	 */
	private String date = "";

	private String description = "";

	private String full_page_link = "";
	private String appID = "";

	/** Mark it for unread message */
	private String unread = "0";

	private String lastMessage = "";



	/**
	 * Primitive int, so type reads 0 on a new instance and cannot be null.
	 */
	private int type;

	public String getLastMessage() {
		return lastMessage;
	}

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	public String getLoc_lat() {
		return loc_lat;
	}

	public void setLoc_lat(String loc_lat) {
		this.loc_lat = loc_lat;
	}

	public String getLoc_lng() {
		return loc_lng;
	}

	public void setLoc_lng(String loc_lng) {
		this.loc_lng = loc_lng;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMobile_number() {
		return mobile_number;
	}

	public void setMobile_number(String mobile_number) {
		this.mobile_number = mobile_number;
	}

	public String getUploadedImage() {
		return uploadedImage;
	}

	public void setUploadedImage(String uploadedImage) {
		this.uploadedImage = uploadedImage;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getEducation_main_badge() {
		return education_main_badge;
	}

	public void setEducation_main_badge(String education_main_badge) {
		this.education_main_badge = education_main_badge;
	}

	public String getWorking_experience() {
		return working_experience;
	}

	public void setWorking_experience(String working_experience) {
		this.working_experience = working_experience;
	}

	public String getEductaion_bachelor_degree() {
		return eductaion_bachelor_degree;
	}

	public void setEductaion_bachelor_degree(String eductaion_bachelor_degree) {
		this.eductaion_bachelor_degree = eductaion_bachelor_degree;
	}

	public String getReal_lastName() {
		return real_lastName;
	}

	public void setReal_lastName(String real_lastName) {
		this.real_lastName = real_lastName;
	}

	public String getUserStatusMsg() {
		return userStatusMsg;
	}

	public void setUserStatusMsg(String userStatusMsg) {
		this.userStatusMsg = userStatusMsg;
	}

	public String getLevel_img() {
		return level_img;
	}

	public void setLevel_img(String level_img) {
		this.level_img = level_img;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getCountStamps() {
		return countStamps;
	}

	public void setCountStamps(String countStamps) {
		this.countStamps = countStamps;
	}

	public String getEductaion_high_school() {
		return eductaion_high_school;
	}

	public void setEductaion_high_school(String eductaion_high_school) {
		this.eductaion_high_school = eductaion_high_school;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getEductaion_master_degree() {
		return eductaion_master_degree;
	}

	public void setEductaion_master_degree(String eductaion_master_degree) {
		this.eductaion_master_degree = eductaion_master_degree;
	}

	public String getTutor_rating_score() {
		return tutor_rating_score;
	}

	public void setTutor_rating_score(String tutor_rating_score) {
		this.tutor_rating_score = tutor_rating_score;
	}

	public String getLastJoinTimestamp() {
		return lastJoinTimestamp;
	}

	public void setLastJoinTimestamp(String lastJoinTimestamp) {
		this.lastJoinTimestamp = lastJoinTimestamp;
	}

	public String getLastJoinFbuserID() {
		return lastJoinFbuserID;
	}

	public void setLastJoinFbuserID(String lastJoinFbuserID) {
		this.lastJoinFbuserID = lastJoinFbuserID;
	}

	public String getFbUserID() {
		return fbUserID;
	}

	public void setFbUserID(String fbUserID) {
		this.fbUserID = fbUserID;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * Returns the stored Boolean object itself, which may be null after setIsOnline(null).
	 */
	public Boolean getIsOnline() {
		return isOnline;
	}

	public void setIsOnline(Boolean isOnline) {
		this.isOnline = isOnline;
	}

	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getCountFriend() {
		return countFriend;
	}

	public void setCountFriend(String countFriend) {
		this.countFriend = countFriend;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImage_link() {
		return image_link;
	}

	public void setImage_link(String image_link) {
		this.image_link = image_link;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getFull_page_link() {
		return full_page_link;
	}

	public void setFull_page_link(String full_page_link) {
		this.full_page_link = full_page_link;
	}

	/**
	 * Returns 0 until setType is called.
	 */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	/**
	 * Returns "0" on a new instance; the value is a string, so callers compare or parse it.
	 */
	public String getUnread() {
		return unread;
	}

	/**
	 * Any string is accepted, including null or non-numeric text; nothing checks it.
	 */
	public void setUnread(String unread) {
		this.unread = unread;
	}

	public String getCountJoin() {
		return countJoin;
	}

	public void setCountJoin(String countJoin) {
		this.countJoin = countJoin;
	}


}
