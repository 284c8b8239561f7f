// Stand-in for the ad SDK: ad request; only the reward name and amount are used.
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    String rewardName;
    int rewardAmount;

    public static class Builder {

        private final AdSlot adSlot = new AdSlot();

        /**
         * The code id, view size, user, extra and orientation are all dropped here, whereas the
         * real SDK sends them with the ad request.
         */
        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setRewardName(String rewardName) {
            adSlot.rewardName = rewardName;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            adSlot.rewardAmount = rewardAmount;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            return this;
        }

        public Builder setUserID(String userId) {
            return this;
        }

        public Builder setMediaExtra(String mediaExtra) {
            return this;
        }

        public Builder setOrientation(int orientation) {
            return this;
        }

        public AdSlot build() {
            return adSlot;
        }
    }
}
