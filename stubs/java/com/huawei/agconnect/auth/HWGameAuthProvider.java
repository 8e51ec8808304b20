/*
 * Stand-in for AGConnect's game-account credential builder (com.huawei.agconnect.auth.HWGameAuthProvider).
 * Not the maker's code: only the members that the project calls.
 */
package com.huawei.agconnect.auth;

public class HWGameAuthProvider {
    public static class Builder {
        private String playerSign;
        private String playerId;
        private String signTs;

        public Builder setPlayerSign(String playerSign) {
            this.playerSign = playerSign;
            return this;
        }

        public Builder setPlayerId(String playerId) {
            this.playerId = playerId;
            return this;
        }

        /**
         * Display name, image URL and player level are ignored here, whereas AGConnect's builder
         * carries them in the credential.
         */
        public Builder setDisplayName(String displayName) {
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            return this;
        }

        public Builder setPlayerLevel(long playerLevel) {
            return this;
        }

        public Builder setSignTs(String signTs) {
            this.signTs = signTs;
            return this;
        }

        public AGConnectAuthCredential build() {
            return new AGConnectAuthCredential(playerId, playerSign, signTs);
        }
    }
}
