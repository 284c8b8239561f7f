/*
 * Exposes the process-wide SetPwdLiveData; the getter calls getInstance again, which returns the
 * object held in the field unless the static reference is replaced.
 */
package com.selretix.teajxc.livedatas;

import androidx.lifecycle.ViewModel;

public class SetPWDViewModel extends ViewModel {
    private SetPwdLiveData setPwdLiveData; // 用来保存忘记密码第一步的手机号，验证码等需要记录的数据

    public SetPWDViewModel() {
        setPwdLiveData = SetPwdLiveData.getInstance();
    }


    public SetPwdLiveData getSetPwdLiveData() {
        return SetPwdLiveData.getInstance();
    }
}
