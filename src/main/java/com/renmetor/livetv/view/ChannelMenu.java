/*
 * Hosts a two-pane channel picker: a category list on the left and a channel list on the right,
 * plus a split focus tip, all inflated from one layout and linked back to this menu in init.
 * show() picks which category code to open from the current channel and the saved current
 * category, opens both lists on it and logs an action report, while hide() notifies the listener
 * and hides the shared focus highlight and every pane. The background image and focus highlight
 * are looked up from the root view only once attached, so setVisibility, show and hide rely on
 * onAttachedToWindow having run. DPAD left and right move focus between the panes, tracked in
 * focusOnCategory.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renmetor.filemanager.R;
import com.renmetor.message.entity.ActionReportInfo;
import com.renmetor.superlauncher.util.ProductUtil;
import com.renmetor.superlauncher.util.ReportLogUtil;
import com.renmetor.superlauncher.widget.FocusView;

public class ChannelMenu extends RelativeLayout {
	
	private ChannelCategoryList mCategoryListView;
	private ChannelListView mChannelListView;
	private SplitFocusTipView mSplitFocusTipView;
	private ImageView mChannelBG;
	private FocusView mFocusView;
	
	private ChannelManager mChannelManager;
	private ChannelCategoryManager mCategoryManager;
	private ReportLogUtil mReportLogUtil;
	private boolean mShowLeftSlip;
	private OnChannelChangedListener mChannelChangeListener;
	/**
	 * True while the category pane holds focus; set by DPAD left, cleared by DPAD right and by
	 * hide().
	 */
	boolean focusOnCategory;
	/**
	 * One-shot flag set from outside; show() reads and clears it only when the current category
	 * code is "1" or "2".
	 */
	private boolean showCollectionView = false;
	
	public ChannelMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The layout is inflated before init(), because init finds the child lists by id.
		inflate(context, R.layout.channel_menu, this);
		init();
	}

	public ChannelMenu(Context context) {
		this(context.getApplicationContext(), null, 0);
	}

	public ChannelMenu(Context context, AttributeSet attrs) {
		this(context.getApplicationContext(), attrs, 0);
	}
	
	private void init(){
		mShowLeftSlip = ProductUtil.showLeftSlip(getContext().getApplicationContext());
		mReportLogUtil = ReportLogUtil.getInstance(getContext().getApplicationContext());
		mChannelManager = ChannelManager.getInstance(getContext().getApplicationContext());
		mCategoryManager = ChannelCategoryManager.getInstance(getContext().getApplicationContext());
		mCategoryListView = (ChannelCategoryList)findViewById(R.id.categroy_list_view);
		mChannelListView = (ChannelListView) findViewById(R.id.channel_list_view);
		mSplitFocusTipView = (SplitFocusTipView)findViewById(R.id.split_focus_tip_view);
		// Both lists get a back-reference to this menu.
		mCategoryListView.setChannelMenu(this);
		mChannelListView.setChannelMenu(this);
	}
	
	public void setOnChannelChangedListener(OnChannelChangedListener listener){
		// Kept here for the dismiss callback in hide(), and the same listener is handed to the
		// channel list.
		mChannelChangeListener = listener;
		mChannelListView.setOnChannelChangedListener(listener);
	}
	
	public interface OnChannelChangedListener{
		void onChannelSelected(String channelUri);
		void onChannelHovered(String channelUri);
		void onChannelDismiss();
		void onShowCollectionMangeView();
	}
	
	public void setSelectedChannel(int channelIndex){

	}
	
	public void setSelectedPreviousCategory(){
		// Only when the category actually moves back does the channel list jump to its last
		// channel, so stepping upward lands at the end of the previous category.
		boolean success = mCategoryListView.setPreviousSelection();
		if(success){
			mChannelListView.setSelectLastChannel();
		}
	}
	
	public void setSeletctedNextCategory(){		
		// Mirror of the previous method: on success the channel list starts at its first channel.
		boolean success = mCategoryListView.setNextSelection();
		if(success){
			mChannelListView.setSelectFirstChannel();
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// Looked up from the root view rather than this layout, so these views sit outside the
		// menu; both lists share one focus highlight.
		mChannelBG = (ImageView) getRootView().findViewById(R.id.channel_bg_view);
		mFocusView = (FocusView)getRootView().findViewById(R.id.focus_view);
		mCategoryListView.setFocusView(mFocusView);
		mChannelListView.setFocusView(mFocusView);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		// The background image is shown and hidden together with the menu.
		mChannelBG.setVisibility(visibility);
	}
	
	public void show(){
		// Does nothing if already shown, so repeated calls neither reset the lists nor log twice.
		if(!isShown()){
			setVisibility(View.VISIBLE);
			// By default the menu opens on the category of the current channel.
			String code = mChannelManager.getCurrentChannel().channelClass;
			String currentCategory = ChannelCategoryManager.getInstance(getContext()).getCurrentCategoryCode();
			// categories "1" and "2" keep the current category instead of following the channel
			if("1".equals(currentCategory)
					|| "2".equals(currentCategory)) {
			    if(showCollectionView){
			        // A pending collection-view request wins: the flag is cleared and the current
			        // category is kept even if the channel is not in it.
			        setShowCollectionView(false);
			        code = currentCategory;
			    } else if (mChannelManager.channelExist(currentCategory, mChannelManager.getCurrentChannel())){
			        code = currentCategory;
			    }
			} else {
			    // Any other category is overwritten to follow the channel, whereas the "1"/"2"
			    // branches leave the saved category unchanged.
			    mCategoryManager.setCurrentCategoryCode(code);
			}
			mCategoryListView.show(code);
			mSplitFocusTipView.show();
			mChannelListView.requestFocus();
			mChannelListView.show(code, false);
			// Logs the opening, passing the current channel's index as looked up under code "10".
			ActionReportInfo info = mReportLogUtil.createActionReportInfo("15", -1, -1, mChannelManager.getCurrentChannelIndex("10"));
			mReportLogUtil.reportActionLog(info);
		}
	}

	public void setShowCollectionView(boolean value){
	    showCollectionView = value;
	}
	
	public void hide(){
		// Only acts while VISIBLE, so a second hide is a no-op and onChannelDismiss fires once per
		// hide.
		if(getVisibility() == View.VISIBLE){
			if(mShowLeftSlip){
				Animation left_out = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.left_slip_out);
				startAnimation(left_out);
			}
		
			if(mChannelChangeListener != null){
				mChannelChangeListener.onChannelDismiss();
			}
			mFocusView.setVisibility(View.GONE);
			mFocusView.clearFocus();
			mCategoryListView.hide();
			mChannelListView.hide();
			mSplitFocusTipView.hide();
			setVisibility(View.GONE);
			// Reset so the next show starts with the channel pane counted as focused, matching the
			// focus request in show().
			focusOnCategory = false;
		}
	}
	
	public void refreshChannel(String categoryCode) {
		mChannelListView.refeshChannel(categoryCode);
	}
	
	public ChannelListView getChannelListView(){
		return mChannelListView;
	}
	
	void onCategorySelected(String categoryCode){
		// The channel list reloads only for a non-null code that differs from the saved current
		// category; reselecting the same category leaves it as it is.
		if(categoryCode != null && !categoryCode.equals(mCategoryManager.getCurrentCategoryCode()))
			mChannelListView.show(categoryCode, true);
		
		if(!mSplitFocusTipView.isShown()){
			mSplitFocusTipView.showFocusTip();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Left and right always return true, even on the early break, so those keys are consumed;
		// other keys return false.
		boolean res = true;
		switch(keyCode){
		case KeyEvent.KEYCODE_DPAD_LEFT:			
			// The highlight is hidden only on an actual pane switch, not when left is pressed
			// again inside the category pane.
			if(!focusOnCategory){
				mFocusView.setVisibility(View.GONE);
			}
			focusOnCategory = true;					
			mCategoryListView.requestFocus();						
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			// Right is swallowed without moving focus when category "5" is current and has no
			// channels, leaving focus on the categories.
			if("5".equals(mCategoryManager.getCurrentCategoryCode()) &&
					mChannelManager.getChannelList("5").size() == 0){				
				break;
			}					
			if(focusOnCategory){
				mFocusView.setVisibility(View.GONE);
			}
			focusOnCategory = false;
			mChannelListView.requestFocus();			
			mChannelListView.setSelectionWithoutJumpToTop(true);
			break;
		default:
			res = false;
		}
		return res;
	}

}
