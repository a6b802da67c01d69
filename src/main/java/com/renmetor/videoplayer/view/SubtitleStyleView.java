/*
 * Shows three side-by-side pickers for subtitle font size, style and color, each with the current
 * entry on a button between labels for the previous and next entries of a string-array resource.
 * Each column's index is read from Preferences when the view is built, moved one step by D-pad
 * up/down or by tapping a neighbour label, then written straight back to Preferences and announced
 * through the change listener. Left/right keys and hovering move the highlight between columns by
 * changing mUpdateWidgetIndex, which updateFocus turns into one lit column and two dimmed ones.
 * Key presses arrive through the buttons' key listener or from a caller of onMyKeyDown.
 */
package com.renmetor.videoplayer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmetor.videoplayer.R;
import com.renmetor.videoplayer.db.Preferences;
import com.renmetor.videoplayer.utils.SubtitleUtil;
import com.renmetor.videoplayer.utils.Utils;

/**
 * The three columns repeat one pattern (index, label array, prev/current/next widgets), so a
 * change to one column's handling usually has to be mirrored in the other two.
 */
public class SubtitleStyleView extends RelativeLayout{

	/* Subtitle Style Selection */  	
	private LinearLayout mSizeListRl;
	private LinearLayout mStyleListRl;
	private LinearLayout mColorListRl;

	private TextView mPrevSizeTv;
	private Button mCurrSizeBtn;
	private TextView mNextSizeTv;
	private TextView mPrevStyleTv;
	private Button mCurrStyleBtn;
	private TextView mNextStyleTv;
	private TextView mPrevColorTv;
	private Button mCurrColorBtn;
	private TextView mNextColorTv;

	/**
	 * Indices into mSizes, mStyles and mColors; the -1 start is replaced in init by the stored
	 * preference. Every later step uses them directly as array indices, so they must stay within 0
	 * to length-1.
	 */
	private int mSizeIndex = -1;
	private int mStyleIndex = -1;
	private int mColorIndex = -1;

    /**
     * The position of an entry in these resource arrays is the value saved in Preferences, so
     * reordering an array changes what stored indices mean.
     */
    private String[] mSizes;
    private String[] mStyles;
    private String[] mColors;

	private Preferences mPref;

	/* Focused widget: 1 = size, 2 = style, 3 = color */
	private int mUpdateWidgetIndex;
	/**
	 * Called without a null check in updateWidget, so it must be set before any up/down input or
	 * prev/next click reaches this view.
	 */
	private SubtitleUtil.OnSubtitleChangedListener mChangeListener;

    public SubtitleStyleView(Context context) {
        super(context);
        init(context);
    }

    public SubtitleStyleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

	public SubtitleStyleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Inflating into this view must come before the findViewById calls below, which look up
		// children of the inflated layout.
		LayoutInflater.from(context).inflate(R.layout.subtitle_style, this);

		mPref = Preferences.getInstance(context);
		mSizes=getResources().getStringArray(R.array.subtitle_font_size);
		mStyles=getResources().getStringArray(R.array.subtitle_font_style);
		mColors=getResources().getStringArray(R.array.subtitle_font_color);

		/* Subtitle Style Selection */
		mSizeListRl = (LinearLayout)findViewById(R.id.size_list_rl);
		mStyleListRl = (LinearLayout)findViewById(R.id.style_list_rl);
		mColorListRl = (LinearLayout)findViewById(R.id.color_list_rl);

		mPrevSizeTv = (TextView)findViewById(R.id.prev_size_tv);
		mCurrSizeBtn = (Button)findViewById(R.id.current_size_btn);
		mNextSizeTv = (TextView)findViewById(R.id.next_size_tv);
		mPrevStyleTv = (TextView)findViewById(R.id.prev_style_tv);
		mCurrStyleBtn = (Button)findViewById(R.id.current_style_btn);
		mNextStyleTv = (TextView)findViewById(R.id.next_style_tv);
		mPrevColorTv = (TextView)findViewById(R.id.prev_color_tv);
		mCurrColorBtn = (Button)findViewById(R.id.current_color_btn);
		mNextColorTv = (TextView)findViewById(R.id.next_color_tv);

		mSizeIndex = mPref.getSubtitleFontSize();
		mStyleIndex = mPref.getSubtitleFontStyle();
		mColorIndex = mPref.getSubtitleFontColor();

		// Stored indices are used unchecked, so an index outside an array throws here. Only the
		// middle buttons get text now; the neighbour labels are filled when a column gains focus.
		mCurrSizeBtn.setText(mSizes[mSizeIndex]);
		mCurrStyleBtn.setText(mStyles[mStyleIndex]);
		mCurrColorBtn.setText(mColors[mColorIndex]);

		updateSpinnerListeners();

		// The size column is marked active, but nothing is highlighted until
		// setVisibility(VISIBLE) or updateFocus redraws the columns.
		mUpdateWidgetIndex = 1;
	}

	@Override
	public void setVisibility(int visibility) {
        // Each time the panel is shown, focus returns to the size column and all three columns are
        // redrawn, so the previous highlight does not carry over. Other visibility values are
        // passed through unchanged.
        if(visibility==View.VISIBLE){
        	mUpdateWidgetIndex = 1;
        	updateSizeView(true);
        	updateStyleView(false);
        	updateColorView(false);
        }
        super.setVisibility(visibility);
    }

    public void setOnSubtitleChangedListener(SubtitleUtil.OnSubtitleChangedListener l) {
        mChangeListener = l;
    }

	/**
	 * Only the neighbour labels take clicks; the middle buttons take hover and key events instead.
	 */
	private void updateSpinnerListeners() {		
		/* Subtitle Style Selection */
		mPrevSizeTv.setOnClickListener(mOnClickListener);
		mNextSizeTv.setOnClickListener(mOnClickListener);
		mPrevStyleTv.setOnClickListener(mOnClickListener);
		mNextStyleTv.setOnClickListener(mOnClickListener);
		mPrevColorTv.setOnClickListener(mOnClickListener);
		mNextColorTv.setOnClickListener(mOnClickListener);
		
		mCurrSizeBtn.setOnHoverListener(mOnHoverListener);
		mCurrStyleBtn.setOnHoverListener(mOnHoverListener);
		mCurrColorBtn.setOnHoverListener(mOnHoverListener);

		mCurrSizeBtn.setOnKeyListener(mOnKeyListener);
		mCurrStyleBtn.setOnKeyListener(mOnKeyListener);
		mCurrColorBtn.setOnKeyListener(mOnKeyListener);
	}

	/**
	 * A previous label steps its own column toward index 0 (as D-pad up) and a next label steps
	 * toward the end (as D-pad down), whichever column is focused, without moving the highlight.
	 * For example, with size index 2, tapping prev_size_tv sets it to 1, saves it and notifies the
	 * listener.
	 */
	private OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
        	final int id = v.getId();
			if (id== R.id.prev_size_tv) {
				updateWidget(1, KeyEvent.KEYCODE_DPAD_UP);
			}else if(id==R.id.prev_style_tv) {
				updateWidget(2, KeyEvent.KEYCODE_DPAD_UP);
			}else if(id== R.id.prev_color_tv) {
				updateWidget(3, KeyEvent.KEYCODE_DPAD_UP);
			}else if(id== R.id.next_size_tv) {
				updateWidget(1, KeyEvent.KEYCODE_DPAD_DOWN);
			}else if(id== R.id.next_style_tv) {
				updateWidget(2, KeyEvent.KEYCODE_DPAD_DOWN);
			}else if(id== R.id.next_color_tv) {
				updateWidget(3, KeyEvent.KEYCODE_DPAD_DOWN);
			}
        }
	};

	private OnHoverListener mOnHoverListener = new OnHoverListener() {
		
		@Override
		public boolean onHover(View v, MotionEvent event) {
			// Only the entering hover moves the highlight; returning false leaves the event to the
			// default hover handling.
			if(event.getAction() == MotionEvent.ACTION_HOVER_ENTER){
				final int id = v.getId();
				if (id == R.id.current_size_btn) {
					mUpdateWidgetIndex = 1;
				}else if(id == R.id.current_style_btn) {
					mUpdateWidgetIndex = 2;
				}else if(id == R.id.current_color_btn) {
					mUpdateWidgetIndex = 3;
				}
				updateFocus(mUpdateWidgetIndex);
			}
			return false;
		}
	};

	private OnKeyListener mOnKeyListener = new OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Acting only on ACTION_DOWN handles each press once instead of again on release.
			// Returning false leaves the key unconsumed, so normal focus handling still sees it.
			if(event.getAction() == KeyEvent.ACTION_DOWN){
				onMyKeyDown(keyCode, event);
			}
			return false;
		}
	};

	/**
	 * Focused, the column gets white text, visible neighbour labels refreshed from the current
	 * index, the focus indicator and the selected row background. Dimmed, it gets gray text and
	 * hidden neighbour labels; INVISIBLE keeps their space so the layout does not shift.
	 */
	private void updateSizeView(boolean focus) {
		if (focus) {
			mCurrSizeBtn.setTextColor(getResources().getColor(R.color.white));
			mPrevSizeTv.setVisibility(View.VISIBLE);
			mNextSizeTv.setVisibility(View.VISIBLE);
			setSizeText();
			Utils.moveFocusView(mCurrSizeBtn, FocusView.Type.BUTTON_GROUP);
			mSizeListRl.setBackgroundResource(R.drawable.ic_style_button_selected);
		}else {
			mCurrSizeBtn.setTextColor(getResources().getColor(R.color.gray));
			mPrevSizeTv.setVisibility(View.INVISIBLE);
			mNextSizeTv.setVisibility(View.INVISIBLE);
			mCurrSizeBtn.setBackgroundResource(R.drawable.ic_style_button_disable);
			mSizeListRl.setBackgroundResource(android.R.color.transparent);
		}
	}

	private void updateStyleView(boolean focus) {
		if (focus) {
			mCurrStyleBtn.setTextColor(getResources().getColor(R.color.white));
			mPrevStyleTv.setVisibility(View.VISIBLE);
			mNextStyleTv.setVisibility(View.VISIBLE);
			setStyleText();
			Utils.moveFocusView(mCurrStyleBtn, FocusView.Type.BUTTON_GROUP);
			mStyleListRl.setBackgroundResource(R.drawable.ic_style_button_selected);
		}else {
			mCurrStyleBtn.setTextColor(getResources().getColor(R.color.gray));
			mPrevStyleTv.setVisibility(View.INVISIBLE);
			mNextStyleTv.setVisibility(View.INVISIBLE);
			mCurrStyleBtn.setBackgroundResource(R.drawable.ic_style_button_disable);
			mStyleListRl.setBackgroundResource(android.R.color.transparent);
		}
	}

	private void updateColorView(boolean focus) {
		if (focus) {
			mCurrColorBtn.setTextColor(getResources().getColor(R.color.white));
			mPrevColorTv.setVisibility(View.VISIBLE);
			mNextColorTv.setVisibility(View.VISIBLE);
			setColorText();
			Utils.moveFocusView(mCurrColorBtn, FocusView.Type.BUTTON_GROUP);
			mColorListRl.setBackgroundResource(R.drawable.ic_style_button_selected);
		}else {
			mCurrColorBtn.setTextColor(getResources().getColor(R.color.gray));
			mPrevColorTv.setVisibility(View.INVISIBLE);
			mNextColorTv.setVisibility(View.INVISIBLE);
			mCurrColorBtn.setBackgroundResource(R.drawable.ic_style_button_disable);
			mColorListRl.setBackgroundResource(android.R.color.transparent);
		}
	}

	/**
	 * Neighbour labels are blank at either end of the list. With four sizes and index 0, prev is
	 * "" and next is mSizes[1]; with index 3, prev is mSizes[2] and next is "".
	 */
	private void setSizeText() {
		mCurrSizeBtn.setText(mSizes[mSizeIndex]);
		if(mSizeIndex>0){
			mPrevSizeTv.setText(mSizes[mSizeIndex-1]);
		}else {
			mPrevSizeTv.setText("");
		}
		if(mSizeIndex+1<mSizes.length){
			mNextSizeTv.setText(mSizes[mSizeIndex+1]);
		}else {
			mNextSizeTv.setText("");
		}
	}

	private void setStyleText() {
		mCurrStyleBtn.setText(mStyles[mStyleIndex]);
		if(mStyleIndex>0){
			mPrevStyleTv.setText(mStyles[mStyleIndex-1]);
		}else {
			mPrevStyleTv.setText("");
		}
		if(mStyleIndex+1<mStyles.length){
			mNextStyleTv.setText(mStyles[mStyleIndex+1]);
		}else {
			mNextStyleTv.setText("");
		}
	}

	private void setColorText() {
		mCurrColorBtn.setText(mColors[mColorIndex]);
		if(mColorIndex>0){
			mPrevColorTv.setText(mColors[mColorIndex-1]);
		}else {
			mPrevColorTv.setText("");
		}
		if(mColorIndex+1<mColors.length){
			mNextColorTv.setText(mColors[mColorIndex+1]);
		}else {
			mNextColorTv.setText("");
		}
	}

	/**
	 * Returns true for BACK and the four D-pad keys and false for any other key; BACK is reported
	 * as handled but changes nothing. Left and right clamp the active column to 1..3 and always
	 * redraw, so Right while on color keeps index 3 and repaints the same highlight.
	 */
	public boolean onMyKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
        switch (keyCode) {
		    case KeyEvent.KEYCODE_BACK:
		        break;
		    case KeyEvent.KEYCODE_DPAD_UP:            
		    case KeyEvent.KEYCODE_DPAD_DOWN: 
		        updateWidget(mUpdateWidgetIndex,keyCode);
		        break;
		    case KeyEvent.KEYCODE_DPAD_LEFT:
                if(mUpdateWidgetIndex>1){
                    mUpdateWidgetIndex--;
                }
                updateFocus(mUpdateWidgetIndex);
                break;
		    case KeyEvent.KEYCODE_DPAD_RIGHT:
		        if(mUpdateWidgetIndex<3){
		            mUpdateWidgetIndex++;
		        }
                updateFocus(mUpdateWidgetIndex);
                break;
		    default:
		        ret = false;
		        break;
		}
		return ret;
	}
    
	/**
	 * @return true if text change
	 */
	private boolean updateTextInSizeFocus(int keycode) {
		boolean focusChange = false;
        switch (keycode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if(mSizeIndex>0){
                    mSizeIndex--;
                }else{
                    return focusChange;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if(mSizeIndex+1<mSizes.length){
                    mSizeIndex++;
                }else{
                    return focusChange;
                }
                break;
            default:
                throw new IllegalArgumentException();
        }
    	focusChange = true;
        setSizeText();        
        return focusChange;
    }
    
	/**
	 * @return true if text change
	 */
	private boolean updateTextInStyleFocus(int keycode) {
    	boolean focusChange = false;
        switch (keycode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if(mStyleIndex>0){
                    mStyleIndex--;
                }else{
                    return focusChange;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if((mStyleIndex+1)<mStyles.length){
                    mStyleIndex++;
                }else{
                    return focusChange;
                }
                break;
            default:
                throw new IllegalArgumentException();
        }
        focusChange = true;
        setStyleText();
        return focusChange;
    }

	/**
	 * @return true if text change
	 */
    private boolean updateTextInColorFocus(int keycode) {
        boolean focusChange = false;
        switch (keycode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                if(mColorIndex>0){
                    mColorIndex--;
                }else{
                    return focusChange;
                }
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if((mColorIndex+1)<mColors.length){
                    mColorIndex++;
                }else{
                    return focusChange;
                }
                break;
            default:
                throw new IllegalArgumentException();
        }
        
        focusChange = true;
        setColorText();
        return focusChange;
    }
    
    /**
     * The step's result is ignored, so the preference is rewritten and the listener fired even
     * when the index sat at an end and did not move. An index outside 1..3 does nothing.
     */
    private void updateWidget(int index, int keyCode){
        switch(index){
            case 1:
                updateTextInSizeFocus(keyCode);
                mPref.setSubtitleFontSize(mSizeIndex);
				mChangeListener.onSubtitleFontSizeChanged();
                break;
            case 2:
                updateTextInStyleFocus(keyCode);
                mPref.setSubtitleFontStyle(mStyleIndex);
                mChangeListener.onSubtitleFontStyleChanged();
                break;
            case 3:
                updateTextInColorFocus(keyCode);
                mPref.setSubtitleFontColor(mColorIndex);
                mChangeListener.onSubtitleFontColorChanged();
                break;
        }
    }
	
	/**
	 * Exactly one column is drawn focused and the other two dimmed; an index outside 1..3 leaves
	 * all three as they are.
	 */
	private void updateFocus(int index){
		switch(index){
		case 1:
			updateSizeView(true);
	        updateStyleView(false);
	        updateColorView(false);
			break;
		case 2:
			updateSizeView(false);
	        updateStyleView(true);
	        updateColorView(false);
			break;
		case 3:
			updateSizeView(false);
	        updateStyleView(false);
	        updateColorView(true);
			break;
		}
	}
}
