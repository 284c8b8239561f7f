/*
 * Packs the values of a password-setting form into a serializable bean by copying them out of a
 * SetPwdLiveData in its constructor; the setters can then replace single values. Both password
 * entries are stored as given, and nothing here compares them.
 */
package com.selretix.teajxc.bean;

import com.selretix.teajxc.livedatas.SetPwdLiveData;

import java.io.Serializable;

public class SetPwd implements Serializable {
    String phone_number;
    String phone_verify_code;
    String uuid;
    String first_pwd;
    String confirm_pwd;
    String sms_code;

    /**
     * Reads each of the six getters once, so later changes to the live data do not reach this
     * snapshot; a null liveData throws NullPointerException.
     */
    public SetPwd(SetPwdLiveData liveData){
        this.phone_number = liveData.getPhone_number();
        this.phone_verify_code = liveData.getPhone_verify_code();
        this.uuid = liveData.getUuid();
        this.first_pwd = liveData.getFirst_pwd();
        this.confirm_pwd = liveData.getConfirm_pwd();
        this.sms_code = liveData.getSms_code();
    }

    public String getPhone_number() {
        return phone_number;
    }

    public void setPhone_number(String phone_number) {
        this.phone_number = phone_number;
    }

    public String getPhone_verify_code() {
        return phone_verify_code;
    }

    public void setPhone_verify_code(String phone_verify_code) {
        this.phone_verify_code = phone_verify_code;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getFirst_pwd() {
        return first_pwd;
    }

    public void setFirst_pwd(String first_pwd) {
        this.first_pwd = first_pwd;
    }

    public String getConfirm_pwd() {
        return confirm_pwd;
    }

    public void setConfirm_pwd(String confirm_pwd) {
        this.confirm_pwd = confirm_pwd;
    }

    public String getSms_code() {
        return sms_code;
    }

    public void setSms_code(String sms_code) {
        this.sms_code = sms_code;
    }

}
