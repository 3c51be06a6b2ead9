/*
 * Staged entrance animations for dialog views, and stepped open and close animations for a stack
 * of popup views. The confirm and alert entrances first make every view transparent. They then
 * slide the background in from the upper left, and chain the character in from the lower right
 * when that ends. After a fixed 500 ms delay they fade in the text and pass each button to
 * Animations.showEnterButton. The step popups build one translationY animator per view and link
 * them with listeners from getStepListener, so each view's step starts only when its neighbour's
 * step ends. Every method creates animators or a Handler, so it must run on a thread with a
 * Looper, normally the UI thread.
 */
package com.fennenex.commons;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.fennenex.animations.Animations;

import java.util.ArrayList;

public class DialogsAnimations
{
    public static void showEnterConfirm(final View back, final View character,
                                        final View text, final View btnAccept,
                                        final View btnCancel)
    {
        // Every view starts fully transparent so nothing shows before its own animation reaches
        // it.
        character.setAlpha(0);
        back.setAlpha(0);
        text.setAlpha(0);
        btnAccept.setAlpha(0);
        btnCancel.setAlpha(0);

        AnimatorSet anim = new AnimatorSet();
        // The background fades in while moving from 500 px left and 500 px up back to its laid-out
        // position.
        anim.playTogether(
            ObjectAnimator.ofFloat(back, "alpha", 0, 1),
            ObjectAnimator.ofFloat(back, "translationX", -500, 0),
            ObjectAnimator.ofFloat(back, "translationY", -500, 0)
        );
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(300).start();
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // The character starts only when the background's 300 ms run ends.
            @Override
            public void onAnimationEnd(Animator animation) {
                // The character enters from 500 px right and 1000 px below, so it arrives from the
                // lower right after the background is in place.
                AnimatorSet anim = new AnimatorSet();
                anim.playTogether(
                        ObjectAnimator.ofFloat(character, "alpha", 0, 1),
                        ObjectAnimator.ofFloat(character, "translationX", 500, 0),
                        ObjectAnimator.ofFloat(character, "translationY", 1000, 0)
                );
                anim.setInterpolator(new DecelerateInterpolator());
                anim.setDuration(300).start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run()
            {
                // Runs 500 ms after the call, independent of the chained animators, so text and
                // buttons appear while the character (starting at about 300 ms, lasting 300 ms) is
                // still moving.
                ObjectAnimator.ofFloat(text, "alpha", 0, 1).start();
                Animations.showEnterButton(btnAccept);
                Animations.showEnterButton(btnCancel);
            }
        }, 500);
    }

    /**
     * Same sequence as showEnterConfirm, with a single button.
     */
    public static void showEnterAlert(final View back, final View character,
                                      final View text, final View btn)
    {
        character.setAlpha(0);
        back.setAlpha(0);
        text.setAlpha(0);
        btn.setAlpha(0);

        AnimatorSet anim = new AnimatorSet();
        anim.playTogether(
                ObjectAnimator.ofFloat(back, "alpha", 0, 1),
                ObjectAnimator.ofFloat(back, "translationX", -500, 0),
                ObjectAnimator.ofFloat(back, "translationY", -500, 0)
        );
        anim.setInterpolator(new DecelerateInterpolator());
        anim.setDuration(300).start();
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                AnimatorSet anim = new AnimatorSet();
                anim.playTogether(
                        ObjectAnimator.ofFloat(character, "alpha", 0, 1),
                        ObjectAnimator.ofFloat(character, "translationX", 500, 0),
                        ObjectAnimator.ofFloat(character, "translationY", 1000, 0)
                );
                anim.setInterpolator(new DecelerateInterpolator());
                anim.setDuration(300).start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run()
            {


                ObjectAnimator.ofFloat(text, "alpha", 0, 1).start();
                Animations.showEnterButton(btn);
            }
        }, 500);
    }

    /**
     * Closes three popup views; r runs when the first view's slide ends, which is the last step of
     * the chain.
     */
    public static void showExitHelpPopup(View view1, View view2,
                                        View view3, final Runnable r)
    {
        final ArrayList<View> views = new ArrayList<>();
        views.add(view1);
        views.add(view2);
        views.add(view3);
        showCloseStepsPopup(views, r);
    }
    public static void showEnterHelpPopup(View view1, View view2, View view3)
    {
        // Referenciamos cada una de las vistas
        final ArrayList<View> views = new ArrayList<>();
        views.add(view1);
        views.add(view2);
        views.add(view3);
        // Ejecutamos las animaciones
        showOpenStepsPopup(views);
    }

    /**
     * Requires a non-empty list, because an empty one fails at anims[views.size()-1], and a
     * non-null r, because it is run at the end. Each step moves its view up by its own height in
     * 100 ms.
     */
    public static void showCloseStepsPopup(ArrayList<View> views, final Runnable r)
    {
        int duration = 100;

        final ObjectAnimator[] anims = new ObjectAnimator[views.size()];

        for(int i=0; i<views.size(); i++)
        {
            final ObjectAnimator anim = ObjectAnimator.ofFloat(views.get(i), "translationY",
                    0, -views.get(i).getHeight());
            anim.setDuration(duration);

            // When step i ends, it hides view i and starts step i-1 for view i-1; with three views
            // the order is 2, 1, 0.
            if(i > 0)
                anim.addListener(getStepListener(anims[i-1], views.get(i-1), views.get(i)));

            anims[i] = anim;
        }

        anims[views.size()-1].start();
        anims[0].addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // Fires when view 0, the final step, finishes moving up, so r runs once the whole
            // chain is done.
            @Override
            public void onAnimationEnd(Animator animation) {
                r.run();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    public static void showOpenStepsPopup(final ArrayList<View> views)
    {
        // All views are hidden first; each becomes visible only when its step is started by the
        // previous listener.
        for(View view : views)
            view.setVisibility(View.INVISIBLE);

        int duration = 200;
        float speed_inc = 0.15f;

        ObjectAnimator[] anims = new ObjectAnimator[views.size()];
        // The last view's animator gets no setDuration, so it uses the default animator duration
        // of 300 ms.
        anims[views.size()-1] = ObjectAnimator.ofFloat(views.get(views.size()-1), "translationY",
                -views.get(views.size()-1).getHeight(), 0);

        for(int i=views.size()-2; i>=0; i--)
        {
            final ObjectAnimator anim = ObjectAnimator.ofFloat(views.get(i), "translationY",
                    -views.get(i).getHeight(), 0);
            anim.setDuration(duration);
            // The compound assignment truncates to int: 200, then 230, then 264. With three views,
            // view 1 takes 200 ms and view 0 takes 230 ms.
            duration += (duration * speed_inc);
            // When view i finishes dropping in, view i+1 is shown and its animator starts, so
            // views appear in list order 0, 1, 2.
            anim.addListener(getStepListener(anims[i + 1], views.get(i + 1), null));

            anims[i] = anim;
        }

        // Only view 0 is shown up front, because no earlier step's listener exists to reveal it.
        views.get(0).setVisibility(View.VISIBLE);

        anims[0].start();
    }

    private static Animator.AnimatorListener getStepListener(
            final ObjectAnimator anim, final View v, final View vHideAtEnd)
    {
        return new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                // In the close chain this hides the view that just slid up; the open chain passes
                // null and keeps earlier views visible.
                if(vHideAtEnd != null)
                    vHideAtEnd.setVisibility(View.GONE);

                v.setVisibility(View.VISIBLE);
                anim.start();

                // Re-adding v at index 0 puts it first in the parent's drawing order, so it is
                // drawn beneath its siblings and slides out from behind them.
                ViewGroup parent = (ViewGroup) v.getParent();
                if(parent != null)
                {
                    parent.removeView(v);
                    parent.addView(v, 0);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {}

            @Override
            public void onAnimationRepeat(Animator animation) {}
        };
    }
}
