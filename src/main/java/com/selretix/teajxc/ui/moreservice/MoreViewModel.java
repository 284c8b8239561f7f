/*
 * An empty view-model with no state or methods of its own.
 */
package com.selretix.teajxc.ui.moreservice;

import androidx.lifecycle.ViewModel;

public class MoreViewModel extends ViewModel {
}
