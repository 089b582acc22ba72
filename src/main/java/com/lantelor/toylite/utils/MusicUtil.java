/*
 * Plays a looping background track through one shared MediaPlayer, and short effects through two
 * lazily built SoundPools, all held in static fields. The background calls run in the order
 * create, start or resume, pause, then stop and release; after stopBg the next playBg builds a
 * fresh player. In each pool the first effect request builds the pool, loads every clip and plays
 * the requested one only when its load finishes. Later requests play the cached sample at once.
 */
package com.lantelor.toylite.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.lantelor.toylite.R;

public class MusicUtil {
	private static SoundPool sp = null;

	private static SoundPool sp_flower = null;

	/**
	 * Sample ids returned by load, indexed by the effect id that callers pass (0 to 7).
	 */
	private static int[] spid = new int[8];

	private static int[] spid_flower = new int[10];

	private static MediaPlayer mp = null;

	/**
	 * Stream id of the flower effect now playing, or -1 before any has played; it is used to stop
	 * that sound before the next one starts.
	 */
	private static int lastId = -1;

	public static void initBg(Context context) {
		if (mp == null) {
			mp = MediaPlayer.create(context, R.raw.bg);
			mp.setLooping(true);
		}
	}

	public static void playBg(Context context) {
		if (mp == null) {
			mp = MediaPlayer.create(context, R.raw.bg);
			mp.setLooping(true);
			mp.start();
		} else {
			if (!mp.isPlaying()) {
				mp.start();
			}
		}
	}

	public static void pauseBg() {
		if (mp != null && mp.isPlaying()) {
			mp.pause();
		}
	}

	public static void stopBg() {
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
	}

	public static void playBupEffect(Context context, int id) {
		if (sp == null) {
			// At most 8 streams of this pool sound at once.
			sp = new android.media.SoundPool(8, AudioManager.STREAM_MUSIC, 0);
			final int[] rawIds = {R.raw.b0, R.raw.b1, R.raw.b2, R.raw.b3,
					R.raw.b4, R.raw.b5, R.raw.b6, R.raw.b7};
			// The listener is set before loading, as a load that completes earlier reports to no one.
			if (id >= 0 && id <= 7) {
				final int wanted = id;
				sp.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					@Override
					public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
						if (status == 0 && sampleId == spid[wanted]) {
							soundPool.play(sampleId, 1, 1, 0, 0, 1f);
						}
					}
				});
			}
			for (int i = 0; i < 8; i++) {
				spid[i] = sp.load(context, rawIds[i], 0);
			}
			return;
		}
		// Once the pool exists, out-of-range ids are ignored; on the first call they still trigger
		// loading, but nothing plays.
		if (id < 0 || id > 7) {
			return;
		}
		sp.play(spid[id], 1, 1, 0, 0, 1f);
	}

	public static void playFlowerEffect(Context context, int id) {
		if (sp_flower == null) {
			sp_flower = new android.media.SoundPool(8, AudioManager.STREAM_MUSIC,
					0);
			final int[] rawIds = {R.raw.m0, R.raw.m1, R.raw.m2, R.raw.m3,
					R.raw.m4, R.raw.m5, R.raw.m6, R.raw.m7, R.raw.tips0,
					R.raw.tips1};
			// As in playBupEffect, the first sound plays once it has loaded.
			if (id >= 0 && id <= 9) {
				final int wanted = id;
				sp_flower.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					@Override
					public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
						if (status == 0 && sampleId == spid_flower[wanted]) {
							lastId = soundPool.play(sampleId, 1, 1, 0, 0, 1f);
						}
					}
				});
			}
			for (int i = 0; i < rawIds.length; i++) {
				spid_flower[i] = sp_flower.load(context, rawIds[i], 0);
			}
			return;
		}
		if (id < 0 || id > 9) {
			return;
		}
		// Stopping the previous stream means a new flower request cuts off the one before it.
		if (lastId != -1) {
			sp_flower.stop(lastId);
		}
		lastId = sp_flower.play(spid_flower[id], 1, 1, 0, 0, 1f);
	}

}
