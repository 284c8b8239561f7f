/*
 * Loads a rewarded video ad in portrait as soon as the screen opens, plays it once it is cached,
 * and afterwards may start another activity named by the caller. onRewardVideoAdLoad stores the ad
 * and sets mIsLoaded, and onRewardVideoCached reads both before showing it, so playback depends on
 * the load callback running first. onRewardVerify records the reward result, and onAdClose reads
 * it: the screen always finishes, and only a verified reward leads to gotoActivity. That method
 * starts the class named by the activity intent extra.
 */
package com.selretix.teajxc;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.selretix.teajxc.utils.TTAdManagerHolder;

public class AwardVideoActivity extends AppCompatActivity {

    private static final String TAG = "FullScreenVideoActivity";

    private TTAdNative mTTAdNative;

    private Button mLoadAd;
    private Button mLoadAdVertical;
    private Button mShowAd;

    private String mHorizontalCodeId = "YOUR_REWARD_VIDEO_CODE_ID";
    private String mVerticalCodeId = "YOUR_REWARD_VIDEO_CODE_ID";
    /**
     * Since this is true, loadAd always takes the template branch, which sets the reward details
     * and the view size.
     */
    private boolean mIsExpress = true; //是否请求模板广告
    /**
     * Set when the ad loads and set back to null right after it is shown, so a second cached
     * callback cannot play it again.
     */
    private TTRewardVideoAd mttRewardVideoAd;
    private boolean mIsLoaded = false;
    private boolean mHasShowDownloadActive = false;
    /**
     * Written only by onRewardVerify and read when the ad closes to decide whether the follow-up
     * screen opens.
     */
    private boolean mRewardVerified = false;

    private int user_get_coin_num = 0;
    private String token,activity;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_award_video);

        //step1:初始化sdk
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        //step2:申请部分权限
        TTAdManagerHolder.get().requestPermissionIfNecessary(this);
        //step3:创建TTAdNative对象,用于调用广告请求接口
        mTTAdNative = ttAdManager.createAdNative(getApplicationContext());

        Intent intent = getIntent();
        // The extra must be a fully qualified class name, because gotoActivity resolves it with
        // Class.forName.
        activity = intent.getStringExtra("activity");
        Log.d(TAG, "onCreate: codeId" + mVerticalCodeId);
        // 1: 竖屏播放
        loadAd(mVerticalCodeId, 1);

    }

    private void loadAd(String codeId, int orientation) {
        //step4:创建广告请求参数AdSlot
        AdSlot adSlot = null;
        // The template branch asks for a 500 by 500 dp view with reward details; the other branch
        // sends only the code id.
        if (mIsExpress) {
            //个性化模板广告需要传入期望广告view的宽、高，单位dp
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setRewardName("获取VIP功能") //奖励的名称
                    .setRewardAmount(10)   //奖励的数量
                    .setExpressViewAcceptedSize(500, 500)
                    .setUserID("tag123")//用户id
                    .setMediaExtra("media_extra") //附加参数
                    .setOrientation(orientation) //期望视频的播放方向
                    .build();
        } else {
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .build();
        }
        //step5:请求广告
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onRewardVideoCached() {

            }

            //视频缓存完成后展示广告
            @Override
            public void onRewardVideoCached(final TTRewardVideoAd ad) {
                // Playback happens only if the load callback has already stored the ad and set
                // mIsLoaded.
                if (mttRewardVideoAd != null && mIsLoaded) {
                    mttRewardVideoAd.showRewardVideoAd(AwardVideoActivity.this, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test");
                    mttRewardVideoAd = null;
                }
            }

            //广告加载完成，设置交互监听
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                mIsLoaded = true;
                mttRewardVideoAd = ad;
                // The listener is attached before the ad can be shown, so the close and reward
                // callbacks are in place for the playback.
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                    @Override
                    public void onAdShow() {

                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.d(TAG, "onRewardVerify: onVideoBarClick");
                    }


                    @Override
                    public void onAdClose() {
                        Log.d(TAG, "onRewardVerify: onVideoClose");
                        // Closing always ends this screen, and the target screen opens only when
                        // the reward was verified.
                        AwardVideoActivity.this.finish();
                        if (mRewardVerified) {
                            gotoActivity();
                        }
                    }


                    @Override
                    public void onVideoComplete() {

                    }

                    @Override
                    public void onVideoError() {
                        // A playback error closes the screen without setting the reward flag, so
                        // no follow-up screen opens.
                        AwardVideoActivity.this.finish();
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        // The SDK's verdict is stored as reported, and a later call overwrites an
                        // earlier one.
                        mRewardVerified = rewardVerify;
                    }

                    @Override
                    public void onSkippedVideo() {

                    }
                });
            }
        });
    }

    /**
     * Looks up the target class by name through reflection and starts it with the extra
     * isNewCreated set to true. If the class cannot be found, the stack trace is printed and no
     * screen opens.
     */
    private void gotoActivity() {
        try {
            Class<?> momentClass = Class.forName(activity);
            Intent intent = new Intent(MyApplication.getContext(), momentClass);
            Bundle bundle = new Bundle();
            bundle.putBoolean("isNewCreated",true);
            intent.putExtras(bundle);
            startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
