/*
 * Empty ViewModel with no fields or methods of its own.
 */
package com.selretix.teajxc.frgmnt.teainfo;

import androidx.lifecycle.ViewModel;

public class TeaInfoViewModel extends ViewModel {
}
