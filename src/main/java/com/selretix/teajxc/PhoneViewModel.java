/*
 * Holds PhoneFragment's countdown label in timer, such as "42s" or "0s".
 */
package com.selretix.teajxc;

import androidx.lifecycle.ViewModel;

public class PhoneViewModel extends ViewModel {
    String phone_number;
    String phone_verify_code;
    String timer;
}
