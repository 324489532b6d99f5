/*
 * Title-less rating prompt with three text buttons and a looping Lottie animation. onCreate sets
 * the dialog_rate layout before bindViews, and bindViews runs before the listeners and the
 * animation, since both read the bound fields. "Rate" opens the store page for the app's own
 * package, "never ask" stores a flag in shared preferences, and "later" only dismisses. Every
 * choice closes the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import app.R;

public class RateDialog extends Dialog {

    public Activity ownerActivity;
    public TextView neverAskButton;
    public TextView laterButton, rateButton;
    public LottieAnimationView animationView;

    public RateDialog(@NonNull Activity context) {
        super(context);
        this.ownerActivity = context;
    }

    public final void bindViews() {
        animationView = findViewById(R.id.lottie_celebration);
        neverAskButton = findViewById(R.id.tv_rate_never_ask);
        laterButton = findViewById(R.id.tv_rate_later);
        rateButton = findViewById(R.id.tv_rate_now);

    }

    public final void startAnimation(){
        animationView.setAnimation(R.raw.lottie_fire);
        animationView.playAnimation();
        // INFINITE makes the animation restart each time it reaches its end, for as long as it
        // plays.
        animationView.setRepeatCount(LottieDrawable.INFINITE);
    }

    public final void setClickListeners() {
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market: scheme with id set to this app's package name asks a store app to
                // open this app's details page; the dialog is dismissed once the activity has been
                // started.
                ownerActivity
                        .startActivity((new
                                        Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id="
                                        + ownerActivity.getPackageName()))));
                RateDialog.this.dismiss();
            }
        });
        neverAskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Readers must use the same file name and the key "Never".
                // commit writes synchronously, before the dialog closes.
                SharedPreferences.Editor editor = ownerActivity.getSharedPreferences("mypreferences", Context.MODE_PRIVATE).edit();
                editor.putBoolean("Never", true);
                editor.commit();
                RateDialog.this.dismiss();
            }
        });

        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses without storing anything, so nothing here keeps the prompt from being
                // shown again.
                RateDialog.this.dismiss();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rate);
        bindViews();
        setClickListeners();
        startAnimation();
    }
}
