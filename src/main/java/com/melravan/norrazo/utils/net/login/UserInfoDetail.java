/*
 * Holds a user's profile as plain string fields and converts it to and from a flat "key=value;"
 * text form. toString writes nine keys in a fixed order. The String constructor reads the same
 * nine keys back by finding each key name and taking the text between the following '=' and the
 * next ';'. Avatar and registration time are neither written nor read. isComplete reports whether
 * the six fields it requires are filled.
 */
package com.melravan.norrazo.utils.net.login;

import android.text.TextUtils;

public class UserInfoDetail {
	private String kkuid;// 用户ID
	private String phone;
	private String avatar;// 头像
	private String uname;// 用户名
	private String school;// 学校
	private String uclass;// 文理班
	private String city;// 城市
	private String birth;// 生日
	private String grade;// 年级
	private String registerTime;// 注册时间
	private String gender;//性别
	public String getKkuid() {
		return kkuid;
	}
	public void setKkuid(String kkuid) {
		this.kkuid = kkuid;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getUname() {
		return uname;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public String getSchool() {
		return school;
	}
	public void setSchool(String school) {
		this.school = school;
	}
	public String getUclass() {
		return uclass;
	}
	public void setUclass(String uclass) {
		this.uclass = uclass;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getBirth() {
		return birth;
	}
	public void setBirth(String birth) {
		this.birth = birth;
	}
	public String getGrade() {
		return grade;
	}
	public void setGrade(String grade) {
		this.grade = grade;
	}
	public String getRegisterTime() {
		return registerTime;
	}
	public void setRegisterTime(String registerTime) {
		this.registerTime = registerTime;
	}
	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	/**
	 * 根据 UserInfoDetail 各属性的值拼接成目标字符串
	 */
	@Override
	public String toString() {
		// Every field turns null or empty into an empty value.
		String target = "";
		// With kkuid "42" and everything else empty, the result starts "kkuid=42;phone=;birth=;".
		// Every entry, including the last, ends with ';', which the String constructor uses as the
		// end marker of each value.
		target += "kkuid" + "=" + (TextUtils.isEmpty(kkuid) ? "" : kkuid) + ";";
		target += "phone" + "=" + (TextUtils.isEmpty(phone) ? "" : phone) + ";";
		target += "birth" + "=" + (TextUtils.isEmpty(birth) ? "" : birth) + ";";
		if(TextUtils.isEmpty(uname)){
			target += "uname" + "=" + ";";
		}else {
			target += "uname" + "=" + uname + ";";
		}
		if(TextUtils.isEmpty(school)){
			target += "school" + "=" + ";";
		}else {
			target += "school" + "=" + school + ";";
		}
		if(TextUtils.isEmpty(uclass)){
			target += "uclass" + "=" + ";";
		}else {
			target += "uclass" + "=" + uclass + ";";
		}
		if(TextUtils.isEmpty(grade)){
			target += "grade" + "=" + ";";
		}else {
			target += "grade" + "=" + grade + ";";
		}
		if(TextUtils.isEmpty(gender)){
			target += "gender" + "=" + ";";
		}else {
			target += "gender" + "=" + gender + ";";
		}
		if(TextUtils.isEmpty(city)){
			target += "city" + "=" + ";";
		}else {
			target += "city" + "=" + city + ";";
		}
		return target;
	}

	/**
	 * Returns false at the first of phone, uname, school, uclass, birth or gender that is null or
	 * empty. kkuid, grade, city and avatar are not checked, so a profile without them still counts
	 * as complete.
	 */
	public boolean isComplete(){
		if(TextUtils.isEmpty(phone)){
			return false;
		} else if(TextUtils.isEmpty(uname)){
			return false;
		} else if(TextUtils.isEmpty(school)){
			return false;
		} else if(TextUtils.isEmpty(uclass)){
			return false;
		} else if(TextUtils.isEmpty(birth)){
			return false;
		} else if(TextUtils.isEmpty(gender)){
			return false;
		}
		return true;
	}

	/**
	 * 根据 Sting 拼接成 UserInfoDetail 各属性
	 */
	public UserInfoDetail(String info) {
		// The argument must not be null, since trim is called on it. A blank string leaves every
		// field null.
		if(TextUtils.isEmpty(info.trim())){

		}else{
			// Each value starts one character past its key, skipping the '=', and ends at the next
			// ';'. For "kkuid=42;" the search for "uid" hits index 2, so the value runs from
			// 2+3+1=6 up to the ';' at 8, giving "42". Every key must be present and followed by
			// ';', otherwise substring throws.
			int startIndex = info.indexOf("uid");
			int nameLenth = "uid".length();
			int stopIndex = info.indexOf(";", startIndex);
			kkuid = info.substring(startIndex + nameLenth + 1, stopIndex);
			// Each key is searched from the start of the string, so the order of entries in the
			// input does not matter.
			startIndex = info.indexOf("phone");
			nameLenth = "phone".length();
			stopIndex = info.indexOf(";", startIndex);
			phone = info.substring(startIndex + nameLenth + 1, stopIndex);
			startIndex = info.indexOf("uname");
			nameLenth = "uname".length();
			stopIndex = info.indexOf(";", startIndex);
			uname = info.substring(startIndex + nameLenth + 1, stopIndex);
			startIndex = info.indexOf("school");
			nameLenth = "school".length();
			stopIndex = info.indexOf(";", startIndex);
			school = info.substring(startIndex + nameLenth + 1, stopIndex);
			startIndex = info.indexOf("uclass");
			nameLenth = "uclass".length();
			stopIndex = info.indexOf(";", startIndex);
			uclass = info.substring(startIndex + nameLenth + 1, stopIndex);
			startIndex = info.indexOf("birth");
			nameLenth = "birth".length();
			stopIndex = info.indexOf(";", startIndex);
			birth = info.substring(startIndex + nameLenth + 1, stopIndex);
			startIndex = info.indexOf("grade");
			nameLenth = "grade".length();
			stopIndex = info.indexOf(";", startIndex);
			grade = info.substring(startIndex + nameLenth + 1, stopIndex);
			startIndex = info.indexOf("gender");
			nameLenth = "gender".length();
			stopIndex = info.indexOf(";", startIndex);
			gender = info.substring(startIndex + nameLenth + 1, stopIndex);
			startIndex = info.indexOf("city");
			nameLenth = "city".length();
			stopIndex = info.indexOf(";", startIndex);
			city = info.substring(startIndex + nameLenth + 1, stopIndex);
		}
	}
}
