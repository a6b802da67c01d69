/*
 * Overlay of program watermarks: four corner logo views plus a status icon and its text, all
 * filled from the current program that ChannelManager returns. updateWater is the entry point; it
 * redraws only when the program has changed, and then restarts the WaterMarkUpdateTimer for that
 * program. A redraw hides every mark, then sets each corner and the status mark, whose data
 * translateFormat and waterMarkInfo wrap into WaterMarkInfo lists. releaseView stops the timer and
 * drops all child views.
 */
package com.renmetor.livetv.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.renmetor.filemanager.R;
import com.renmetor.superlauncher.model.ProgramList;
import com.renmetor.superlauncher.model.WaterMarkInfo;
import com.renmetor.superlauncher.util.WaterMarkUpdateTimer;

import java.util.ArrayList;
import java.util.List;

/**
 * layer showing the program watermarks
 */
public class ProgramWaterView extends FrameLayout {
    public static String TAG = "ProgramWaterView";

    /**
     * Corner logo views, one for each corner value of Location.
     */
    private WaterMarkView ivWaterLogoLT;

    private WaterMarkView ivWaterLogoRT;

    private WaterMarkView ivWaterLogoRB;

    private WaterMarkView ivWaterLogoLB;

    /**
     * Status mark shown for live or playback programs; the constructor flags it as right-top.
     */
    private WaterMarkView ivStatusIcon;

    private warterMarkdescTV tvStatusTip;

    /**
     * The four corner positions plus the two status kinds, LIVEING and RECORDER, which decide
     * which watermark data gets wrapped.
     */
    enum Location {
        LEFT_TOP, RIGHT_TOP, RIGHT_BOTTOM, LEFT_BOTTOM, LIVEING, RECORDER
    }

    /**
     * Started again by updateWater for each new program; released and set to null by releaseView.
     */
    private WaterMarkUpdateTimer timer;

    /**
     * Last program drawn; updateWater compares against it to skip redundant redraws.
     */
    private ProgramList.ProgramInfo currentProgram;

    public ProgramWaterView(Context context) {
        this(context, null);
    }

    public ProgramWaterView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgramWaterView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        View.inflate(context, R.layout.tvprogram_watermark_layout, this);
        ivWaterLogoLT = (WaterMarkView)findViewById(R.id.ivWaterLogoLT);
        ivWaterLogoRT = (WaterMarkView)findViewById(R.id.ivWaterLogoRT);
        ivWaterLogoRB = (WaterMarkView)findViewById(R.id.ivWaterLogoRB);
        ivWaterLogoLB = (WaterMarkView)findViewById(R.id.ivWaterLogoLB);
        ivStatusIcon = (WaterMarkView)findViewById(R.id.ivStatusIcon);
        ivStatusIcon.setisRightTop(true);
        tvStatusTip = (warterMarkdescTV)findViewById(R.id.tvStatusTip);
        // The timer is created before updateWater runs, because updateWater starts it when a
        // program is found.
        timer = new WaterMarkUpdateTimer(context,
                ChannelManager.getInstance(getContext()), this);
        updateWater();
    }

    public void updateWater() {
        ProgramList.ProgramInfo program = ChannelManager.getInstance(getContext()).getCurrentProgramFromAll();
        // A redraw happens when no program is stored yet, or when the play time or title differs;
        // for example, the same title at a new playTimeMillis still counts as new. A null program
        // leaves the current marks as they are.
        if (program != null
                && (currentProgram == null
                        || currentProgram.playTimeMillis != program.playTimeMillis
                || !TextUtils.equals(currentProgram.title, program.title))) {
            currentProgram = program;
            showCurrentWater();
            timer.startUpdateTimer(currentProgram);
        }
    }

    // 显示watermark
    private void showCurrentWater() {
        // Every mark is hidden first so that marks from the previous program do not stay up.
        hideProgramWaterView();
        setLogoLocation(ivWaterLogoLT, Location.LEFT_TOP);
        setLogoLocation(ivWaterLogoRT, Location.RIGHT_TOP);
        setLogoLocation(ivWaterLogoRB, Location.RIGHT_BOTTOM);
        setLogoLocation(ivWaterLogoLB, Location.LEFT_BOTTOM);
        setStatusLocation();

    }

    // 隐藏watermark
    public void hideProgramWaterView() {
        ivWaterLogoLT.hide();
        ivWaterLogoRT.hide();
        ivWaterLogoRB.hide();
        ivWaterLogoLB.hide();
        ivStatusIcon.hide();
        tvStatusTip.hide();
    }

    private void setLogoLocation(WaterMarkView watermarkview, Location location) {
        // isEffect returns false for every location, so with the shown code each corner view is
        // set INVISIBLE and the setPlayList branches below are not taken.
        if (!isEffect(location)) {
            watermarkview.setVisibility(INVISIBLE);
        } else {
            List<WaterMarkInfo> wmdlist = translateFormat(location);
            switch (location) {
                case LEFT_TOP:
                    watermarkview.setPlayList(wmdlist);
                    watermarkview.start();
                    break;
                case RIGHT_TOP:
                    watermarkview.setPlayList(wmdlist);
                    watermarkview.start();
                    break;
                case RIGHT_BOTTOM:
                    watermarkview.setPlayList(wmdlist);
                    watermarkview.start();
                    break;
                case LEFT_BOTTOM:
                    watermarkview.setPlayList(wmdlist);
                    watermarkview.start();
                    break;
                default:
                    break;
            }

        }

    }

    private void setStatusLocation() {
        // A programType of "1" with a non-empty live image url shows the live status, and "0" with
        // a non-empty playback url shows the playback status; any other combination, or missing
        // watermark data, hides both status views.
        if (currentProgram == null
                || currentProgram.waterMark == null) {
            ivStatusIcon.hide();
            tvStatusTip.hide();
        } else if ("1".equals(currentProgram.programType)
                && currentProgram.waterMark.live != null
                && !TextUtils.isEmpty(currentProgram.waterMark.live.tv)) {
            // translateFormat dereferences the live or playback block, so it is called only after
            // the null checks above.
            ivStatusIcon.setPlayList(translateFormat(Location.LIVEING));
            ivStatusIcon.start();
            tvStatusTip.setPercent(currentProgram.waterMark.live.percentage);
            tvStatusTip.startShow();
        } else if ("0".equals(currentProgram.programType)
                && currentProgram.waterMark.playback != null
                && !TextUtils.isEmpty(currentProgram.waterMark.playback.tv)) {
            ivStatusIcon.setPlayList(translateFormat(Location.RECORDER));
            ivStatusIcon.start();
            tvStatusTip.setPercent(currentProgram.waterMark.playback.percentage);
            tvStatusTip.startShow();
        } else {
            ivStatusIcon.hide();
            tvStatusTip.hide();
        }
    }

    /**
     * A null program returns false at once; every case in the switch also returns false.
     */
    private boolean isEffect(Location logoloc) {
        if (null == currentProgram) return false;
        switch (logoloc) {
            case LEFT_TOP:
                return false;
            case RIGHT_TOP:
                return false;
            case RIGHT_BOTTOM:
                return false;
            case LEFT_BOTTOM:
                return false;
            case LIVEING:
                return false;
            case RECORDER:
                return false;
        }

        return false;
    }

    /**
     * 包装备数据
     * 
     * @param location
     * @return list of WaterMarkInfo, or null for the logo locations
     */
    private List<WaterMarkInfo> translateFormat(Location location) {

        // Only LIVEING and RECORDER produce a one-element list, and every other location returns
        // null; for those two, currentProgram.waterMark and the chosen block must be non-null.
        List<WaterMarkInfo> list = new ArrayList<WaterMarkInfo>();
        WaterMarkInfo ddbean;
        switch (location) {
            case LIVEING:
                ddbean = waterMarkInfo(currentProgram.waterMark.live.percentage,
                        currentProgram.waterMark.live.displayDuration,
                        currentProgram.waterMark.live.hiddenDuration,
                        currentProgram.waterMark.live.tv);
                list.add(ddbean);
                break;
            case RECORDER:
                ddbean = waterMarkInfo(currentProgram.waterMark.playback.percentage,
                        currentProgram.waterMark.playback.displayDuration,
                        currentProgram.waterMark.playback.hiddenDuration,
                        currentProgram.waterMark.playback.tv);
                list.add(ddbean);
                break;
            default:
                list = null;
        }

        return list;

    }

    /**
     * The second argument goes to disPlayDuration and the third to hiddenDuration; translateFormat
     * passes displayDuration and then hiddenDuration, so each value lands in its like-named field.
     */
    private WaterMarkInfo waterMarkInfo(String rate, String hiddenTime,
            String showTime, String iurl) {
        WaterMarkInfo m = new WaterMarkInfo();
        m.percentage = rate;
        m.disPlayDuration = hiddenTime;
        m.hiddenDuration = showTime;
        m.imageUrl = iurl;
        return m;

    }

    // 外部调用释放view所在activity的资源
    public void releaseView() {
        // The timer is set to null so that a repeated call skips the release.
        if (timer != null) {
            timer.releaseTimer();
            timer = null;
        }
        // Drops all child views; call this when the hosting activity frees its resources.
        this.removeAllViews();
    }
}
