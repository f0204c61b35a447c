/*
 * Keeps the logged-in user as one lazily created shared instance. This class persists only the
 * login flag and token, in the private preferences file named userInfo: initWithSP reads them
 * back, save writes them, and clean wipes both the fields and the whole file. Profile fields such
 * as nichen and the taskOKList are held only in memory here, so after a process restart they are
 * null or empty until set again.
 */
package com.bellevex.juniorstrong.bean;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前登录用户（单例），登录标记和token保存在SharedPreferences "userInfo"
 */
public class UserInfo {
    /**
     * Created on the first call of sharedUserInfo and never set back to null, so clean empties
     * this same instance instead of replacing it.
     */
    private static UserInfo userInfo;
    /**
     * Assigned by initWithSP or save; until one of them runs it is null and clean has no file to
     * clear.
     */
    private SharedPreferences sp;
    private boolean login;
    private String token;
    private String id;
    private String name;
    private String nichen;
    private String age;
    private String sex;
    private String city;
    private String logo;
    private String email;
    private String qianm;
    private String qq;
    private String zanhits;
    private String vip;
    private String tel;
    private String match;
    /**
     * Starts empty rather than null, and clean swaps in a fresh empty list, so a list obtained
     * earlier through getTaskOKList keeps its old entries.
     */
    private List<String> taskOKList = new ArrayList<String>();

    /**
     * synchronized keeps two threads from each creating an instance on the first call.
     */
    public static synchronized UserInfo sharedUserInfo() {
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        return userInfo;
    }

    /**
     * Call once a Context exists, before reading isLogin or getToken; with nothing stored it
     * yields login false and token null, and all other fields are left as they are.
     */
    public void initWithSP(Context context) {
        sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        login = sp.getBoolean("login", false);
        token = sp.getString("token", null);
    }

    /**
     * commit writes synchronously and returns only once the file is written; only login and token
     * are stored.
     */
    public void save(Context context) {
        sp = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        sp.edit().putBoolean("login", login).putString("token", token).commit();
    }

    public void clean() {
        login = false;
        // Chained assignment sets every String field to null in one statement.
        token = id = name = nichen = age = sex = city = logo = email = qianm = qq = zanhits = vip = tel = match = null;
        taskOKList = new ArrayList<String>();
        // sp is null if neither initWithSP nor save has run; then only the in-memory fields are
        // reset.
        if (sp != null) {
            sp.edit().clear().commit();
        }
    }

    public boolean isLogin() { return login; }
    public String getToken() { return token; }
    public String getName() { return name; }
    public String getNichen() { return nichen; }
    public String getAge() { return age; }
    public String getSex() { return sex; }
    public String getCity() { return city; }
    public String getEmail() { return email; }
    public String getQq() { return qq; }
    public String getVip() { return vip; }
    public String getTel() { return tel; }
    public List<String> getTaskOKList() { return taskOKList; }
    public void setLogin(boolean login) { this.login = login; }
    public void setToken(String token) { this.token = token; }
    public void setId(String id) { this.id = id; }
    public void setName(String name) { this.name = name; }
    public void setNichen(String nichen) { this.nichen = nichen; }
    public void setAge(String age) { this.age = age; }
    public void setSex(String sex) { this.sex = sex; }
    public void setCity(String city) { this.city = city; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    public void setEmail(String email) { this.email = email; }
    public void setQianm(String qianm) { this.qianm = qianm; }
    public void setQq(String qq) { this.qq = qq; }
    public void setZanhits(String zanhits) { this.zanhits = zanhits; }
    public void setVip(String vip) { this.vip = vip; }
    public void setTel(String tel) { this.tel = tel; }
    public void setMatch(String match) { this.match = match; }
    /**
     * Stores the caller's list itself, so later changes to that list show through getTaskOKList.
     */
    public void setTaskOKList(List<String> taskOKList) { this.taskOKList = taskOKList; }
}
