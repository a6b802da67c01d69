/*
 * Shows the detail panel for a multi-episode video and starts playback from it. updateUI fills the
 * text fields, rating and poster from a VideoDetailInfo, and either draws episodes from the cached
 * videoList or asks for an episode list with this view as the request's listener. onSuccess either
 * stores the reply and redraws the episodes through updateEpisode, or asks for the next page of
 * details. Each episode button's Integer tag holds its zero-based index, which both playback and
 * D-pad focus moves rely on. Clicks go through executionTask, which throttles them and then calls
 * openVideoNow to choose the play source. updateUI must run, with the inherited data field already
 * set, before the episode callbacks, since they dereference detailInfo.
 */
package com.renmetor.superlauncher.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.renmetor.superlauncher.http.HttpRequestFactory;
import com.renmetor.superlauncher.http.flvcd.FLVCDTask;
import com.renmetor.superlauncher.model.VideoDetailInfo;
import com.renmetor.superlauncher.search.SearchManager;
import com.renmetor.superlauncher.util.CharUtil;
import com.renmetor.superlauncher.util.LetvLog;
import com.renmetor.superlauncher.util.NetworkCheckUtil;
import com.renmetor.superlauncher.util.QSPToast;
import com.renmetor.superlauncher.util.RoundCornerUtil;
import com.renmetor.videoplayer.R;

import java.util.ArrayList;
import java.util.List;

public class DetailTeleplayLayout extends DetailBaseClass {
	private final String TAG = "DetailMoveLayout";
	private Context mCon;
	private AQuery mAQuery;

	private LinearLayout progressLayout;// 进度显示布局
	private TextView progressTxt;// 当前操作进度显示文本
	private ProgressBar progress;// 进度条

	private ScrollLayout scrollLayout;
	private Button expand;

	private TextView title;// 大标题
	private TextView c_title;// 小标题
	private TextView area;
	private TextView score;
	private TextView type;// 卡通、电视剧等类型
	private TextView length;
	private TextView length_view;
	private TextView direct;
	private TextView act;
	private TextView direct_view;
	private TextView act_view;
	private TextView about;
	private RatingBar bar;
	private TextView update;
	private ImageView locationImg;
	private HorizontalScrollView scrollView;

	/**
	 * ************************** 自定义view需要操作的控件 *****************************
	 */
	private ImageView poster;// 海报
	private RelativeLayout mMiddleLayout; // 中间布局
	private ImageView playImg; // 播放按钮
	/**
	 * ************************** 自定义view需要操作的控件 *****************************
	 */

	private LinearLayout episode_1;
	private LinearLayout episode_2;
	private LinearLayout episode_all;
	private LinearLayout episodeLay;
	private LinearLayout allEpisode;
	private FrameLayout offsetLay;

	private List<VideoDetailInfo.VideoBean> videoList;
	private List<VideoDetailInfo> episodeList;

	/**
	 * Flipped by the expand button; true while episodeLay is shown.
	 */
	private boolean isExpand = false;
	private FrameLayout mBackLayout;// 窗口大小布局，点击关闭详情界面
	/**
	 * The range tab whose numbers are on screen, once there are more than 30 episodes; focus is
	 * sent back here when leaving the number rows.
	 */
	TextView currentEpisodes;
	/**
	 * Set when a number button gains focus, so the next focus on a range tab returns to
	 * currentEpisodes instead of switching pages.
	 */
	boolean episode;
	/**
	 * Horizontal pixel offset, read from a dimension resource, subtracted from a tab's window x to
	 * place the marker image.
	 */
	private int episode_offset = 0;
	/**
	 * Lets only the first drawn button numbered 1 take focus, once per instance.
	 */
	private boolean mFirstCreate = true;
	ArrayList<TextView> list = new ArrayList<TextView>();

	public DetailTeleplayLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mCon = context;
		// Bound to this view, so the later id(R.id.poster) lookup resolves inside this layout.
		mAQuery = new AQuery(this);
		// The layout is inflated into this view, so every findViewById below depends on this call
		// coming first.
		inflate(context, R.layout.moredetail_layout_movie, this);
		progressLayout = (LinearLayout) findViewById(R.id.id_progress_ly);
		progressTxt = (TextView) findViewById(R.id.id_progress_info);
		progress = (ProgressBar) findViewById(R.id.progressBar1);
		scrollLayout = (ScrollLayout) findViewById(R.id.packup_ll);
		expand = (Button) findViewById(R.id.expand);
		title = (TextView) findViewById(R.id.title);

		c_title = (TextView) findViewById(R.id.c_title);
		area = (TextView) findViewById(R.id.area);
		score = (TextView) findViewById(R.id.score);
		type = (TextView) findViewById(R.id.type);
		length = (TextView) findViewById(R.id.length);
		length_view = (TextView) findViewById(R.id.length_view);
		direct = (TextView) findViewById(R.id.direct);
		act = (TextView) findViewById(R.id.act);
		direct_view = (TextView) findViewById(R.id.direct_view);
		act_view = (TextView) findViewById(R.id.act_view);
		about = (TextView) findViewById(R.id.about);
		bar = (RatingBar) findViewById(R.id.rating);
		update = (TextView) findViewById(R.id.update);
		locationImg = (ImageView) findViewById(R.id.location_img);
		scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);

		/**
		 * *************自定义view需要操作****************
		 */
		poster = (ImageView) findViewById(R.id.poster);
		mMiddleLayout = (RelativeLayout) findViewById(R.id.middle);
		mMiddleLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The progress layout is hidden only once updateUI has received details, so clicks
				// before that are ignored; a click plays index 0.
				if (progressLayout.getVisibility() == View.GONE) {				
					executionTask(0);
				}
			}
		});
		playImg = (ImageView) findViewById(R.id.play);
		/**
		 * *************自定义view需要操作****************
		 */

		episode_1 = (LinearLayout) findViewById(R.id.episode_1);
		episode_2 = (LinearLayout) findViewById(R.id.episode_2);
		episode_all = (LinearLayout) findViewById(R.id.episode_all);
		episodeLay = (LinearLayout) findViewById(R.id.episode_lay);
		allEpisode = (LinearLayout) findViewById(R.id.all_episode);
		offsetLay = (FrameLayout) findViewById(R.id.offsetLay);

		// getDimension gives a float in pixels; the cast drops the fraction.
		episode_offset = (int) getResources().getDimension(R.dimen.episode_offset);
		

		mBackLayout = (FrameLayout) findViewById(R.id.id_moredetail_back);
		// Any touch on the back area closes the popup; returning false lets the touch continue to
		// other handlers.
		mBackLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				DetailPopupWindow.closeWindow();
				return false;
			}
		});
	}

	public DetailTeleplayLayout(Context context) {
		this(context, null, 0);
	}
	
	/**
	 * Stores info as detailInfo and fills every field; a null info leaves the progress layout
	 * visible and changes nothing else.
	 */
	public void updateUI(VideoDetailInfo info) {
		detailInfo = info;
		if (detailInfo != null) {
			progressLayout.setVisibility(View.GONE);
			// Replaced on every call; it toggles the episode rows open and closed.
			expand.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View arg0) {
					if (isExpand) {
						episodeLay.setVisibility(View.GONE);
						isExpand = false;
					} else {
						episodeLay.setVisibility(View.VISIBLE);
						isExpand = true;
					}
				}
				
			});

			title.setText("" + detailInfo.name);
			title.setSelected(true);
			if (detailInfo.getYear() != null && detailInfo.getYear().length() > 0) {
				c_title.setText("(" + detailInfo.getYear() + "  "
						+ data.categoryName + ")");
			} else {
				c_title.setText("(" + data.categoryName + ")");
			}

			// Category "5" hides the director and actor rows; for any other non-null category
			// missing names show the no-information text.
			if (detailInfo.category != null
					&& !detailInfo.category.equals("5")) {
				direct_view.setVisibility(View.VISIBLE);
				act_view.setVisibility(View.VISIBLE);
				direct.setVisibility(View.VISIBLE);
				act.setVisibility(View.VISIBLE);
				if (detailInfo.directoryName != null
						&& !detailInfo.directoryName.equals("")) {
					direct.setText(detailInfo.directoryName);
				} else {
					direct.setText(mCon.getResources().getString(
							R.string.no_informaton));
				}
				if (detailInfo.starringName != null
						&& !detailInfo.starringName.equals("")) {
					act.setText(detailInfo.starringName);
				} else {
					// When starringName is empty and src is "2", the raw starring field is shown
					// instead of the placeholder.
					if ("2".equals(detailInfo.src)) {
						act.setText(detailInfo.starring);
					} else {
						act.setText(mCon.getResources().getString(
								R.string.no_informaton));
					}
				}
			} else {
				direct_view.setVisibility(View.INVISIBLE);
				act_view.setVisibility(View.INVISIBLE);
				direct.setVisibility(View.INVISIBLE);
				act.setVisibility(View.INVISIBLE);
			}

			if (detailInfo.areaName != null && !detailInfo.areaName.equals("")) {
				area.setText(detailInfo.areaName);
			} else {
				area.setText(mCon.getResources().getString(
						R.string.no_informaton));
			}

			if (detailInfo.subCategoryName != null
					&& !detailInfo.subCategoryName.equals("")) {
				type.setText(detailInfo.subCategoryName);
			} else {
				type.setText(mCon.getResources().getString(
						R.string.no_informaton));
			}

			if (detailInfo.description != null
					&& !detailInfo.description.equals("")) {
				about.setText(CharUtil.formatString(detailInfo.description, 13));
			} else {
				about.setText("" + mCon.getResources().getString(
						R.string.no_informaton));
			}
			// A negative rating hides the score; otherwise the bar gets half the value, so a
			// rating of 8 fills 4 stars.
			if (detailInfo.rating >= 0) {
				score.setText("  " + detailInfo.rating);
				bar.setRating(detailInfo.rating / 2);
				score.setVisibility(View.VISIBLE);
				bar.setVisibility(View.VISIBLE);
			} else {
				score.setVisibility(View.INVISIBLE);
				bar.setVisibility(View.INVISIBLE);
			}
			// Running time is shown only for category "1" with a duration, written as the value
			// followed by the minute string.
			if (detailInfo.category != null
					&& detailInfo.category.equals("1")) {
				if (detailInfo.duration != null
						&& !detailInfo.duration.equals("")) {
					length.setText(detailInfo.duration
							+ mCon.getResources().getString(R.string.minute));
				} else {
					length.setVisibility(View.INVISIBLE);
					length_view.setVisibility(View.INVISIBLE);
				}
			} else {
				length.setVisibility(View.INVISIBLE);
				length_view.setVisibility(View.INVISIBLE);
			}
			((AQuery) mAQuery.id(R.id.poster)).image(data.poster20, true, true,
					0, 0, new BitmapAjaxCallback() {
						protected void callback(String url, ImageView iv,
								Bitmap bm, AjaxStatus status) {
							Bitmap roundCornerBimap = RoundCornerUtil
									.toRoundCorner(
											RoundCornerUtil.scaleBitmap(bm), 10);
							iv.setImageBitmap(roundCornerBimap);
						}
					});
			// This runs after the earlier branch, so it decides the final visibility of direct and
			// act: only category "5" hides them.
			if ("5".equals(detailInfo.category)) {
				direct.setVisibility(View.INVISIBLE);
				act.setVisibility(View.INVISIBLE);
			} else {
				direct.setVisibility(View.VISIBLE);
				act.setVisibility(View.VISIBLE);
			}
			// Episodes are loaded only for dataType 1: src "1" with cached videos draws at once,
			// and any other case sends a request keyed by aid.
			if (detailInfo.dataType == 1) {
				if (detailInfo.src != null
						&& detailInfo.src.equals("1")) {
					if (videoList != null && videoList.size() > 0) {
						if (detailInfo.category != null
								&& (detailInfo.category
										.equals("2") || detailInfo.category
										.equals("5"))) {
							allEpisode.setVisibility(View.VISIBLE);
						}
						// Filters videoList in place before drawing, so updateEpisode receives the
						// unfiltered argument but reads the filtered field.
						sortTVEclipse(videoList);
						
						updateEpisode(videoList, false);
					} else {
						String url = openApi() + "/cbase/q/website"
								+ "?sk=vrs_a_"
								+ detailInfo.aid
								+ "_letv";
						// This view is passed as the listener, so the reply is handled by
						// onSuccess or onError here.
						HttpRequestFactory.createEpisodeHttpRequest(this, url);
					}
				} else {
					String url = openApi() + "/cbase/q/website" + "?sk=leso_a_"
							+ detailInfo.aid + "_" + detailInfo.subSrc;
					HttpRequestFactory.createEpisodeHttpRequest(this, url);
				}
			}

			// Category "1" hides the episode controls; categories "2" and "5" hide the full list
			// only for src "1" with no videos and no episodes.
			if ("1".equals(detailInfo.category)) {
				expand.setVisibility(View.GONE);
				update.setVisibility(View.GONE);
				episodeLay.setVisibility(View.GONE);// 剧集
				allEpisode.setVisibility(View.GONE);// 剧集列表
			} else if ("2".equals(detailInfo.category)
					|| "5".equals(detailInfo.category)) {
				if (detailInfo.category != null
						&& (detailInfo.category.equals("2") || detailInfo.category
								.equals("5"))) {
					
					if (detailInfo.src != null
						&& detailInfo.src.equals("1")
						&& (videoList == null || videoList.size() < 1)
						&& detailInfo.getEpisodes().size() < 1) {
					allEpisode.setVisibility(View.GONE);
					} else {
						allEpisode.setVisibility(View.VISIBLE);
					}
				
				}
			}
		}
	}

	/**
	 * Works out how many episodes to draw, then lays out either numbered buttons or range tabs. A
	 * non-empty list wins and replaces videoList. Otherwise a server call with no videos builds
	 * them from play URLs, and the count is the video count or else nowEpisodes parsed as an
	 * integer. For example, nowEpisodes "12" with no videos gives 12 buttons. A non-numeric
	 * nowEpisodes throws NumberFormatException.
	 */
	public void updateEpisode(List<VideoDetailInfo.VideoBean> list, boolean isFromServer) {
		if (detailInfo != null) {
			int count = 0;
			if (list != null && list.size() > 0) {
				count = list.size();
				videoList = list;
			} else {
				if (isFromServer && (videoList == null || videoList.size() < 1)) {
					videoList = detailInfo.getListFromVideoPlayUrls();
				}

				if (detailInfo.nowEpisodes != null
						&& !detailInfo.nowEpisodes.equals("")) {
					if (videoList != null && videoList.size() > 0) {
						count = videoList.size();
					} else {
						count = Integer.valueOf(detailInfo.nowEpisodes);
					}
				} else if (videoList != null) {
					count = videoList.size();
				}
			}
			// A server reply that yields nothing hides the full episode list.
			if (isFromServer && count <= 0) {
				allEpisode.setVisibility(View.GONE);
			}
			// Clearing first keeps repeated calls from stacking duplicate buttons.
			episode_1.removeAllViews();
			episode_2.removeAllViews();
			episode_all.removeAllViews();
			if (videoList != null && videoList.size() > 0) {
				int episodeMum = 0;
				if (detailInfo.episodes != null
						&& !detailInfo.episodes.equals("")) {
					// The total is parsed as a float and rounded, so "24.0" becomes 24.
					episodeMum = Math.round(Float.valueOf(detailInfo.episodes));
				}
				LetvLog.d("xiaoming", "episodes count " + "videoList.size()="
						+ videoList.size() + ";" + "episodeMum=" + episodeMum);
				// When more videos exist than the stated total, both sides show the video count:
				// 26 videos against 24 shows 26/26, while 20 against 24 shows 20/24.
				if (videoList.size() > episodeMum) {
					update.setText(mCon.getResources().getString(
							R.string.hasupdated)
							+ videoList.size()
							+ mCon.getResources().getString(R.string.episode)
							+ "/"
							+ videoList.size()
							+ mCon.getResources().getString(R.string.episode));
				} else {
					update.setText(mCon.getResources().getString(
							R.string.hasupdated)
							+ videoList.size()
							+ mCon.getResources().getString(R.string.episode)
							+ "/"
							+ detailInfo.episodes
							+ mCon.getResources().getString(R.string.episode));
				}
			} else if (detailInfo.nowEpisodes != null) {
				update.setText(mCon.getResources().getString(
						R.string.hasupdated)
						+ detailInfo.nowEpisodes
						+ mCon.getResources().getString(R.string.episode)
						+ "/"
						+ detailInfo.episodes
						+ mCon.getResources()
								.getString(R.string.episode));
			}
			// More than 30 episodes are split into tabs of 20, with the last tab taking the
			// remainder. For example, 45 gives page 3 and tabs 1-20, 21-40, 41-45, while 40 gives
			// exactly 1-20 and 21-40.
			if (count > 30) {
				offsetLay.setVisibility(View.VISIBLE);
				int page = count / 20 + (count % 20 == 0 ? 0 : 1);
				for (int i = 0; i < page; i++) {
					int begin;
					int end;
					String text;
					if (i == page - 1) {
						begin = (page - 1) * 20 + 1;
						end = count;
					} else {
						begin = i * 20 + 1;
						end = (i + 1) * 20;
					}
					text = begin + "-" + end;
					View view = LayoutInflater.from(mCon).inflate(
							R.layout.moredetail_episode_item, null);
					final TextView textView = (TextView) view
							.findViewById(R.id.title);
					textView.setText(text);
					textView.setFocusable(true);
					textView.setTag(R.id.episode_start, begin);
					textView.setTag(R.id.episode_end, end);
					// When focus arrives from a number button, the tab sends it back to the
					// current tab without rebuilding. Otherwise this tab becomes current, the
					// marker moves and the rows show its range.
					textView.setOnFocusChangeListener(new OnFocusChangeListener() {

						@Override
						public void onFocusChange(View view, boolean hasFocus) {
							if (hasFocus) {
								if (episode == true) {
									episode = false;
									setEpisodeLocation(currentEpisodes);
									currentEpisodes.requestFocus();
								} else {
									currentEpisodes = (TextView) view;
									setEpisodeLocation(view);
									setEpisode((Integer) view
											.getTag(R.id.episode_start),
											(Integer) view
													.getTag(R.id.episode_end));
								}
							}
						}
					});
					textView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							setEpisodeLocation(v);
							setEpisode((Integer) v.getTag(R.id.episode_start),
									(Integer) v.getTag(R.id.episode_end));
						}
					});
					episode_all.addView(view);
					// The first tab starts as current, so the rows open on episodes 1 to 20.
					if (i == 0) {
						currentEpisodes = textView;
						setEpisode((Integer) textView.getTag(R.id.episode_start), (Integer) textView.getTag(R.id.episode_end));
					}
				}

				// Delayed by 500 ms so the tabs have been laid out and have a window position
				// before the marker moves to the current tab.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						setEpisodeLocation(currentEpisodes);
					}
				}, 500);
			} else {
				offsetLay.setVisibility(View.GONE);
				// With 30 or fewer, buttons 1-10 go to episode_1, 11-20 to episode_2 and 21-30 to
				// episode_all; tag i-1 is the index played and used for focus moves.
				for (int i = 1; i <= count; i++) {
					View view = LayoutInflater.from(mCon).inflate(
							R.layout.moredetail_episode_item_num, null);
					final TextView textView = (TextView) view
							.findViewById(R.id.title);
					textView.setText("" + i);
					textView.setFocusable(true);
					 textView.setTag(i - 1);
					if (i == 1 && mFirstCreate && (detailInfo.category == null
							 || detailInfo.category.equals("2") || detailInfo.category.equals("5"))) {
						 textView.requestFocus();	
						 mFirstCreate = false;
					}
					textView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							executionTask((Integer) v.getTag());		
						}
					});
					// Buttons at the row edges get custom moves: right on 10 or 20 jumps to the
					// next number, left on 11 or 21 to the previous one.
					if (i == 10) {
						setKeyListener(textView, true);
					}
					if (i == 20) {
						setKeyListener(textView, true);
					}
					if (i == 11) {
						setKeyListener(textView, false);
					}
					if (i == 21) {
						setKeyListener(textView, false);
					}
					textView.setVisibility(View.VISIBLE);
					if (i <= 10) {
						episode_1.addView(view);
					} else if (i <= 20) {
						episode_2.addView(view);
					} else {
						episode_all.addView(view);
					}
				}
			}

			// The scroll view takes focus only when episode_all has buttons to scroll through.
			if (episode_all.getChildCount() > 0) {
				scrollView.setFocusable(true);
			} else {
				scrollView.setFocusable(false);
			}
		}
	}

	/**
	 * Moves the marker image under the given view, using the view's window x minus episode_offset.
	 * For example, x 300 and offset 40 puts it at 260. Positions at or below 0, or not less than
	 * offsetLay's width, leave it where it is.
	 */
	public void setEpisodeLocation(View view) {
		int[] location = new int[2];
		view.getLocationInWindow(location);
		ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) locationImg
				.getLayoutParams();
		int tempX = location[0] - episode_offset;
		if (tempX > 0 && tempX < offsetLay.getWidth()) {
			locationImg.setX(location[0] - episode_offset);
		}
	}
	
	/**
	 * Redraws both number rows for the inclusive range. For example, 21 to 40 gives num 20, labels
	 * 21..40, tags 20..39, the first ten in episode_1 and the rest in episode_2.
	 */
	public void setEpisode(int begin, int end) {
		episode_1.removeAllViews();
		episode_2.removeAllViews();
		int num = end - begin + 1;
		for (int i = 0; i < num; i++) {
			View view = LayoutInflater.from(mCon).inflate(
					R.layout.moredetail_episode_item_num, null);
			final TextView textView = (TextView) view.findViewById(R.id.title);
			textView.setText("" + (begin + i));
			textView.setFocusable(true);
			textView.setTag(begin + i - 1);
			if (begin + i == 1 && mFirstCreate && (detailInfo.category == null
					 || detailInfo.category.equals("2") || detailInfo.category.equals("5"))) {
				 textView.requestFocus();	
				 mFirstCreate = false;
			}
			textView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					executionTask((Integer) v.getTag());
				}
			});
			// The first button eats D-pad left and the last eats right, so focus cannot leave the
			// range sideways.
			if (i == 0) {
				textView.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
								return true;
							}
						}
						return false;
					}
				});
			} else if (i == num - 1) {
				textView.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (event.getAction() == KeyEvent.ACTION_DOWN) {
							if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
								return true;
							}
						}
						return false;
					}
				});
			}

			// A view holds a single key listener, so these calls replace any edge blocker set
			// above on the tenth or eleventh button.
			if (i == 9) {
				setKeyListener(textView, true);
			}
			if (i == 10) {
				setKeyListener(textView, false);
			}
			if (i < 10) {
				episode_1.addView(view);
			} else {
				episode_2.addView(view);
			}
			// Marks that focus is inside the number rows, which the tab focus listener reads.
			textView.setOnFocusChangeListener(new OnFocusChangeListener() {

				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					if (hasFocus) {
						episode = true;
					}
				}
			});
		}
	}
	/**
	 * On key down, right (or left when isRight is false) moves focus to the view in episodeLay
	 * tagged one higher (or lower). It consumes the key only when that view exists; otherwise
	 * normal focus search runs. Example: on tag 9 (episode 10), right focuses tag 10, episode 11.
	 */
	public void setKeyListener(View view, final boolean isRight) {
		view.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (isRight) {
						if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
							View temp = episodeLay.findViewWithTag(((Integer) v
									.getTag()) + 1);
							if (temp != null) {
								temp.requestFocus();
								return true;
							}
						}
					} else {
						if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
							View temp = episodeLay.findViewWithTag(((Integer) v
									.getTag()) - 1);
							if (temp != null) {
								temp.requestFocus();
								return true;
							}
						}
					}
				}
				return false;
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

	}

	/**
	 * Flag 22 carries a page of details and flag 23 an episode list per site. Other flags are
	 * ignored.
	 */
	@Override
	public void onSuccess(int flag, String requestUrl, Object object) {
		switch (flag) {
		case 22:
			try {
				VideoDetailInfo vdi = (VideoDetailInfo) object;
				if (vdi != null) {
					// Pages are appended, so videoList grows across repeated detail requests.
					if (vdi.videoList != null) {
						if (videoList == null) {
							videoList = new ArrayList<VideoDetailInfo.VideoBean>();
						}
						videoList.addAll(vdi.videoList);
					}

					int episodeMum = 0;
					if (vdi.episodes != null && !vdi.episodes.equals("")) {
						episodeMum = Math.round(Float
								.valueOf(vdi.episodes));
					}
					// For src "1", while the stated total exceeds mPs times mPn, the page number
					// goes up and the details are fetched again. updateUI runs only once no page
					// remains.
					if (vdi.src != null && vdi.src.equals("1")
							&& episodeMum > 0 && episodeMum > mPs * mPn) {
						// 如果 获得的集数，小于服务器返回的真实的集数，则接着请求视频详情信息
						mPn++;
						getDetail(data);
					} else {
						updateUI(vdi);
					}

				}
			} catch (ClassCastException e) {
				e.printStackTrace();
			}
			break;

		case 23:
			try {
				if (detailInfo.category != null
						&& (detailInfo.category.equals("2") || detailInfo.category
								.equals("5"))) {
					allEpisode.setVisibility(View.VISIBLE);
				}
				// Each entry stands for one site's episode list.
				episodeList = (ArrayList<VideoDetailInfo>) object;

				if (detailInfo.src != null
						&& detailInfo.src.equals("1")) {
					// src "1" takes the first site's videos; other sources take the first entry
					// whose site equals subSrc.
					if (episodeList != null && episodeList.size() > 0) {
						videoList = episodeList.get(0).videoList;
					}
					sortTVEclipse(videoList);
				} else {
					String orgin = detailInfo.subSrc;

					if (episodeList != null) {
						for (int i = 0; i < episodeList.size(); i++) {
							if (orgin.equals(episodeList.get(i).site)) {
								videoList = episodeList.get(i).videoList;
								sortTVEclipse(videoList);
								break;
							}

						}
					}
				}
			} catch (ClassCastException e) {
				e.printStackTrace();
			} finally {
				// In finally, so the episode rows are redrawn even after a failed cast.
				updateEpisode(null, true);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Keeps only videos of type "180001", and only for src "1" with at least two videos. The
	 * result is written to videoList rather than returned, so with one video or another src,
	 * videoList is left as it was.
	 */
	public void sortTVEclipse(List<VideoDetailInfo.VideoBean> tempList) {
		if (tempList != null && tempList.size() > 1
				&& detailInfo.src != null
				&& detailInfo.src.equals("1")) {
			ArrayList<VideoDetailInfo.VideoBean> list = new ArrayList<VideoDetailInfo.VideoBean>();
			int size = tempList.size();
			for (int i = 0; i < size; i++) {
				VideoDetailInfo.VideoBean vb = tempList.get(i);
				if (vb.videoType != null && vb.videoType.equals("180001")) {
					list.add(tempList.get(i));
				}
			}
			videoList = list;
		}
	
	}


	@Override
	public void onError(int flag, int error) {	
		// Only the progress text changes; the progress layout keeps its visibility, so clicks on
		// the middle area stay blocked if details never loaded.
		progressTxt.setText(getResources().getString(R.string.load_video_error));
	}

	/**
	 * Plays from the first source that has something: the videoList entry at this index, then
	 * data.url, then detailInfo.url, then the episode list, then the first of vids. URLs that
	 * parseUrl accepts go to an FLVCDTask on the shared thread pool; the rest open in the web
	 * player. The index must be within videoList, and an entry with an empty URL does nothing.
	 */
	private void openVideoNow(int episode) {
		if (null != videoList && videoList.size() > 0) {
			if (!TextUtils.isEmpty(videoList.get(episode).url)) {
				boolean isLegal = SearchManager.getInstance().parseUrl(videoList.get(episode).url);// 判断是否是合法的url
				if (isLegal) {
					new FLVCDTask(episode, videoList, format, this)
							.executeOnExecutor(mThreadPool, new Void[] { null });
				} else {
					openWebPlayer(videoList.get(episode).url);
				}
			}
		} else if (null != data && !TextUtils.isEmpty(data.url)) {
			boolean isLegal = SearchManager.getInstance().parseUrl(data.url);// 判断是否是合法的url
			if (isLegal) {
				new FLVCDTask(data.url, format, this).executeOnExecutor(
						mThreadPool, new Void[] { null });
			} else {
				openWebPlayer(data.url);
			}
		} else if (null != detailInfo && !TextUtils.isEmpty(detailInfo.url)) {
			boolean isLegal = SearchManager.getInstance().parseUrl(
					detailInfo.url);// 判断是否是合法的url
			if (isLegal) {
				new FLVCDTask(detailInfo.url, format, this).executeOnExecutor(
						mThreadPool, new Void[]{null});
			} else {
				openWebPlayer(detailInfo.url);
			}
		} else if (detailInfo.getEpisodes().size() > 0) {
			// Builds a play-page address from the chosen episode's name.
			VideoDetailInfo.EpisodeBean eb = (VideoDetailInfo.EpisodeBean) detailInfo.getEpisodes().get(episode);
			LetvLog.d(TAG, "------detailInfo.getEpisodes().size()="+detailInfo.getEpisodes().size()+";index="+episode+";name="+eb.name);
			String url = "http://www.letv.com/ptv/vplay/" + eb.name + ".html";
			boolean isLegal = SearchManager.getInstance().parseUrl(url);// 判断是否是合法的url
			if (isLegal) {
				new FLVCDTask(url, episode, detailInfo.getEpisodes(),
						format, this).executeOnExecutor(mThreadPool,
						new Void[]{null});
			} else {
				openWebPlayer(url);
			}
		} else if (detailInfo.vids != null && detailInfo.vids.length() > 2) {
			String[] vidArray = detailInfo.vids.split(",");
			if (vidArray != null && vidArray.length > 0
					&& detailInfo.src.equals("1")) {
				String url = "http://www.letv.com/ptv/vplay/" + vidArray[0] + ".html";
				boolean isLegal = SearchManager.getInstance().parseUrl(url);// 判断是否是合法的url
				if (isLegal) {
					new FLVCDTask(url, format, this).executeOnExecutor(mThreadPool,
							new Void[]{null});
				} else {
					openWebPlayer(url);
				}
			}
		} else {
			QSPToast.makeText(getContext(), R.string.no_supporturl, Toast.LENGTH_LONG).show();
		}

	}
	
	/**
	 * Throttles clicks to one every two seconds. For example, a click at 0 s plays, a click at 1.5
	 * s shows the too-quick toast, and later clicks before 2 s stay silent because clickFlage is
	 * cleared.
	 */
	public void executionTask(int episode){
		// 一次点击事件屏蔽所有其他点击事件
		if (System.currentTimeMillis() - onClickTime > 2 * 1000) {
			if (NetworkCheckUtil.checkNetWork(mCon)) {// 每次点击都检测下网络
				// 开始播放视频
				openVideoNow(episode);
			} else {
				QSPToast.makeText(this.getContext(),
						R.string.error_network_toast, Toast.LENGTH_LONG).show();
			}
			// The timestamp is updated even when the network check fails, so a retry also waits
			// two seconds.
			onClickTime = System.currentTimeMillis();
			clickFlage = true;
			
		} else if (clickFlage) {
			QSPToast.makeText(getContext(), R.string.click_too_quick,
					Toast.LENGTH_LONG).show();
			clickFlage = false;
		}
	}

}
