/*
 * Screen offering the widget as an in-app purchase, with a looping preview video streamed from a
 * remote URI. The view is inflated once. The video shows a progress overlay until the player is
 * prepared, and the buy button reflects the purchase flag and product details kept in
 * AppVariables. Pressing the button starts billing for the "app_purchase_widget" product through
 * AppVariables.
 */
package lorrivex.garsaro.Fragments.TabSchedule.Preference.WidgetPurchase;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.VideoView;

import lorrivex.garsaro.ActivityMain;
import lorrivex.garsaro.Values.AppConstants;
import lorrivex.garsaro.Values.AppVariables;

import com.android.billingclient.api.SkuDetails;

import garsaro.R;

public class FragmentWidgetPurchase extends Fragment {
    private View rootView;
    private ScrollView scrollView;
    private VideoView videoView;
    private Button button_buyWidget;
    private LinearLayout linearLayout_progressBarWidgetVideo;
    
    private Uri uriVideo = Uri.parse("https://schedule.example/files/android_files/widget_video.mp4");
    
    /**
     * When the player is ready, it loops the video and starts it, then hides the loading overlay
     * after a 400 ms delay posted on the overlay's own view.
     */
    private MediaPlayer.OnPreparedListener videoListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            mediaPlayer.setLooping(true);
            videoView.start();
            linearLayout_progressBarWidgetVideo.postDelayed(new Runnable() {
                @Override
                public void run() {
                    linearLayout_progressBarWidgetVideo.setVisibility(View.GONE);
                }
            }, 400);
            
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_widget_purchase, container, false);
            
            linearLayout_progressBarWidgetVideo = rootView.findViewById(R.id.linearLayout_progressBarWidgetVideo);
            scrollView = rootView.findViewById(R.id.scrollView);
            
            videoView = rootView.findViewById(R.id.videoView);
            
            // The URI and the prepared listener are set once, together with the view; playback
            // starts only from the listener, not here.
            videoView.setVideoURI(uriVideo);
            videoView.setOnPreparedListener(videoListener);
            
            button_buyWidget = rootView.findViewById(R.id.button_buyWidget);
            
            // The button state is set here only when the view is built; a later purchase needs
            // another call to setWidgetIsPurchased to update it.
            setWidgetIsPurchased(AppVariables.getInstance().isWidgetWasPurchased);
            
            scrollView.smoothScrollTo(0, 0);
        }
        // The second call wins, so the fragment ends up with no options menu.
        setHasOptionsMenu(true);
        setHasOptionsMenu(false);
        return rootView;
    }
    
    /**
     * Sets the button from AppVariables' purchase flag. When the widget is purchased, the button
     * shows thanks in the green colour and loses its click listener, so it no longer starts
     * billing. Otherwise it shows "КУПИТЬ за " plus SkuDetails.getPrice() when details for the
     * product are loaded, or just "КУПИТЬ" when they are not.
     */
    public void setWidgetIsPurchased(boolean product_purchase_widget) {
        if (AppVariables.getInstance().isWidgetWasPurchased) {
            button_buyWidget.setText("Спасибо за покупку!");
            button_buyWidget.setBackgroundColor(ContextCompat.getColor(rootView.getContext(), R.color.greenPrimary));
            button_buyWidget.setOnClickListener(null);
        } else {
            SkuDetails skuDetails = AppVariables.getInstance().mSkuDetailsMap.get("app_purchase_widget");
            String buttonText = skuDetails != null ? "КУПИТЬ за " + skuDetails.getPrice() : "КУПИТЬ";
            button_buyWidget.setText(buttonText);
            button_buyWidget.setBackgroundColor(AppConstants.colorPrimary);
            
            button_buyWidget.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppVariables.getInstance().launchBilling("app_purchase_widget");
                }
            });
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        ActivityMain activity = (ActivityMain) getActivity();
        if (activity != null) {
            activity.refreshActionBar("Виджет");
        }
    }
    
    
}
