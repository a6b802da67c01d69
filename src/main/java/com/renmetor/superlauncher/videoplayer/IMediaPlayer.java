package com.renmetor.superlauncher.videoplayer;

/**
 * Callback contracts for a media player. VideoPlayer registers one instance of each on its player
 * and forwards the events to its own VideoPlayerListener.
 */
public interface IMediaPlayer {
    /**
     * percent runs from 0 to 100 and is passed unchanged to VideoPlayerListener.onBuffering.
     */
    public interface OnBufferingUpdateListener {
        /**
         * Called to update status in buffering a media stream.
         *
         * @param mp
         *            the MediaPlayer the update pertains to
         * @param percent
         *            the percentage (0-100) of the content that has been
         *            buffered or played thus far
         */
        void onBufferingUpdate(IMediaPlayer mp, int percent);
    }

    public interface OnCompletionListener {
        /**
         * Called when the end of a media source has been reached during
         * playback.
         *
         * @param mp
         *            the MediaPlayer that reached the end of the file
         */
        void onCompletion(IMediaPlayer mp);
    }

    public interface OnPreparedListener {
        /**
         * Called when the media file is ready for playback.
         *
         * @param mp
         *            the MediaPlayer that is ready for playback
         */
        void onPrepared(IMediaPlayer mp);
    }

    public interface OnSeekCompleteListener {
        /**
         * Called to indicate the completion of a seek operation.
         *
         * @param mp
         *            the MediaPlayer that issued the seek operation
         */
        void onSeekComplete(IMediaPlayer mp);
    }

    public interface OnVideoSizeChangedListener {
        /**
         * Called to indicate the video size.
         *
         * @param mp
         *            the MediaPlayer associated with this callback
         * @param width
         *            the width of the video
         * @param height
         *            the height of the video
         */
        void onVideoSizeChanged(IMediaPlayer mp, int width, int height);
    }

    /**
     * Returning true marks the error as handled. VideoPlayer's implementation sets its isError
     * flag and always returns true.
     */
    public interface OnFlagErrorListener {
        /**
         * Called to indicate an error.
         *
         * @param mp      the MediaPlayer the error pertains to
         * @param what    the type of error that has occurred
         * @param extra an extra code, specific to the error
         *
         * @return True if the method handled the error, false if it didn't.
         */
        boolean onFlagError(IMediaPlayer mp, int what, int extra);
    }

    /**
     * VideoPlayer forwards only the buffering start and end codes from this callback and returns
     * true for every code.
     */
    public interface OnInfoListener {
        /**
         * Called to indicate an info or a warning.
         *
         * @param mp      the MediaPlayer the info pertains to.
         * @param what    the type of info or warning.
         * @param extra an extra code, specific to the info.
         * @return True if the method handled the info, false if it didn't.
         */
        boolean onInfo(IMediaPlayer mp, int what, int extra);
    }


}
