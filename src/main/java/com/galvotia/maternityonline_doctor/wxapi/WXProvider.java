package com.galvotia.maternityonline_doctor.wxapi;

import android.content.Context;

import com.galvotia.maternityonline_doctor.bean.PayObject;
import com.galvotia.maternityonline_doctor.util.LogUtil;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.UUID;

/**
 * 微信支付: turns one order (PayObject) into a signed WeChat pay request and hands it to WeChat.
 * WeChat reports the result to WeChat's own callback, not to the caller.
 */
public class WXProvider {
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private PayObject payObject;
    private IWXAPI api;

    public WXProvider(Context context, PayObject payObject) {
        this.payObject = payObject;
        api = WXAPIFactory.createWXAPI(context, APP_ID);
        api.registerApp(APP_ID);
    }

    public void pay() {
        PayReq request = new PayReq();
        request.appId = APP_ID;
        request.prepayId = payObject.getOrderNo();
        request.packageValue = "Sign=WXPay";
        request.nonceStr = UUID.randomUUID().toString().replace("-", "");
        request.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // 签名: the fields in key order, as key=value joined by &
        request.sign = Util.sha1("appid=" + request.appId + "&noncestr=" + request.nonceStr
                + "&package=" + request.packageValue + "&prepayid=" + request.prepayId
                + "&timestamp=" + request.timeStamp);
        // 商品名称和金额（分）, handed back by WeChat with its answer
        request.extData = payObject.getName() + "," + totalFee();
        LogUtil.WeChat("body = " + payObject.getBody() + ", extData = " + request.extData);
        boolean sent = api.sendReq(request);
        LogUtil.WeChat("sendReq = " + sent);
    }

    // price in yuan, e.g. "39.80", as whole fen; a price that is no number gives 0
    private long totalFee() {
        try {
            return new BigDecimal(payObject.getPrice().trim()).movePointRight(2).longValue();
        } catch (RuntimeException e) {
            LogUtil.printStackTrace(e);
            return 0;
        }
    }
}
