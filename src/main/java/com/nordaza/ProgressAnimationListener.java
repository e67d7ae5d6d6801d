/*
 * Clears the progress bar's animating flag when its countdown animator ends. The other animator
 * callbacks do nothing.
 */
package com.nordaza;

import android.animation.Animator;

import com.nordaza.sdk.widget.CircularProgressBar;

// 倒计时动画结束
public class ProgressAnimationListener implements Animator.AnimatorListener {
	private CircularProgressBar progressBar;

	public ProgressAnimationListener(CircularProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// Compares with the bar's current animator, so the end of an older, replaced animator does
		// not clear the flag for the one now running.
		if (CircularProgressBar.getAnimator(progressBar) == animation)
			CircularProgressBar.setAnimating(progressBar, false);
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}
}
