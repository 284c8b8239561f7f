/*
 * Holds the fields of a two-step password-reset flow in one lazily created shared instance,
 * together with a 60-second countdown whose text is published as LiveData. Only setTimer calls
 * setValue, and the other setters store silently. Observers therefore see changes only when the
 * countdown ticks or finishes.
 */
package com.selretix.teajxc.livedatas;

import android.os.CountDownTimer;

import androidx.lifecycle.LiveData;

public class SetPwdLiveData extends LiveData<SetPwdLiveData> {

    CountDownTimer countDownTimer; // 60 秒倒计时

    String timer; // 用来保存倒计时结果

    String phone_number; // 用来保存第一步的手机号

    String phone_verify_code; // 用来保存第一步的验证码

    String uuid; // 用来保存第一步中返回的 uuid

    String first_pwd; // 第二步中需要设置的密码

    String confirm_pwd; // 第二步中再次需要设置的密码

    String sms_code; // 第二步中的短信验证码

    /**
     * Public and static, so every caller of getInstance shares the same values across screens for
     * the life of the process.
     */
    public static SetPwdLiveData setPwdLiveData;

    public static SetPwdLiveData getInstance() {
        if (setPwdLiveData == null) {
            setPwdLiveData = new SetPwdLiveData();
        }
        return setPwdLiveData;
    }

    public String getTimer() {
        return timer;
    }

    /**
     * setValue must run on the main thread, which holds as long as startTimer is called there.
     */
    public void setTimer(String timer) {
        this.timer = timer;
        setValue(this);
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

    public CountDownTimer getCountDownTimer() {
        return countDownTimer;
    }

    public void setCountDownTimer(CountDownTimer countDownTimer) {
        this.countDownTimer = countDownTimer;
    }

    public SetPwdLiveData() {
    }


    /**
     * Leaves out countDownTimer.
     */
    @Override
    public String toString() {
        return "SetPwdLiveData{" +
                "timer='" + timer + '\'' +
                ", phone_number='" + phone_number + '\'' +
                ", phone_verify_code='" + phone_verify_code + '\'' +
                ", uuid='" + uuid + '\'' +
                ", first_pwd='" + first_pwd + '\'' +
                ", confirm_pwd='" + confirm_pwd + '\'' +
                ", sms_code='" + sms_code + '\'' +
                '}';
    }

    /**
     * Starts a new 60 000 ms countdown with a 1 000 ms interval and keeps it in countDownTimer,
     * replacing any earlier reference. CountDownTimer delivers its callbacks on the thread that
     * created it, so call this from the main thread for setValue to work.
     */
    public void startTimer() {
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 59 987 ms remaining shows "59s"; on finish the
                // text becomes empty.
                long second = millisUntilFinished / 1000;
                setTimer(second + "s");

            }

            @Override
            public void onFinish() {
                setTimer("");
            }
        }.start();
    }
}
