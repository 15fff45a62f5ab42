/*
 * Fades an ImageView in and out repeatedly. AnimationStart plays a fade-in, and each finished
 * animation starts the opposite one until the switch count reaches totalCount.
 */
package com.zendeza.android.onekeyclean;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

public class AlphaImg implements Animation.AnimationListener {

	ImageView img;
	
	AlphaAnimation alphaAnimation1, alphaAnimation2;
	int count = 0;
	int totalCount = 0;
	
	public AlphaImg(ImageView iv) {
		this.img = iv;

		alphaAnimation1 = new AlphaAnimation(0, 1);
		alphaAnimation2 = new AlphaAnimation(1, 0);

		// Fill-after keeps the final alpha, so the image stays visible or hidden between steps.
		alphaAnimation1.setFillAfter(true);
		alphaAnimation1.setDuration(500);
		alphaAnimation1.setAnimationListener(this);

		alphaAnimation2.setFillAfter(true);
		alphaAnimation2.setDuration(500);
		alphaAnimation2.setAnimationListener(this);
	}
	
	public void AnimationStart(int times){
		count = 0;
		img.startAnimation(alphaAnimation1);
		totalCount = times;
	}
	
	public void setTotalCount(int times){
		totalCount = times;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Alternate fade-in and fade-out until totalCount switches are done
		if (count++ < totalCount) {
			if (animation.equals(alphaAnimation1)) {
				img.startAnimation(alphaAnimation2);
			} else {
				img.startAnimation(alphaAnimation1);
			}
		}
		
	}

	
	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}

}
