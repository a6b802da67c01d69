package com.letv.tvos.appstore.ranklistsdk.widget;

/**
 * Adds a back-press callback to the left and right button callbacks.
 */
public interface DialogView$OnReloadingClickListener extends DialogView$OnClickInterface{

		/**
		 * Called when back is pressed while this listener is in use.
		 */
		void onBackPress();

	}
