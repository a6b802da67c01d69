/*
 * Backs one list of setting options (subtitle track, display mode, audio track, play mode or play
 * speed) and draws each row with a radio button checked for the current choice. The checked index
 * in mSelectedIndex is reloaded from VideoSession or Preferences in the constructors and in every
 * notifyDataSetChanged, so the row shown as checked is whatever those stores report. Clicking a
 * different row writes the choice or hands it to a listener according to Type, then refreshes. For
 * subtitles, the row list is replaced with a copy of the session's tracks, not the list passed in.
 */
package com.renmetor.videoplayer.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.renmetor.videoplayer.R;
import com.renmetor.videoplayer.bean.SubtitleTrackItem;
import com.renmetor.videoplayer.db.Preferences;
import com.renmetor.videoplayer.db.VideoSession;
import com.renmetor.videoplayer.utils.SubtitleUtil;
import com.renmetor.videoplayer.utils.Utils;
import com.renmetor.videoplayer.utils.VideoLogger;
import com.renmetor.videoplayer.utils.VideoToast;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class SettingOptionListAdapter extends BaseAdapter {

    private static final String TAG = SettingOptionListAdapter.class.getSimpleName();
    private Context mContext;
    /**
     * Holds SubtitleTrackItem rows for SUBTITLE and CharSequence rows for the other types, as
     * buildSubtitleItem casts them.
     */
    private List mList;
    private Type mType;
    /**
     * Position of the checked row, compared with each row position in getView and in the click
     * handler.
     */
    private int mSelectedIndex;

    private SubtitleUtil.OnSubtitleChangedListener mOnSubtitleChangedListener;
    private SettingView.OnSettingChangedListener mOnSettingChangedListener;

    private VideoSession mSession;
    private Preferences mPreferences;

    public static enum Type {SUBTITLE, DISPLAY_MODE, AUDIO_TRACK, PLAY_MODE, SPEED_PLAY};

    /**
     * When true, subtitle titles pass through Utils.replaySubtitleWithLyrics. It is set only by
     * the five-argument constructor or setAudioMode.
     */
    private boolean mIsAudioMode;

    /**
     * Reads the starting selection from the store that matches the type. For SUBTITLE,
     * syncSubtitlesData also replaces the list.
     */
    public SettingOptionListAdapter(Context context, View convertView,
            List list, Type type) {
        mContext = context;
        mSession = VideoSession.getInstance();
        mPreferences = Preferences.getInstance(context);
        mList = list;
        mType = type;
        if (type == Type.SUBTITLE) {
            mSelectedIndex = mSession.getCurrentSTrackIndex();
            syncSubtitlesData();
        } else if (type == Type.DISPLAY_MODE) {
            mSelectedIndex = mPreferences.getDisplayMode();
        } else if (type == Type.AUDIO_TRACK) {
            mSelectedIndex = mSession.getCurrentATrackIndex();
        } else if (type == Type.PLAY_MODE) {
            mSelectedIndex = mPreferences.getPlayMode();
        } else if (type == Type.SPEED_PLAY) {
            // Utils.getPlaySpeedIndex turns the session speed into a row index. The click handler
            // does the reverse for rows 0 to 2.
            mSelectedIndex = Utils.getPlaySpeedIndex(mSession.getPlaySpeed());
        }
    }

    /**
     * Same as the four-argument constructor, plus the audio mode flag used when labelling subtitle
     * rows.
     */
    public SettingOptionListAdapter(Context context, View convertView,
            List list, Type type, boolean isAudioMode) {
        mContext = context;
        mSession = VideoSession.getInstance();
        mPreferences = Preferences.getInstance(context);
        mList = list;
        mType = type;
        mIsAudioMode = isAudioMode;
        if (type == Type.SUBTITLE) {
            mSelectedIndex = mSession.getCurrentSTrackIndex();
            syncSubtitlesData();
        } else if (type == Type.DISPLAY_MODE) {
            mSelectedIndex = mPreferences.getDisplayMode();
        } else if (type == Type.AUDIO_TRACK) {
            mSelectedIndex = mSession.getCurrentATrackIndex();
        } else if (type == Type.PLAY_MODE) {
            mSelectedIndex = mPreferences.getPlayMode();
        } else if (type == Type.SPEED_PLAY) {
            mSelectedIndex = Utils.getPlaySpeedIndex(mSession.getPlaySpeed());
        }
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int id) {
        return id;
    }

    @Override
    @SuppressLint("NewApi")
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.subtitle_list_item, null);
        }

        // A position past the end, such as after a subtitle resync shrank the list, returns the
        // row without filling it.
        if (mList.size() == 0 || position >= mList.size()) {
            return convertView;
        }

        TextView tv = (TextView) convertView.findViewById(R.id.list_item_tv);
        final RadioButton rb = (RadioButton) convertView.findViewById(R.id.list_selected_iv);
        ImageView iv = (ImageView) convertView.findViewById(R.id.list_item_online_icon);
        buildSubtitleItem(position, tv, iv);

        if (mSelectedIndex == position) {
            rb.setChecked(true);
            tv.setTextColor(mContext.getResources().getColor(R.color.blue));
        } else {
            rb.setChecked(false);
            tv.setTextColor(mContext.getResources().getColorStateList(R.color.common_text_color));
        }

        // Each bind replaces the row's listeners, so a recycled row acts for its new position.
        final int pos = position;
        convertView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                VideoLogger.d(TAG, "convertView: hasFocus:" + hasFocus + " view: " + v);
                // Only one listener is told about the focus change, and the settings listener wins
                // when both are set. The focus frame then moves onto the row, and only the checked
                // row gets the focused radio background.
                if (mOnSettingChangedListener != null) {
                    mOnSettingChangedListener.onFocusChange();
                } else if (mOnSubtitleChangedListener != null) {
                    mOnSubtitleChangedListener.onFocusChange();
                }

                TextView tv = (TextView) v.findViewById(R.id.list_item_tv);
                RadioButton rb = (RadioButton) v.findViewById(R.id.list_selected_iv);
                if (hasFocus) {
                    Utils.moveFocusView(v, FocusView.Type.SUBTITLE);
                    if (mSelectedIndex == pos) {
                        rb.setBackgroundResource(R.drawable.btn_radio_on_focused);
                    } else {
                        rb.setBackgroundResource(R.drawable.btn_radio);
                    }
                } else {
                    rb.setBackgroundResource(R.drawable.btn_radio);
                }

                if (mSelectedIndex == pos) {
                    tv.setTextColor(mContext.getResources().getColor(R.color.blue));
                } else {
                    tv.setTextColor(mContext.getResources().getColorStateList(
                            R.color.common_text_color));
                }
                // Selected mirrors focus so that the state-list colours follow the focused row.
                rb.setSelected(hasFocus);
                tv.setSelected(hasFocus);
            }
        });
        // Hovering with a mouse hides the focus frame.
        convertView.setOnHoverListener(mHoverListener);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoLogger.d(TAG, "Selected index: " + mSelectedIndex
                        + ", position: " + pos);

                // Clicking the row that is already checked does nothing.
                if (mSelectedIndex != pos) {
                    mSelectedIndex = pos;
                    if (mType == Type.SUBTITLE) {
                        mSession.setCurrentSTrackIndex(pos);
                        if (mOnSubtitleChangedListener != null) {
                            mOnSubtitleChangedListener.onSubtitleChanged();
                        }
                    } else if (mType == Type.DISPLAY_MODE) {
                        mPreferences.setDisplayMode(pos);
                        if (mOnSettingChangedListener != null) {
                            mOnSettingChangedListener.onDisplayModeChanged();
                        }
                    } else if (mType == Type.AUDIO_TRACK) {
                        // The session index is set and the toast shown only when a settings
                        // listener is present. The toast uses a one-based number: position 1 gives
                        // the resource text followed by "2".
                        if (mOnSettingChangedListener != null) {
                            mSession.setCurrentATrackIndex(pos);
                            String text =
                                    mContext.getResources().getString(R.string.msg_i_audio_track_change_to) +
                                            (pos + 1);
                            mOnSettingChangedListener.onATrackChanged();
                            VideoToast.show(mContext, text, Toast.LENGTH_SHORT);
                        }
                    } else if (mType == Type.PLAY_MODE) {
                        mPreferences.setPlayMode(pos);
                    } else if (mType == Type.SPEED_PLAY) {
                        // Rows 0, 1 and 2 map to X1, X2 and X4, and any other row keeps X1. The
                        // speed is not written to the session here; only the listener receives it.
                        VideoSession.PlaySpeed speed = VideoSession.PlaySpeed.X1;
                        switch (pos) {
                        case 0:
                            speed = VideoSession.PlaySpeed.X1;
                            break;
                        case 1:
                            speed = VideoSession.PlaySpeed.X2;
                            break;
                        case 2:
                            speed = VideoSession.PlaySpeed.X4;
                            break;
                        default:
                            break;
                        }

                        if (mOnSettingChangedListener != null) {
                            mOnSettingChangedListener.onPlaySpeedChanged(speed);
                        }
                        VideoLogger.d(getClass(), "Set speed play : " + speed);
                    }

                    // Re-reads the checked index from the store, so for SPEED_PLAY the checked row
                    // follows whatever the session holds after the listener runs.
                    notifyDataSetChanged();
                }
            }
        });
        return convertView;
    }

    /**
     * Every refresh first reloads mSelectedIndex for the type and, for subtitles, the track list,
     * then redraws the rows.
     */
    @Override
    public void notifyDataSetChanged() {
        if (mType == Type.SUBTITLE) {
            mSelectedIndex = mSession.getCurrentSTrackIndex();
            syncSubtitlesData();
        } else if (mType == Type.DISPLAY_MODE) {
            mSelectedIndex = mPreferences.getDisplayMode();
        } else if (mType == Type.AUDIO_TRACK) {
            mSelectedIndex = mSession.getCurrentATrackIndex();
        } else if (mType == Type.PLAY_MODE) {
            mSelectedIndex = mPreferences.getPlayMode();
        } else if (mType == Type.SPEED_PLAY) {
            mSelectedIndex = Utils.getPlaySpeedIndex(mSession.getPlaySpeed());
        }
        super.notifyDataSetChanged();
    }

    public void setOnSubtitleChangedListener(SubtitleUtil.OnSubtitleChangedListener listener) {
        mOnSubtitleChangedListener = listener;
    }

    public void setOnSettingChangedListener(SettingView.OnSettingChangedListener listener) {
        mOnSettingChangedListener = listener;
    }

    /**
     * Builds a new list from the session's subtitle tracks and takes the session's current index.
     */
    public void syncSubtitlesData() {
        mList = new ArrayList();
        mList.addAll(mSession.getSTracks());
        mSelectedIndex = mSession.getCurrentSTrackIndex();
    }

    /**
     * Row text for a subtitle track: WAN tracks show the online icon, and MANUAL tracks show their
     * own title. Other tracks fill the subtitle_item_text format with a common title, a one-based
     * number and an empty language; position 2 gives suffix "3". Other types show the list element
     * itself.
     */
    private void buildSubtitleItem(int position, TextView tv, ImageView iv) {
        if (mType == Type.SUBTITLE) {
            SubtitleTrackItem i = (SubtitleTrackItem) mList.get(position);
            String suffix = String.valueOf(position + 1);
            String language = "";

            if (i.source == SubtitleTrackItem.Source.WAN) {
                iv.setVisibility(View.VISIBLE);
            } else {
                iv.setVisibility(View.GONE);
            }

            if (i.source == SubtitleTrackItem.Source.MANUAL) {
                tv.setText(i.title);
            } else {
                String title = mContext.getString(R.string.subtitle_origin_common);
                if (mIsAudioMode) {
                    title = Utils.replaySubtitleWithLyrics(mContext, title);
                }
                tv.setText(String.format(mContext.getString(R.string.subtitle_item_text),
                        title, suffix, language));
            }
        } else {
            tv.setText((CharSequence) mList.get(position));
        }
    }

    public Type getType() {
        return mType;
    }

    public void setAudioMode(boolean isAudioPlayMode) {
        mIsAudioMode = isAudioPlayMode;
    }

    /**
     * One hover listener is shared by all rows. It hides the focus frame and returns false so that
     * hover handling continues.
     */
    private View.OnHoverListener mHoverListener = new View.OnHoverListener() {
        @Override
        public boolean onHover(View v, MotionEvent event) {
            FocusView focusView =
                    (FocusView) v.getRootView().findViewById(R.id.focus_view_fv);
            focusView.hideFocus();
            return false;
        }
    };
}
