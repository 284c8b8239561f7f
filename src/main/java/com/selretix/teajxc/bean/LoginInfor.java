/*
 * Holds login input (login type, phone and SMS details, username and password) in one process-wide
 * object that every caller reaches through getInstance. Values stay until overwritten, so fields
 * set during an earlier attempt are still visible to a later one.
 */
package com.selretix.teajxc.bean;

public class LoginInfor {
    private static LoginInfor instance;

    /**
     * A primitive, so it reads 0 until setLogin_type is called.
     */
    private int login_type;
    private String phone_number;
    private String verify_code;
    private String sms_code;
    private String sms_uuid;
    private String username;
    private String pwd;

    /**
     * Creates the instance on the first call and returns that same object afterwards. Nothing here
     * resets it, so clearing a field means calling its setter.
     */
    public static LoginInfor getInstance() {
        if (instance == null) {
            instance = new LoginInfor();
        }
        return instance;
    }

    public int getLogin_type() {
        return login_type;
    }

    public void setLogin_type(int login_type) {
        this.login_type = login_type;
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getVerify_code() {
        return verify_code;
    }

    public void setVerify_code(String verify_code) {
        this.verify_code = verify_code;
    }

    public String getSms_code() {
        return sms_code;
    }

    public void setSms_code(String sms_code) {
        this.sms_code = sms_code;
    }

    public void setSms_uuid(String sms_uuid) {
        this.sms_uuid = sms_uuid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    @Override
    public String toString() {
        // pwd is left out of the log text.
        return "LoginInfor{" +
                "login_type=" + login_type +
                ", phone_number='" + phone_number + '\'' +
                ", verify_code='" + verify_code + '\'' +
                ", sms_code='" + sms_code + '\'' +
                ", sms_uuid='" + sms_uuid + '\'' +
                ", username='" + username + '\'' +
                '}';
    }
}
