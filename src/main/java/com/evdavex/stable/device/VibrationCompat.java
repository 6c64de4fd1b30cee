/*
 * Wraps VibrationEffect.createOneShot; does nothing for a non-positive duration or a null
 * vibrator.
 */
package com.evdavex.stable.device;

import android.os.VibrationEffect;
import android.os.Vibrator;

class VibrationCompat {

	static void vibrateOneShot(Vibrator vibrator, long duration, int amplitude) {
		if (duration <= 0) {
			return;
		}
		if (vibrator != null) {
			VibrationEffect effect = VibrationEffect.createOneShot(duration, amplitude);
			vibrator.vibrate(effect);
		}
	}

}
