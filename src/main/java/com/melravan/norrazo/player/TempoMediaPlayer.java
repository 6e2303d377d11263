/*
 * Plays one MP3 at a time on a dedicated looper thread, starting from an offset and at a tempo
 * fixed at construction. playFrom stops any current playback, waits for the volatile state to
 * return to idle, and posts a play request. The decode thread then reads the file's format, opens
 * an AudioTrack, a NativeMP3Decoder seeked by an estimated byte offset, and a Sonic instance, and
 * streams chunks. pause, resume and requestStop only change the shared state, which the decode
 * loop polls between chunks. Completion reaches the ProgressListener through a Handler on the
 * constructing thread's looper.
 */
package com.melravan.norrazo.player;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.conowen.libmad.NativeMP3Decoder;
import com.melravan.norrazo.utils.ThreadUtils;
import com.melravan.norrazo.utils.Logger;

import com.melravan.norrazo.diagnostics.AnalyticsHelper;

import java.io.File;

import org.vinuxproject.sonic.Sonic;

/**
 * Plays an MP3 at a clamped tempo on its own looper thread, decoding with NativeMP3Decoder and
 * stretching through Sonic. Each instance keeps its own volatile play state.
 */
public class TempoMediaPlayer {
    private static final String TAG = "KKMediaPlayer";
    /**
     * Created in the constructor on the caller's thread, so that thread needs a Looper, and
     * completion callbacks run on it.
     */
    private final CallbackHandler callbackHandler;
    private final DecodeThread decodeThread;
    private final float playbackRate;
    private static final int STATE_IDLE = 0;
    private static final int STATE_STARTING = 1;
    private static final int STATE_PLAYING = 2;
    /**
     * Set by pause; the decode loop sleeps in 25 ms steps while this state holds.
     */
    private static final int STATE_PAUSE_REQUESTED = 3;
    /**
     * Set by requestStop; the decode loop exits on it, and the decode thread sets STATE_IDLE after
     * releasing its resources.
     */
    private static final int STATE_STOP_REQUESTED = 4;
    /**
     * Written by the caller thread and by the decode thread. It is volatile so each thread sees
     * the other's changes, and it belongs to one player only.
     */
    private volatile int state = STATE_IDLE;
    /**
     * Static, so every player instance shares and increments it; decodeAndPlay copies its current
     * value, not the one posted with the request.
     */
    static int requestCounter = 0;//每次请求使用的id
    private String filePath;
    /**
     * Set by the decode thread once its MessageHandler exists; the constructor spins on it.
     */
    private boolean threadReady;
    private ProgressListener progressListener;

    public TempoMediaPlayer(float playbackRate) {
        // Clamps the rate to [0.7, 1.3]: 1.5 becomes 1.3, 0.5 becomes 0.7, and values in range are
        // kept.
        if (playbackRate < 0.7) {
            playbackRate = 0.7f;
        }
        if (playbackRate > 1.3) {
            playbackRate = 1.3f;
        }
        this.playbackRate = playbackRate;
        callbackHandler = new CallbackHandler();
        decodeThread = new DecodeThread();
        decodeThread.start();
        // Waiting here makes sure messageHandler is non-null before playFrom can call enqueue.
        while (!threadReady) {
            ThreadUtils.sleep(0);
        }
    }

    public void setFilePath(String filePath) {
        // An empty or null path is logged and ignored, so any previously set path stays in use.
        if (TextUtils.isEmpty(filePath)) {
            Logger.error("file path is null ; MediaPlayer.doSetPath()");
            return;
        } else {
            this.filePath = filePath;
        }
    }

    public void resume() {
        // Only a pending pause is undone; in every other state, including playing or stopping,
        // nothing changes.
        if (state == STATE_PAUSE_REQUESTED) {
            state = STATE_PLAYING;
        } else if (state == STATE_IDLE) {
            return;
        }
    }

    public void playFrom(int startPositionMsec) {
        requestCounter++;
        // Stopping first and polling every 1 ms until the state is idle blocks the caller until
        // the previous session has released its AudioTrack and decoder.
        requestStop();
        while (state != STATE_IDLE) {
            ThreadUtils.sleep(1);
        }
        // STARTING is set on the caller thread before the request is queued, so isActive() is
        // already true while setup runs.
        state = STATE_STARTING;
        decodeThread.enqueue(filePath, startPositionMsec, playbackRate, requestCounter);
    }

    public synchronized void requestStop() {
        // An idle player stays idle, so a stop with nothing playing does nothing. Being
        // synchronized with pause and the decode thread's start-up check makes each check-and-set
        // atomic.
        if (state != STATE_IDLE) {
            state = STATE_STOP_REQUESTED;
        }
    }

    public boolean isActive() {
        // A paused or stopping player does not count as active.
        return state == STATE_PLAYING || state == STATE_STARTING;
    }

    public boolean isIdle() {
        return state == STATE_IDLE;
    }

    public boolean isStopRequested() {
        return state == STATE_STOP_REQUESTED;
    }

    public void stop() {
        requestStop();
    }

    public int getDuration() {
        // Estimated from file size and bitrate by the decode thread; it is 0 until a play request
        // has read the file, and when the bitrate is 0.
        return decodeThread.durationMs;
    }

    public int getPosition() {
        // Updated while decoding, and reset to 0 when a session ends or setup fails.
        return decodeThread.position;
    }

    /**
     * Has no effect while idle.
     */
    public synchronized void pause() {
        if (state != STATE_IDLE) {
            state = STATE_PAUSE_REQUESTED;
        }
    }

    /**
     * halt MediaPlay: stops playback and ends the decode thread, after which the player cannot play.
     */
    public void halt() {
        requestStop();
        // Looper.quit drops queued play requests. A session already running continues until it
        // sees the stop, then the thread's loop returns, and later enqueue calls have no effect.
        decodeThread.messageHandler.getLooper().quit();
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public static interface ProgressListener {
        void onProgress(int durationMsec);
    }

    @SuppressLint("HandlerLeak")
    private class CallbackHandler extends Handler {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10:
                    if (progressListener != null) {
                        // Passes the estimated total duration, not the current position.
                        progressListener.onProgress(getDuration());
                    }
                    break;
            }
        }
    }

    private class DecodeThread extends Thread {
        private static final int MSG_PLAY = 0x01;
        /**
         * Bound to this thread's Looper in run(); enqueue posts through it from other threads.
         */
        private MessageHandler messageHandler;
        private NativeMP3Decoder mp3Decoder;
        private AudioTrack audioTrack;
        private Sonic sonic;
        private int requestId;
        private int position;
        private int sampleRate;
        private int channelCount;
        private long bitrate;
        /**
         * Minimum AudioTrack buffer size in bytes, also used as the length of both chunk arrays in
         * decodeAndPlay.
         */
        private int bufferSize;
        /**
         * Last value returned by mp3Decoder.getTime(), used to advance position; reset to 0 after
         * each session.
         */
        private int lastDecodedTime;
        private int durationMs;

        /**
         * @param filePath       file path
         * @param position       decoder position
         * @param playbackRate   playing rate
         * @param requestCounter request id
         */
        public void enqueue(String filePath, int position, float playbackRate, int requestCounter) {
            // Packed into an Object[] in a fixed order that MessageHandler unpacks by index.
            Object[] objs = new Object[]{filePath, position, playbackRate, requestCounter};
            Message msg = new Message();
            msg.what = MSG_PLAY;
            msg.obj = objs;
            messageHandler.sendMessage(msg);
        }

        public void run() {
            super.run();

            // Looper.prepare must come before creating MessageHandler, so the handler binds to
            // this thread.
            Looper.prepare();
            messageHandler = new MessageHandler();
            // Set only after messageHandler exists, which releases the constructor's wait.
            threadReady = true;
            Looper.loop();
        }

        /**
         * @param filePath music file path
         * @param position unit is ms
         */
        private void decodeAndPlay(String filePath, int position, float playbackRate) {
            this.position = position;
            // Reads the static counter at run time, so a newer playFrom may already have
            // incremented it.
            this.requestId = requestCounter;

            // Setup runs in a fixed order: format info, AudioTrack, decoder, duration, Sonic.
            // Later steps use the sampleRate, channelCount and bitrate from the first step, and
            // any failure resets to idle and returns without playing.
            if (!readFileInfo(filePath)) {
                reset();
                return;
            }


            if (!initAudioTrack()) {
                reset();
                return;
            }

            /** init mp3decoder **/
            if (!openDecoder(filePath, position)) {
                reset();
                return;
            }

            if (!loadDuration(filePath)) {
                reset();
                return;
            }

            if (!initSonic(playbackRate)) {
                reset();
                return;
            }

            // Decode and play the music file
            synchronized (TempoMediaPlayer.this) {
                // Holding the player lock here keeps a stop requested during setup from being
                // overwritten by PLAYING.
                if (state != STATE_STOP_REQUESTED) {
                    state = STATE_PLAYING;
                }
            }
            short[] audioBuf = new short[bufferSize];
            byte[] pe = new byte[bufferSize];
            // Starts at -1, so a loop that ends before any chunk is decoded does not count as
            // completion.
            int audioSize = -1;
            while (true) {
                if (state == STATE_PLAYING) {
                    // Pausing leaves audioSize unchanged, so after a positive chunk the loop keeps
                    // sleeping until resume or stop.
                    audioSize = decodeChunk(position, audioBuf, pe);
                } else if (state == STATE_PAUSE_REQUESTED) {
                    ThreadUtils.sleep(25);
                } else {
                    // stop requested or idle; any other state is unexpected
                    if (state != STATE_STOP_REQUESTED && state != STATE_IDLE) {
                        Logger.logUnexpected(state);
                    }
                    break;
                }
                // A chunk of size 0 ends playback as complete; a negative size ends it without
                // completion.
                if (audioSize <= 0) break;
            }

            //play completed
            if (audioSize == 0) {
                notifyCompletion();
            }

            /** release decoder and audiotrack **/
            audioTrack.flush();
            audioTrack.release();
            sonic.a();
            mp3Decoder.closeAduioFile();
            lastDecodedTime = 0;
            this.position = 0;
            // Idle is set last, after all releases, so playFrom's wait cannot start a new session
            // while resources are still held.
            state = STATE_IDLE;
        }

        private void reset() {
            // Used after a failed setup step; returning to idle unblocks a waiting playFrom.
            state = STATE_IDLE;
            position = 0;
            requestId = 0;
        }

        protected void notifyCompletion() {
            Message msg = new Message();
            // Code 10 is the only message CallbackHandler acts on.
            msg.what = 10;
            callbackHandler.sendMessage(msg);
        }

        private int decodeChunk(int position, short[] audioBuf, byte[] pe) {
            int size, playState;

            // If the AudioTrack reports paused, 0 is returned, and the loop treats that like end
            // of data and reports completion.
            playState = audioTrack.getPlayState();
            if (playState == AudioTrack.PLAYSTATE_PAUSED) {
                size = 0;
            } else {
                // Read music file to audioBuf & pe, and calculate position
                size = mp3Decoder.getAudioBuf(audioBuf, bufferSize);
                int time = mp3Decoder.getTime();
                // position becomes the start offset plus the previous getTime() value. Example:
                // start 30000, previous 2000 and now 3000 set position to 32000 and
                // lastDecodedTime to 3000.
                if (lastDecodedTime < time) {
                    this.position = lastDecodedTime + position;
                    lastDecodedTime = time;
                }
                sonic.a(audioBuf, size);
                // sonic.b() is called once the decoder returns no samples.
                if (size == 0)
                    sonic.b();

                int availableBytes = sonic.i();
                if (availableBytes > 0) {
                    int bytesWritten = 0;
                    // Example: with a 4096-byte array and 5000 available, a 10000-byte array is
                    // used instead; the new array exists only within this call.
                    if (pe.length < availableBytes) {
                        // Increase PE size.
                        pe = new byte[availableBytes * 2];
                    }
                    // The value sonic.b returns limits how many bytes are written to the
                    // AudioTrack.
                    bytesWritten = this.sonic.b(pe, pe.length);
                    // Write music file to AudioTrack
                    audioTrack.write(pe, 0, bytesWritten);
                }
            }
            return size;
        }

        private boolean readFileInfo(String filePath) {
            boolean success = false;
            try {
                /** read file info(bitrate  samplerate channelCount) **/
                NativeMP3Decoder mp3DecoderHelp = new NativeMP3Decoder(); //临时使用,读完文件信息后就close
                // A separate decoder opened at offset 0 only reads sample rate, channels and
                // bitrate, and is closed right after.
                mp3DecoderHelp.init(filePath, 0);
                sampleRate = mp3DecoderHelp.getAudioSamplerate();
                channelCount = mp3DecoderHelp.getChannels();
                bitrate = mp3DecoderHelp.getAduioBitrate();
                mp3DecoderHelp.closeAduioFile();
                success = true;
            } catch (Exception e) {
                // stack[0] is the frame of this method, so the report names this file and the line
                // where the Throwable is created.
                StackTraceElement[] stack = new Throwable().getStackTrace();
                String className = stack[0].getFileName() + ":" + stack[0].getLineNumber();
                String cause = e.toString();
                AnalyticsHelper.trackErrorReport(className, cause, "error_report_other", "error_report_other_play");
            } catch (Error e) {
                StackTraceElement[] stack = new Throwable().getStackTrace();
                String className = stack[0].getFileName() + ":" + stack[0].getLineNumber();
                String cause = e.toString();
                AnalyticsHelper.trackErrorReport(className, cause, "error_report_other", "error_report_other_play");
            }
            return success;
        }

        private boolean initAudioTrack() {
            boolean success = false;
            try {
                /** init audiotrack **/
                int outChannel = toOutChannelMask(channelCount);
                // The track gets four times this minimum as its buffer, and the minimum itself
                // sizes the chunk arrays.
                bufferSize = AudioTrack.getMinBufferSize(sampleRate, outChannel, AudioFormat.ENCODING_PCM_16BIT);
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, outChannel, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 4, AudioTrack.MODE_STREAM);
                // play() is called before any data is written; in stream mode, output begins as
                // writes arrive.
                audioTrack.play();
                success = true;
            } catch (Exception e) {
                StackTraceElement[] stack = new Throwable().getStackTrace();
                String className = stack[0].getFileName() + ":" + stack[0].getLineNumber();
                String cause = e.toString();
                AnalyticsHelper.trackErrorReport(className, cause, "error_report_other", "error_report_other_play");
            } catch (Error e) {
                StackTraceElement[] stack = new Throwable().getStackTrace();
                String className = stack[0].getFileName() + ":" + stack[0].getLineNumber();
                String cause = e.toString();
                AnalyticsHelper.trackErrorReport(className, cause, "error_report_other", "error_report_other_play");
            }
            return success;
        }

        private boolean openDecoder(String filePath, int position) {
            boolean success = false;
            try {
                // Seeks by estimated byte offset: 30000 ms at bitrate 128000 gives 30000 * 128000
                // / 1000 / 8 = 480000 bytes.
                int byteOffset = timeToBytes(bitrate, position);
                mp3Decoder = new NativeMP3Decoder();
                mp3Decoder.init(filePath, byteOffset);
                success = true;
            } catch (Exception e) {
                StackTraceElement[] stack = new Throwable().getStackTrace();
                String className = stack[0].getFileName() + ":" + stack[0].getLineNumber();
                String cause = e.toString();
                AnalyticsHelper.trackErrorReport(className, cause, "error_report_other", "error_report_other_play");
            } catch (Error e) {
                StackTraceElement[] stack = new Throwable().getStackTrace();
                String className = stack[0].getFileName() + ":" + stack[0].getLineNumber();
                String cause = e.toString();
                AnalyticsHelper.trackErrorReport(className, cause, "error_report_other", "error_report_other_play");
            }
            return success;
        }

        private boolean initSonic(float playbackRate) {
            boolean success = false;
            try {
                int channel = toChannelCount(channelCount);
                sonic = new Sonic(sampleRate, channel);
                // Only sonic.b receives the playback rate; sonic.a and sonic.c each get 1.0f.
                sonic.b(playbackRate);
                sonic.a(1.0f);
                sonic.c(1.0f);
                success = true;
            } catch (Exception e) {
                StackTraceElement[] stack = new Throwable().getStackTrace();
                String className = stack[0].getFileName() + ":" + stack[0].getLineNumber();
                String cause = e.toString();
                AnalyticsHelper.trackErrorReport(className, cause, "error_report_other", "error_report_other_play");
            } catch (Error e) {
                StackTraceElement[] stack = new Throwable().getStackTrace();
                String className = stack[0].getFileName() + ":" + stack[0].getLineNumber();
                String cause = e.toString();
                AnalyticsHelper.trackErrorReport(className, cause, "error_report_other", "error_report_other_play");
            }
            return success;
        }

        private boolean loadDuration(String filePath) {
            boolean success = false;
            try {
                durationMs = estimateDuration(filePath, bitrate);
                success = true;
            } catch (Exception e) {
                StackTraceElement[] stack = new Throwable().getStackTrace();
                String className = stack[0].getFileName() + ":" + stack[0].getLineNumber();
                String cause = e.toString();
                AnalyticsHelper.trackErrorReport(className, cause, "error_report_other", "error_report_other_play");
            } catch (Error e) {
                StackTraceElement[] stack = new Throwable().getStackTrace();
                String className = stack[0].getFileName() + ":" + stack[0].getLineNumber();
                String cause = e.toString();
                AnalyticsHelper.trackErrorReport(className, cause, "error_report_other", "error_report_other_play");
            }
            return success;
        }

        private int timeToBytes(long bitrate, int timeMs) {
            // The multiplication is done in long because bitrate is long, and the result is cast
            // to int.
            return (int) (timeMs * bitrate / 1000 / 8);
        }

        private int estimateDuration(String filePath, long bitrate) {
            File file = new File(filePath);
            if (bitrate > 0) {
                // Example: 4800000 bytes at bitrate 128000 give 4800000 * 8000 / 128000 = 300000
                // ms; a bitrate of 0 returns 0 instead of dividing by zero.
                return (int) (file.length() * 1000 * 8 / bitrate);
            } else {
                return 0;
            }
        }

        private int toOutChannelMask(int channel) {
            // Maps the decoder's channel value 0 to mono and 2 to stereo; any other value is
            // logged and yields 0.
            switch (channel) {
                case 0:
                    return AudioFormat.CHANNEL_OUT_MONO;
                case 2:
                    return AudioFormat.CHANNEL_OUT_STEREO;
            }
            Logger.logUnexpected(channel);
            return 0;
        }

        private int toChannelCount(int channel) {
            // Same mapping as toOutChannelMask but as a count: 0 gives 1, 2 gives 2, and anything
            // else is logged and gives 0.
            switch (channel) {
                case 0:
                    return 1;
                case 2:
                    return 2;
            }
            Logger.logUnexpected(channel);
            return 0;
        }

        private class MessageHandler extends Handler {
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_PLAY:
                        // Unpacked in the same order enqueue packed them.
                        Object[] objs = (Object[]) msg.obj;
                        String filePath = (String) objs[0];
                        int position = (Integer) objs[1];
                        float rate = (Float) objs[2];
                        int requestId = (Integer) objs[3];
                        // Runs on this thread and blocks it for the whole session, so a later
                        // request waits in the queue until this one ends.
                        decodeAndPlay(filePath, position, rate);
                        break;
                    default:
                        Logger.logUnreachable();
                        break;
                }
            }
        }
    }
}
