/*
 * Declares a ViewModel subclass that adds no members of its own.
 */
package com.selretix.teajxc;

import androidx.lifecycle.ViewModel;

public class AccountViewModel extends ViewModel {
}
