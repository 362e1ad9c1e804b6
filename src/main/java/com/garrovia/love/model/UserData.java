/*
 * Holds one user's profile: account and credentials, personal details, school and job, origin,
 * balance and friendship flag. It also carries nested galleries, roles and a UserInfoData. Every
 * field has a plain getter and setter with no validation, so the object is a mutable bag. Unset
 * ints read as 0 and unset objects as null. Ids such as schoolId and jobId sit beside their
 * display names, and this class never keeps the two in step.
 */
package com.garrovia.love.model;

import java.util.ArrayList;
import java.util.List;

public class UserData extends BaseData {
    private String account;
    private String password;
    /**
     * Stored exactly as given; nothing here checks, refreshes or clears it.
     */
    private String token;
    private String phone;
    private String nickName;
    /**
     * A bare numeric code with no mapping in this class. An unset value is also 0, so 0 cannot be
     * told apart from "not provided".
     */
    private int sex;
    /**
     * Stored apart from birthday and never derived from it. DateUtils.getAge can compute full
     * years from a parsed birthday, but the two fields are not kept consistent here.
     */
    private int age;
    /**
     * Kept as text. DateUtils.getYMD(String) reads it as yyyy-MM-dd and falls back to the current
     * time for any other format.
     */
    private String birthday;
    /**
     * Full-size picture URL, stored independently of the three size variants below.
     */
    private String photo;
    /**
     * Size variant of photo. CommonUtils.getArtwork removes the first size token from such a URL,
     * so "x/p50_50.jpg" becomes "x/p.jpg".
     */
    private String photo50X50;
    private String photo100X100;
    private String photo150X150;
    /**
     * A URL or text as given, with no loading or checking here.
     */
    private String background;
    private String signature;
    /**
     * Numeric id paired with school below; setting one does not update the other.
     */
    private int schoolId;
    private String school;
    private String major;
    /**
     * Numeric id paired with job below; the two are set separately and can disagree.
     */
    private int jobId;
    private String job;
    /**
     * The origin is given as province id, city id and city name; setting the city name does not
     * touch either id.
     */
    private int orignalProvinceId;
    private int orignalCityId;
    private String orignalCity;
    /**
     * Text, never parsed here; its format is whatever the setter received.
     */
    private String entranceTime;
    private String constellation;
    /**
     * Kept as a string, so no parsing or rounding happens and arithmetic must convert it first.
     */
    private String balance;
    // True when the requesting user and this user are friends.
    private boolean friendly;
    /**
     * The signature uses the concrete ArrayList type, so any replacement list must be an
     * ArrayList; it is null until set.
     */
    private ArrayList<GalleryData> galleries;
    /**
     * Holds RoleData items whose selected flags the caller changes in place; the list reference
     * itself is stored as passed.
     */
    private List<RoleData> roles;
    /**
     * UserInfoData declares no fields of its own, so this carries only what BaseData provides.
     */
    private UserInfoData userInfo;
    // Sort letter for the contact list, set on the client.
    private String header;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPhoto50X50() {
        return photo50X50;
    }

    public void setPhoto50X50(String photo50X50) {
        this.photo50X50 = photo50X50;
    }

    public String getPhoto100X100() {
        return photo100X100;
    }

    public void setPhoto100X100(String photo100X100) {
        this.photo100X100 = photo100X100;
    }

    public String getPhoto150X150() {
        return photo150X150;
    }

    public void setPhoto150X150(String photo150X150) {
        this.photo150X150 = photo150X150;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public int getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(int schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getMajor() {
        return major;
    }

    public void setMajor(String major) {
        this.major = major;
    }

    public int getJobId() {
        return jobId;
    }

    public void setJobId(int jobId) {
        this.jobId = jobId;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public int getOrignalProvinceId() {
        return orignalProvinceId;
    }

    public void setOrignalProvinceId(int orignalProvinceId) {
        this.orignalProvinceId = orignalProvinceId;
    }

    public int getOrignalCityId() {
        return orignalCityId;
    }

    public void setOrignalCityId(int orignalCityId) {
        this.orignalCityId = orignalCityId;
    }

    public String getOrignalCity() {
        return orignalCity;
    }

    public void setOrignalCity(String orignalCity) {
        this.orignalCity = orignalCity;
    }

    public String getEntranceTime() {
        return entranceTime;
    }

    public void setEntranceTime(String entranceTime) {
        this.entranceTime = entranceTime;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public boolean isFriendly() {
        return friendly;
    }

    public void setFriendly(boolean friendly) {
        this.friendly = friendly;
    }

    public ArrayList<GalleryData> getGalleries() {
        return galleries;
    }

    public void setGalleries(ArrayList<GalleryData> galleries) {
        this.galleries = galleries;
    }

    public List<RoleData> getRoles() {
        return roles;
    }

    public void setRoles(List<RoleData> roles) {
        this.roles = roles;
    }

    public UserInfoData getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoData userInfo) {
        this.userInfo = userInfo;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
