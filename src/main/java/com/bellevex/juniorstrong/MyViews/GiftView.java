/*
 * Draws gift bitmaps that fall down the view, each built by GiftItem.createGift from one of three
 * drawables. An endlessly repeating ValueAnimator drives the frames: its update listener moves
 * every gift by elapsed time and calls invalidate, and onDraw paints each gift rotated about its
 * centre. onSizeChanged rebuilds the gifts at the new width and restarts the animator; otherwise
 * the animator runs only after resume(), and pause() stops it.
 */
package com.bellevex.juniorstrong.MyViews;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import com.bellevex.juniorstrong.R;

import java.util.ArrayList;
import java.util.Random;

/**
 * A View that displays a number of falling, animating gift bitmaps.
 */
public class GiftView extends View {
    /**
     * Bounds both the update and draw loops, so it must not exceed gifts.size(); removeOnePic
     * lowers both together.
     */
    int numgifts = 0; // current number of gifts
    /**
     * Kept so onSizeChanged can recreate the same number of gifts.
     */
    private int gift_sum; // number of gifts to create

    Bitmap droid;
    private int[] img = {R.drawable.gift1,R.drawable.gift2,R.drawable.gift3};
    public ArrayList<GiftItem> gifts = new ArrayList<GiftItem>();

    ArrayList<Integer> imgs = new ArrayList<Integer>();

    public ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
    long prevTime;
    long startTime;
    int frames = 0;
    float fps = 0.0f;
    Matrix m = new Matrix();
    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GiftView(Context context) {
        super(context);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(24);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
           

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    long nowTime = System.currentTimeMillis();//现在的时间
                    // Milliseconds over 100 give tenths of a second: a 16 ms frame yields 0.16, so
                    // a gift with speed 10 falls 1.6 px.
                    float secs = (nowTime - prevTime) / 100f;//时间差
                    prevTime = nowTime;//现在的TIME变成前面的时间
                    for (int i = 0; i < numgifts; ++i) {
                        final GiftItem mGift = gifts.get(i);
                        // Tilt doubles as sideways drift: rotation from -20 to 19 moves x by -1 to
                        // 0.95 px each frame, regardless of elapsed time.
                        mGift.x += mGift.rotation/20;
                        mGift.y += mGift.speed * secs;
                        // A gift past the bottom or right edge is recycled to just above the top
                        // at a fresh random x.
                        if (mGift.y > getHeight() || mGift.x > getWidth()) {
                            mGift.y = 0 - mGift.height;
                            mGift.x = (float) (Math.random() * (getWidth() - mGift.width -2));
                        }
                        mGift.rotation += mGift.rotationSpeed * secs;
                    }
                    invalidate();

                }
            });
            // don't set a target, since we're just using the animator to trigger updates
            animator.setRepeatCount(ValueAnimator.INFINITE);
            // With infinite repeats and no target, the duration only sets cycle length; the
            // animator just calls back every frame.
            animator.setDuration(2000);
        
    }

    
    /**
     * Sets a new value for the number of gifts.
     *
     * @param quantity The new number of gifts.
     */
    private void setNumFlakes(int quantity) {
        numgifts = quantity;
    }


    
    /**
     * Each gift gets a randomly chosen drawable decoded anew; createGift spreads gifts across the
     * current width, so onSizeChanged rebuilds them once the real width is known.
     */
    public void addGifts(int quantity) {
        gift_sum = quantity;
        for (int i=0; i<quantity; ++i) {
            //随机图片

        	Random random = new Random();
        	
        	int index = random.nextInt(img.length);
        	
        	int picIdIndex = img[index]; //图片类型
        	
        	droid = BitmapFactory.decodeResource(getResources(), picIdIndex);//拿到图片
        	
        	GiftItem mGift = GiftItem.createGift(getWidth(),droid,getContext());
        	gifts.add(mGift);
        }
        // The count is set to quantity itself, not added to gifts already in the list.
        setNumFlakes(quantity);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Rebuilding at the new width keeps x inside the new bounds, and resetting prevTime stops
        // the first frame's step from including time spent stopped.
        gifts.clear();
        numgifts = 0;
        addGifts(gift_sum);
        animator.cancel();
        startTime = System.currentTimeMillis();
        prevTime = startTime;
        frames = 0;
        animator.start();
       
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i=0; i<numgifts; ++i) {
            GiftItem mGift = gifts.get(i);
            // Rotates about the bitmap's centre, then places it: a 160x340 gift is shifted by
            // -80,-170, rotated, then moved by 80+x, 170+y, so at zero tilt its top-left sits at
            // x,y.
            m.setTranslate(-mGift.width/2, -mGift.height/2);
            m.postRotate(mGift.rotation);
            m.postTranslate(mGift.width/2 + mGift.x, mGift.height/2 + mGift.y);
            canvas.drawBitmap(mGift.bitmap, m, null);
        }
        frames++;
        long nowTime = System.currentTimeMillis();
        long deltaTime = nowTime - startTime;
        // Recomputed about once a second: 60 frames over 1.02 s gives about 58.8; the value is not
        // drawn here.
        if (deltaTime > 1000) {
            float secs = deltaTime / 1000f;
            fps = frames / secs;
            startTime = nowTime;
            frames = 0;
        }
    }

    public void pause() {
        animator.cancel();
    }

    public void resume() {
        animator.start();
    }
    
    public GiftItem getOneGiftItemPsosidion(int i){
    	
    	GiftItem mGift = gifts.get(i);
    	
    	return mGift;
    }
    
    /**
     * Later gifts shift down one index, and numgifts drops with the list so the loops stay within
     * range.
     */
    public void removeOnePic(int i){
    	
    	gifts.remove(i);
    	
    	numgifts--;
    }

}
