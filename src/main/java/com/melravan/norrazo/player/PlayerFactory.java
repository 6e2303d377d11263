package com.melravan.norrazo.player;

import com.conowen.libmad.NativeMP3Decoder;
import com.melravan.norrazo.utils.CpuAbiUtils;

public class PlayerFactory {

	/**
	 * Creates a Player based on the current playback settings.
	 * 
	 * @param rate
	 *            The playback rate (1 is normal)
	 * @return The best possible player for the current settings.
	 */
	public static Player create(float rate) {
		return create(false, 0, rate);
	}

	/**
	 * Creates a Player based on the specified playback rate.
	 * 
	 * @param pauseDelayEnabled
	 *            unused
	 * @param pauseDelayMillis
	 *            unused
	 * @param rate
	 *            The playback rate (1 is normal)
	 * @return The best possible player for the current settings.
	 */
	public static Player create(boolean pauseDelayEnabled, int pauseDelayMillis,
			float rate) {
		return isNativeSupported(rate) ? new NativePlayer(rate) : new SystemPlayer();
	}

	/**
	 * Native playback is chosen only for a non-normal rate on an armeabi-v7a device whose decoder
	 * call succeeds; a rate of exactly 1 always falls back to SystemPlayer.
	 */
	private static boolean isNativeSupported(double rate) {
		boolean nativeSupported = false;
		if (rate == 1) {
			nativeSupported = false;
		} else if (!CpuAbiUtils.isAbiSupported("armeabi-v7a")) {
			nativeSupported = false;
		} else {
			try {
				NativeMP3Decoder.a();
				nativeSupported = true;
			} catch (Exception e) {
				nativeSupported = false;
			} catch (Error e) {
				nativeSupported = false;
			}
		}
		return nativeSupported;
	}
}
