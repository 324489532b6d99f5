/*
 * Shows a title-less dialog that loads a native ad into its own layout and closes the host
 * activity from its button. onCreate sets the dialog_native layout first, because the ad callback
 * and the button lookup both search that view tree. It then starts the ad load, binds the close
 * button and attaches its listener. The activity given to the constructor is both the context for
 * the ad view and the target of the close action.
 */
package app.dialog;

import admost.sdk.AdMostView;
import admost.sdk.listener.AdMostViewListener;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import app.R;

public class NativeAdDialog extends Dialog {
    public String logTag = NativeAdDialog.class.getSimpleName() + "-->";

    public Activity ownerActivity;
    public Button closeButton;

    public NativeAdDialog(@NonNull Activity context) {
        super(context);
        this.ownerActivity = context;
    }

    public final void bindViews() {
        closeButton = findViewById(R.id.btn_native_close);
    }

    public final void loadNativeAd() {
        final AdMostView mostView = new AdMostView(ownerActivity, "YOUR_ADMOST_NATIVE_ZONE_ID", new AdMostViewListener() {
            @Override
            public void onReady(String network, int adscount, View view) {
                // A view can have only one parent, so the ad view is detached from any earlier
                // container before addView, which would otherwise throw.
                LinearLayout layout = findViewById(R.id.ll_native);
                layout.removeAllViews();
                if (view.getParent() != null && view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeAllViews();
                }
                layout.addView(view);
            }

            @Override
            public void onFail(int reason) {
            }

            @Override
            public void onClick(String network) {

            }

        }, null);
        mostView.load();
    }

    public final void setCloseListener() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the whole owner activity rather than only dismissing this dialog.
                ownerActivity.finish();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_native);
        loadNativeAd();
        bindViews();
        setCloseListener();
    }
}
