/*
 * Maps channel ids to their implementation and tag. Only CHANNEL_ID_WXPAY (2) is recognised, and
 * any other id gives null or an empty tag.
 */
package com.bridevo.mocar.pay.channel;

import com.bridevo.mocar.pay.channel.wxplay.ChannelWXPay;

public class ChannelPayUtil {

    public static final int CHANNEL_ID_WXPAY = 2;

    public static IChannelPay getChannelPay(int channelId) {
        switch (channelId) {
            case CHANNEL_ID_WXPAY:
                return ChannelWXPay.getInstance();
            default:
                return null;
        }
    }

    public static String getChannelTag(int channelId) {
        switch (channelId) {
            case CHANNEL_ID_WXPAY:
                return "wxpay";
            default:
                return "";
        }
    }

    /**
     * Returns "2", the same value as CHANNEL_ID_WXPAY. The cashier page receives it as the list of
     * sources it may offer.
     */
    public static String getSupportPaySource() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("2");
        return buffer.toString();
    }

}
