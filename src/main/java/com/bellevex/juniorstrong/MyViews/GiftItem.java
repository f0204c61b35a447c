/*
 * Holds position, speed, tilt, size and bitmap for one falling gift, and builds randomized gifts
 * for GiftView, which moves and draws them.
 */
package com.bellevex.juniorstrong.MyViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.bellevex.juniorstrong.Utils.DvAppUtil;

import java.util.HashMap;
import java.util.Random;

/** A simple container for storing all the state about a single gift. */
public class GiftItem {
	public float x, y, rotation;

	float speed;
	float rotationSpeed;
	public int width, height;
	public Bitmap bitmap;

	static HashMap<Integer, Bitmap> bitmapMap = new HashMap<Integer, Bitmap>();

	/** Generate and return a randomly initialized gift object. */
	static GiftItem createGift(int xRange, Bitmap mGiftBitmap, Context ctx) {
		final GiftItem snow = new GiftItem();
		Random rand = new Random();
		DisplayMetrics dm = DvAppUtil.getDisplayMetrics(ctx);
		// Size depends on screen width: screens 1080 px wide or more get gifts 150 to 199 px wide,
		// others 120 to 149 px wide.
		if (dm.widthPixels>=1080) {//width
			//变化范围是150-200
			snow.width = rand.nextInt(50) + 150;
			float f = (float) mGiftBitmap.getHeight()/mGiftBitmap.getWidth();
			// Height keeps the source's aspect ratio plus fixed padding: a 200x300 source at width
			// 160 gives 160*1.5+100 = 340.
			snow.height = (int) (snow.width * f+100);
		}else {
			snow.width = rand.nextInt(30) + 120;
			float f = (float) mGiftBitmap.getHeight()/mGiftBitmap.getWidth();
			snow.height = (int) (snow.width * f+80);
		}


		snow.x = (float) (Math.random() * (xRange - snow.width - 2));//-2是因为如果是相等的话，很容易出现一直进入下一个循环的情况
		// Starts between one gift height above the top and the top edge, so gifts enter at
		// staggered times.
		snow.y = 0 - (float) (Math.random()*snow.height);//拉长转入屏幕的时间
		snow.speed = (float) (3 + Math.random() * 15);
		snow.rotation = rand.nextInt(40) - 20;
		snow.rotationSpeed = 0;


		// The static cache is keyed by width alone, so a later gift of the same width reuses the
		// bitmap first stored for it, whatever source it was given.
		snow.bitmap = bitmapMap.get(snow.width);
		if (snow.bitmap == null) {
			snow.bitmap = Bitmap.createScaledBitmap(mGiftBitmap, snow.width,snow.height, true);
			bitmapMap.put(snow.width, snow.bitmap);
		}

		return snow;
	}
}
