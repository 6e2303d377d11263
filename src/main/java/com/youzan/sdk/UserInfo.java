package com.youzan.sdk;

/**
 * User information
 */
@SuppressWarnings("unused")
public final class UserInfo {

    // 头像
    private String avatar;
    // 用户Id
    private String userId;
    // 用户昵称
    private String nickName;
    // 用户名
    private String userName;
    // 性别
    private String gender;
    // 手机号码
    private String telephone;
    // 客户类型
    private String customerType;

    public UserInfo() {
    }

    public UserInfo(String userId) {
        setUserId(userId);
    }

    /**
     * The avatar information of the user
     *
     * @return user avatar
     */
    public String getAvatar() {
        return avatar == null ? "" : avatar;
    }

    /**
     * Set user avatar
     */
    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    /**
     * The gender information of the user
     *
     * @return user gender, "0" when unset
     */
    public String getGender() {
        return gender == null ? "0" : gender;
    }

    /**
     * Set user gender
     */
    public void setGender(int gender) {
        // Any non-zero value is stored as its decimal text, e.g. 2 becomes "2"; 0 and unset both
        // read back as "0".
        this.gender = gender == 0 ? "0" : String.valueOf(gender);
    }

    /**
     * The nickname information of the user
     *
     * @return user nickname
     */
    public String getNickName() {
        return nickName == null ? "" : nickName;
    }

    /**
     * Set user nickname
     */
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * The telephone information of the user
     *
     * @return telephone number
     */
    public String getTelephone() {
        return telephone == null ? "" : telephone;
    }

    /**
     * Set user telephone number
     */
    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    /**
     * The id of the user
     *
     * @return user id
     */
    public String getUserId() {
        return userId == null ? "" : userId;
    }

    /**
     * Set user id
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The userName information of the user
     *
     * @return user userName
     */
    public String getUserName() {
        return userName == null ? "" : userName;
    }

    /**
     * Set user userName
     */
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * The customerType information of the user
     *
     * @return user customerType
     */
    public String getCustomerType() {
        return customerType == null ? "" : customerType;
    }

    void setCustomerType(String customerType) {
        this.customerType = customerType;
    }

    /**
     * Fields are read through the getters, so null values serialise as "" (gender as "0") and
     * every value is a JSON string. Example: userId "a\"b" becomes "user_id":"a\\\"b".
     */
    public String toJson() {
        StringBuilder jsonBuilder = new StringBuilder();
        jsonBuilder.append("{")
                .append("\"avatar\":" + "\"" + escape(getAvatar()) + "\", ")
                .append("\"user_id\":" + "\"" + escape(getUserId()) + "\", ")
                .append("\"nick_name\":" + "\"" + escape(getNickName()) + "\", ")
                .append("\"user_name\":" + "\"" + escape(getUserName()) + "\", ")
                .append("\"gender\":" + "\"" + escape(getGender()) + "\", ")
                .append("\"telephone\":" + "\"" + escape(getTelephone()) + "\", ")
                .append("\"customer_type\":" + "\"" + escape(getCustomerType()) + "\"")
                .append("}");
        return jsonBuilder.toString();
    }

    // Escapes a value for use inside a JSON / JavaScript string literal
    private static String escape(String value) {
        // Backslash must be replaced first; doing it after the quote step would double the
        // backslashes just added. Other control characters such as tab pass through unescaped.
        return value.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

}
