/*
 * Stand-in for the Sonic speed-change library's org.vinuxproject.sonic.Sonic (under the shortened
 * member names the app calls), which no public registry serves.
 *
 * A plain approach that is enough for a stand-in: the 16-bit PCM is resampled by linear
 * interpolation with a step of speed x rate, so playback gets faster or slower but, unlike the
 * real Sonic, the pitch moves with the speed. A pitch setting is not applied.
 */
package org.vinuxproject.sonic;

public class Sonic {
	private final int numChannels;
	private float speed = 1.0f;
	private float rate = 1.0f;
	/** input frames not yet resampled, interleaved */
	private short[] input = new short[0];
	private int inputFrames;
	/** read position in input, in frames */
	private double position;
	/** resampled output not yet read, interleaved */
	private short[] output = new short[0];
	private int outputFrames;

	/**
	 * sampleRate is ignored here; the real Sonic uses it to find pitch periods, so it can change
	 * speed without moving the pitch.
	 */
	public Sonic(int sampleRate, int numChannels) {
		this.numChannels = numChannels;
	}

	/** Sets the speed. */
	public void b(float speed) {
		this.speed = speed;
	}

	/** Sets the pitch (no effect in this stand-in). */
	public void a(float pitch) {
	}

	/** Sets the rate, which changes speed and pitch together. */
	public void c(float rate) {
		this.rate = rate;
	}

	/**
	 * Writes numSamples interleaved samples (all channels counted) and resamples what it can.
	 */
	public void a(short[] samples, int numSamples) {
		// The real Sonic counts numSamples in frames (samples per channel). This stub divides it
		// by the channel count, so the two agree only for mono.
		int frames = numSamples / numChannels;
		input = ensure(input, (inputFrames + frames) * numChannels);
		System.arraycopy(samples, 0, input, inputFrames * numChannels, frames * numChannels);
		inputFrames += frames;
		resample(false);
	}

	/** Flushes: resamples the input still held, up to its last frame. */
	public void b() {
		resample(true);
	}

	/** Bytes of 16-bit output ready to be read. */
	public int i() {
		return outputFrames * numChannels * 2;
	}

	/**
	 * Reads up to maxBytes of output as little-endian 16-bit PCM, in whole frames. Returns the
	 * number of bytes read.
	 */
	public int b(byte[] buffer, int maxBytes) {
		int frames = Math.min(outputFrames, maxBytes / (numChannels * 2));
		int count = frames * numChannels;
		for (int i = 0; i < count; i++) {
			buffer[2 * i] = (byte) output[i];
			buffer[2 * i + 1] = (byte) (output[i] >> 8);
		}
		System.arraycopy(output, count, output, 0, (outputFrames - frames) * numChannels);
		outputFrames -= frames;
		return count * 2;
	}

	/** Closes the stream and drops what it holds. */
	public void a() {
		input = new short[0];
		output = new short[0];
		inputFrames = 0;
		outputFrames = 0;
		position = 0;
	}

	/**
	 * Makes output frames from input frames at the current step. Between two input frames the
	 * sample is interpolated; without flush the last input frame is kept as the right neighbour for
	 * the next write.
	 */
	private void resample(boolean flush) {
		double step = speed * rate;
		int limit = flush ? inputFrames : inputFrames - 1;
		while (position < limit) {
			int index = (int) position;
			double fraction = position - index;
			int next = Math.min(index + 1, inputFrames - 1);
			output = ensure(output, (outputFrames + 1) * numChannels);
			for (int c = 0; c < numChannels; c++) {
				double left = input[index * numChannels + c];
				double right = input[next * numChannels + c];
				output[outputFrames * numChannels + c] = (short) Math.round(left + (right - left) * fraction);
			}
			outputFrames++;
			position += step;
		}
		// drop the input frames the position has passed
		int used = Math.min((int) position, inputFrames);
		System.arraycopy(input, used * numChannels, input, 0, (inputFrames - used) * numChannels);
		inputFrames -= used;
		position -= used;
		if (flush) {
			inputFrames = 0;
			position = 0;
		}
	}

	private static short[] ensure(short[] buffer, int size) {
		if (buffer.length >= size) {
			return buffer;
		}
		short[] bigger = new short[Math.max(size, buffer.length * 2)];
		System.arraycopy(buffer, 0, bigger, 0, buffer.length);
		return bigger;
	}
}
