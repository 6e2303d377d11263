/*
 * Stand-in for libmad's JNI wrapper com.conowen.libmad.NativeMP3Decoder, a native library that no
 * public registry serves. Decoding is handed on to JLayer (javazoom.jl.decoder), so the native
 * playback path plays the file's real samples.
 *
 * As the JNI wrapper does, it hands back mono 16-bit samples (a stereo frame's two channels are
 * averaged), and getChannels answers in libmad's channel-mode numbering for those samples:
 * 0, single channel.
 */
package com.conowen.libmad;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.BitstreamException;
import javazoom.jl.decoder.Decoder;
import javazoom.jl.decoder.DecoderException;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

public class NativeMP3Decoder {
	/** libmad's MAD_MODE_SINGLE_CHANNEL */
	private static final int MODE_SINGLE_CHANNEL = 0;

	private Bitstream bitstream;
	private Decoder decoder;
	private int sampleRate;
	private int bitrate;
	/** mono samples of the current frame, and how many of them are not handed out yet */
	private short[] frameSamples = new short[0];
	private int frameLength;
	private int frameOffset;
	private long samplesOut;

	/**
	 * The load probe: the JNI class loads its native library here. JLayer is plain Java on the
	 * class path, so there is nothing to load.
	 */
	public static void a() {
	}

	/**
	 * Opens the file and starts decoding at byteOffset (the decoder finds the next frame from
	 * there). Returns 1, or -1 when the file cannot be opened.
	 */
	public int init(String path, int byteOffset) {
		InputStream in;
		try {
			in = new BufferedInputStream(new FileInputStream(path));
			long toSkip = byteOffset;
			while (toSkip > 0) {
				long skipped = in.skip(toSkip);
				if (skipped <= 0) {
					break;
				}
				toSkip -= skipped;
			}
		} catch (IOException e) {
			return -1;
		}
		bitstream = new Bitstream(in);
		decoder = new Decoder();
		samplesOut = 0;
		// Like the JNI wrapper, decodes the first frame now to learn the rate and bitrate.
		readNextFrame();
		return 1;
	}

	public int getAudioSamplerate() {
		return sampleRate;
	}

	public int getChannels() {
		return MODE_SINGLE_CHANNEL;
	}

	/**
	 * Bits per second of the first frame.
	 */
	public int getAduioBitrate() {
		return bitrate;
	}

	/**
	 * Fills buf with up to len mono samples (the rest of buf is zeroed). Returns the number of
	 * samples written, 0 at the end of the stream.
	 */
	public int getAudioBuf(short[] buf, int len) {
		Arrays.fill(buf, (short) 0);
		int count = 0;
		while (count < len) {
			if (frameOffset >= frameLength && !readNextFrame()) {
				break;
			}
			int n = Math.min(len - count, frameLength - frameOffset);
			System.arraycopy(frameSamples, frameOffset, buf, count, n);
			frameOffset += n;
			count += n;
		}
		samplesOut += count;
		return count;
	}

	/**
	 * Milliseconds of audio handed out since init.
	 */
	public int getTime() {
		return sampleRate == 0 ? 0 : (int) (samplesOut * 1000 / sampleRate);
	}

	public void closeAduioFile() {
		try {
			if (bitstream != null) {
				bitstream.close();
			}
		} catch (BitstreamException e) {
		}
		bitstream = null;
		decoder = null;
		frameLength = 0;
		frameOffset = 0;
	}

	/**
	 * Decodes the next frame into frameSamples, skipping frames that fail to decode. Returns false
	 * at the end of the stream.
	 */
	private boolean readNextFrame() {
		if (bitstream == null) {
			return false;
		}
		try {
			while (true) {
				Header header = bitstream.readFrame();
				if (header == null) {
					return false;
				}
				if (sampleRate == 0) {
					sampleRate = header.frequency();
					bitrate = header.bitrate();
				}
				try {
					SampleBuffer output = (SampleBuffer) decoder.decodeFrame(header, bitstream);
					toMono(output);
					return true;
				} catch (DecoderException e) {
					// a damaged frame: go on with the next one
				} finally {
					bitstream.closeFrame();
				}
			}
		} catch (BitstreamException e) {
			return false;
		}
	}

	private void toMono(SampleBuffer output) {
		short[] samples = output.getBuffer();
		int channels = output.getChannelCount();
		int frames = output.getBufferLength() / channels;
		if (frameSamples.length < frames) {
			frameSamples = new short[frames];
		}
		for (int i = 0; i < frames; i++) {
			int sum = 0;
			for (int c = 0; c < channels; c++) {
				sum += samples[i * channels + c];
			}
			frameSamples[i] = (short) (sum / channels);
		}
		frameLength = frames;
		frameOffset = 0;
	}
}
