/*
 * Bottom-bar program gallery for the live TV screen. Selecting an item fades in a play icon and a
 * prompt on that item, updates the title and restarts a 5 second timer that sends the parent
 * LiveTvView back to its main layer. Clicking an item opens video playback and reports the
 * channel, and the album request callbacks toggle a progress bar on the selected item and then
 * open or reject the album. The fields mGalleryPlay and mClickPrompt link the selection handler to
 * the delayed Runnable run, and setParentView must be called before any selection or key that
 * switches layers.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renmetor.filemanager.R;
import com.renmetor.livetv.adapter.ProgramGalleryAdapter;
import com.renmetor.superlauncher.http.HttpRequest;
import com.renmetor.superlauncher.http.HttpRequestCallback;
import com.renmetor.superlauncher.model.AlbumInfo;
import com.renmetor.superlauncher.model.ProgramList;
import com.renmetor.superlauncher.util.AppUtil;
import com.renmetor.superlauncher.util.QSPToast;
import com.renmetor.superlauncher.util.ReportLogUtil;
import com.renmetor.superlauncher.widget.FocusView;

public class ProgramGalleryView extends FrameLayout implements
        View.OnKeyListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener,
        HttpRequestCallback {

    /**
     * Receives layer switches; it stays null until setParentView, and both the countdown and the
     * down key rely on it.
     */
    private LiveTvView mParentView;

    private Gallery mGallery;

    private ProgramGalleryAdapter mAdapter;

    private ImageView mLineView;

    private TextView mCurrentTitle;

    private int selectedPosition;

    /**
     * While this request exists and is not FINISHED, onKey swallows every key.
     */
    private HttpRequest mAlbumHttpRequest;

    /* the view to indicate certain item is programing */
    private ImageView mGalleryPlay;

    private TextView mClickPrompt;

    /**
     * Pending 5 s countdown, kept so that hide and a newer selection can cancel it before it
     * fires.
     */
    private Runnable mProgramRunnable;

    private ChannelManager mChannelManager;

    private TextView mProgramEmpty;

    /**
     * Fade-in loaded once and shared by the play icon and prompt of whichever item run animates.
     */
    private Animation animation;

    private ReportLogUtil mReportLogUtil;

    public ProgramGalleryView(Context context) {
        this(context, null, 0);

    }

    public ProgramGalleryView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgramGalleryView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setBackgroundResource(R.drawable.playbar_bg);
        inflate(context, R.layout.program_main, this);
        mGallery = (Gallery)findViewById(R.id.program_gallery_view);
        mLineView = (ImageView)findViewById(R.id.program_scroll_line);
        mCurrentTitle = (TextView)findViewById(R.id.tv_program_current_title);
        mProgramEmpty = (TextView)findViewById(R.id.tv_program_empty);
        mGallery.setOnItemSelectedListener(this);
        mGallery.setOnItemClickListener(this);
        mChannelManager = ChannelManager.getInstance(context);
        mReportLogUtil = ReportLogUtil.getInstance(context);
        animation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
    }

    public void hide() {
        // The slide-out plays only if the view is on screen; the view is set GONE right after in
        // either case.
        if (isShown()) {
            Animation translate = AnimationUtils.loadAnimation(getContext(),
                    R.anim.bottom_slip_out);
            startAnimation(translate);
        }
        mShowFocusFlag = false;
        hideFoucsView();
        setVisibility(View.GONE);
        if (mProgramRunnable != null) {
            // Cancels the pending countdown so that a hidden gallery does not still switch layers
            // 5 s later.
            removeCallbacks(mProgramRunnable);
        }
        // Reset so that the next selection does not try to clear animations on a child index left
        // over from before hiding.
        lastPosition = -1;
    }

    // hide the foucs view for program gallery view
    public void hideFoucsView() {
        // The gallery's highlight lives elsewhere in the window, so it is found from the root
        // view; if it is missing, nothing happens.
        FocusView mFocusView = (FocusView)getRootView().findViewById(R.id.focus_view_program2);
        if (mFocusView != null) {
            mFocusView.setVisibility(View.GONE);
        }
    }

    /**
     * Adapter position of the item whose play icon is showing, or -1 when there is none.
     */
    private int lastPosition = -1;

    /**
     * Package-visible one-shot request: the next selection shows the gallery highlight and then
     * clears the flag; hide also clears it.
     */
    boolean mShowFocusFlag = false;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, final int position,
            long id) {
        mAdapter = (ProgramGalleryAdapter)parent.getAdapter();
        ProgramList.ProgramInfo programInfo = mAdapter.getItem(position);
        selectedPosition = ChannelManager.getInstance(getContext()).getCurrentProgramInfoPosition();
        if (programInfo != null) {
            mCurrentTitle.setText(programInfo.getTitle());
        }
        // Gallery children are recycled, so the child index is the adapter position minus the
        // first visible position; for example, position 7 with first visible 5 is child 2. The
        // previous item's icon and prompt are hidden, and its pending run is removed.
        if (lastPosition != -1) {
            // stop and remove the last animation
            View lastView = mGallery.getChildAt(lastPosition - mGallery.getFirstVisiblePosition());
            if (lastView != null) {
                mGalleryPlay = (ImageView)lastView.findViewById(R.id.gallery_playing);
                mClickPrompt = (TextView)lastView.findViewById(R.id.tv_click_prompt);
                mGalleryPlay.clearAnimation();
                mClickPrompt.clearAnimation();
                mGalleryPlay.setVisibility(View.GONE);
                mClickPrompt.setVisibility(View.GONE);
                lastView.removeCallbacks(run);
            }
        }
        // start current animation
        View itemView = mGallery.getChildAt(position - mGallery.getFirstVisiblePosition());
        // These assignments overwrite the fields that run reads, so the 200 ms delayed run
        // animates this item and not the previous one; they must come after the clearing above.
        mGalleryPlay = (ImageView)itemView.findViewById(R.id.gallery_playing);
        mClickPrompt = (TextView)itemView.findViewById(R.id.tv_click_prompt);
        final ImageView mProgramImage = (ImageView)itemView.findViewById(R.id.iv_program_image);
        itemView.postDelayed(run, 200);
        lastPosition = position;
        // Every selection restarts the 5 s countdown back to the main layer.
        recountDownForInvisible();
        // show the gallery focus once when requested
        if (mShowFocusFlag) {
            final FocusView mFocusView = (FocusView)getRootView().findViewById(
                    R.id.focus_view_program2);
            // Shown after 500 ms, and only if the gallery is still on screen, anchored to the
            // selected item's image.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isShown()) {
                        mFocusView.showProgramGalleryFocus();
                        mFocusView.setAnthorView(mProgramImage);
                    }
                }
            }, 500);
            mShowFocusFlag = false;
        }
    }

    /**
     * Reads mGalleryPlay and mClickPrompt when it runs, so it acts on whichever item
     * onItemSelected assigned last.
     */
    Runnable run = new Runnable() {
        @Override
        public void run() {
            mGalleryPlay.startAnimation(animation);
            mClickPrompt.startAnimation(animation);
            mGalleryPlay.setVisibility(View.VISIBLE);
            mClickPrompt.setVisibility(View.VISIBLE);
        }
    };

    /**
     * switch back to the main layer after 5 seconds without a new selection
     */
    private void recountDownForInvisible() {
        // Only one countdown is pending at a time: the old one is removed before the new one is
        // posted.
        if (mProgramRunnable != null) {
            removeCallbacks(mProgramRunnable);
        }
        mProgramRunnable = new Runnable() {
            @Override
            public void run() {
                hideFoucsView();
                mParentView.switchLayer(LiveTvView.LayerType.LAYER_MAIN);
            }
        };
        postDelayed(mProgramRunnable, 5 * 1000);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every argument is null here, unlike handVideoInfo, which passes the album data; the
        // report message ends with the current channel's ch value after "ch=".
        AppUtil.openLetvVideo(getContext(), null, null, null, null, null);
        String msg = "msgtype=tvaction&action=programchoose&ch="
                + ChannelManager.getInstance(getContext()).getCurrentChannel().ch;
        mReportLogUtil.reportMsg(msg);
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning true consumes the key so the gallery does not move while an album request is
        // in flight; otherwise the key goes on to default handling.
        if (mAlbumHttpRequest != null
                && mAlbumHttpRequest.getStatus() != AsyncTask.Status.FINISHED) {
            /* consume key events while album info is fetching */
            return true;
        }
        return false;
    }

    @Override
    public void onStart(int requestCode) {
        // The spinner belongs to the selected item's view; nothing is shown when no item is
        // selected.
        View view = mGallery.getSelectedView();
        if (view != null) {
            ProgressBar progress = (ProgressBar)view.findViewById(R.id.pb_progress);
            progress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuccess(int requestCode, String identifier, Object object) {
        View view = mGallery.getSelectedView();
        if (view != null) {
            ProgressBar progress = (ProgressBar)view.findViewById(R.id.pb_progress);
            progress.setVisibility(View.GONE);
        }
        if (object != null && object instanceof AlbumInfo) {
            AlbumInfo albumInfo = (AlbumInfo)object;
            handVideoInfo(albumInfo);
        }
    }

    @Override
    public void onCancel(int requestCode) {
        View view = mGallery.getSelectedView();
        if (view != null) {
            ProgressBar progress = (ProgressBar)view.findViewById(R.id.pb_progress);
            progress.setVisibility(View.GONE);
        }
    }

    /**
     * @param albumInfo for hand video
     */
    private void handVideoInfo(AlbumInfo albumInfo) {
        // A resultStatus of "1" with data other than "-1" opens the video, passing data as the
        // fourth argument. A status of "1" with data "-1", or any other status, shows the
        // not-exist toast, and a null albumInfo does nothing.
        if (albumInfo != null) {
            String result = albumInfo.resultStatus;
            if ("1".equals(result)) {
                if ("-1".equals(albumInfo.data)) {
                    QSPToast.makeText(getContext(), R.string.toast_video_no_exist, Toast.LENGTH_SHORT).show();
                } else {
                    AppUtil.openLetvVideo(getContext(), null, null, albumInfo.data, null, null);
                }
            } else {
                QSPToast.makeText(getContext(), R.string.toast_video_no_exist, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onError(int requestCode, int errorCode) {
        View view = mGallery.getSelectedView();
        if (view != null) {
            ProgressBar progress = (ProgressBar)view.findViewById(R.id.pb_progress);
            progress.setVisibility(View.GONE);
        }

    }

    public void setParentView(LiveTvView mMainView) {
        mParentView = mMainView;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // DPAD_DOWN goes back to the main layer, and left and right are consumed here with no
        // action; any other key returns false so it passes on.
        boolean handle = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                mParentView.switchLayer(LiveTvView.LayerType.LAYER_MAIN);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_LEFT:
                break;
            default:
                handle = false;
                break;
        }
        return handle;
    }

}
