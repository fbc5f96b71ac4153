/*
 * Request whose postData is a User carrying the app fields, a timestamp and a Content with
 * account, country code and password. The timestamp is fixed when the User is constructed, so
 * reusing an object later sends its creation time.
 */
package com.eldalin.onkioskfsr.common.entity.reqandresp;

public class CheckUserPasswordReq extends TalentTransferReq {
    public User postData;

    public static class User {
        public String appId = "YOUR_APP_ID";
        public String appKey = "YOUR_APP_KEY";
        public String sign = "YOUR_SIGN";
        public String timestamp;
        public Content content;

        public User() {
            // timestamp in seconds, padded or cut to ten digits
            String st = "" + System.currentTimeMillis();
            // A shorter string gets leading zeros, so "12345" becomes "0000012345". A 13-digit
            // millisecond string keeps its first ten digits, which equals whole seconds only while
            // it has 13 digits.
            if (st.length() < 10) {
                for (int i = 10 - st.length(); i > 0; i--) {
                    st = "0" + st;
                }
            } else if (st.length() > 10){
                st = st.substring(0, 10);
            }
            timestamp = st;
        }
    }

    public static class Content {
        public String account;
        public String countryCode;
        public String password;
    }
}
