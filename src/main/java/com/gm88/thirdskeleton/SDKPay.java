/*
 * Carries out a purchase in two steps. pay checks login, and getOrderID posts an order-creation
 * request to the URL from the configuration. startPay then passes the returned sdk_params to the
 * game-center SDK's payment screen. Results reach the game through SDKCentral.makeCallBack with
 * code 400 for success, 401 for failure and 402 for cancel. The lazily created single instance
 * relies on SDKCentral holding the current Activity and SDKUser holding a logged-in user.
 */
package com.gm88.thirdskeleton;

import android.text.TextUtils;

import com.gm88.gmcore.SDKConfigManager;
import com.gm88.gmcore.SDKPayInfoBean;
import com.gm88.gmcore.core.ISDKPay;
import com.gm88.gmutils.SDKLog;
import com.gm88.gmutils.ToastHelper;
import com.gm88.gmutils.UCommUtil;
import com.gm88.gmutils.http.HttpInvoker;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.common.model.biz.PayInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值
 */
public class SDKPay implements ISDKPay {
    private final static String TAG = SDKPay.class.toString();
    private static SDKPay mInstance;
    private static final int RATIO = 10;
    private static final String URL_PAY_CALLBACK = "/gss/payment/callback";

    private SDKPay() {
    }

    protected static SDKPay getInstance() {
        if (null == mInstance) {
            mInstance = new SDKPay();
        }
        return mInstance;
    }

    /**
     * 充值功能
     */
    @Override
    public void pay(SDKPayInfoBean payInfoBean) {
        // Without a logged-in user no order is requested; the user sees a toast and the game gets
        // no callback.
        if (!SDKUser.getInstance().isLogin()) {
            ToastHelper.toast(SDKCentral.getActivity(), "请先登录");
            SDKLog.w(TAG, "user is not login ...");
            return;
        }
        SDKLog.i(TAG, "do pay oppo ");
         getOrderID(payInfoBean);
    }

    private void getOrderID(SDKPayInfoBean payInfoBean){
      Map<String ,String> map=new HashMap<>();
      map.put("action","order.create");
      // Session id and token come from the logged-in user's info, which pay checked first; the
      // remaining form fields are copied from the game's pay bean and the configuration.
      map.put("sid",SDKUser.getInstance().getUserInfo().getSeesionId());
      map.put("token",SDKUser.getInstance().getUserInfo().getToken());
      map.put("coins",payInfoBean.getProductPrice());
      map.put("game_id",SDKConfigManager.getInstance(SDKCentral.getActivity()).getAppId());
      map.put("serverid",payInfoBean.getZoneId());
      map.put("roleid",payInfoBean.getRoleId());
      map.put("item_name",payInfoBean.getProductName());
      map.put("developerinfo",payInfoBean.getGameReceipts());
      map.put("notify_url",payInfoBean.getEXT());
      map.put("platfromid",SDKConfigManager.getInstance(SDKCentral.getActivity()).getThirdSdkId());
      // The extra field is a JSON string that repeats the price, for example {"game_money":"6"}
      // for a price of 6.
      JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("game_money",payInfoBean.getProductPrice());
        } catch (JSONException e) {
            e.printStackTrace();
        }
      map.put("extra",jsonObject.toString());
      UCommUtil.testMapInfo(map);
     final String currentUrl=SDKConfigManager.getInstance(SDKCentral.getActivity()).getCreatOrderApiUrl();
     SDKLog.d(TAG,"getOrderID   url  : "+currentUrl);
      // The response arrives in the listener asynchronously, and this method returns at once.
      new HttpInvoker().postAsync(currentUrl, map, new HttpInvoker.OnResponsetListener() {
          @Override
          public void OnResponse(String result) {
              try {
                  SDKLog.d(TAG,"get oppo order info:"+result);
                  JSONObject jsonObject=new JSONObject(result);
                 // A response order_id other than "0" means an order exists, and its sdk_params
                 // are read for payment. An order_id of "0" means the server refused the order. A
                 // missing order_id throws and ends in the 401 catch below.
                 String error=jsonObject.getString("order_id");
                 if(!error.equals("0")){
                     JSONObject sdkParms=jsonObject.getJSONObject("sdk_params");
                     startPay(sdkParms);
                 }else{
                     String str="";
                     if (jsonObject.has("message")){
                         str = jsonObject.getString("message");
                     }
                     String orderID="";
                     if (jsonObject.has("order_id")){
                         orderID = jsonObject.getString("order_id");
                     }
                     // 有提示信息时打开网页
                     if(!TextUtils.isEmpty(str)){
                         WebViewActivity.startH5(SDKCentral.getActivity(),str);
                     }
                     else {
                         SDKLog.w(TAG,"orderid :"+orderID+"    message is null:"+str);
                         SDKCentral.makeCallBack(401, "pay failed, order_id is "+orderID+"   and message is null:"+str);
                     }


                 }

              } catch (Exception e) {
                  // Any parse error, including a missing sdk_params object, is reported to the
                  // game as 401.
                  SDKLog.e(TAG, "get orderId error",e);
                  SDKCentral.makeCallBack(401, "get orderId error");
              }

          };
      });

    }

    private void startPay(JSONObject jsonObject){
        SDKLog.d(TAG, "oppo sdk支付");
        String order=null;
        String attach =null;
        int amount =0;
        String productName=null;
        String productDesc=null;
        String calbackUrl=null;
        // Fields are read in this order, and a JSONException stops the reading, so the fields
        // after it keep their initial null or 0 values.
        try {
           order = jsonObject.getString("order");
           attach = jsonObject.getString("attach");
           amount = jsonObject.getInt("amount");
           productName = jsonObject.getString("productName");
           productDesc = jsonObject.getString("productDesc");
           calbackUrl =jsonObject.getString("callbackUrl");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        PayInfo payInfo = new PayInfo(order, attach, amount);
        payInfo.setProductDesc(productDesc); // 商品描述
        payInfo.setProductName(productName); // 商品名称
        payInfo.setCallbackUrl(calbackUrl); // 支付结果回调URL
        // The game-center SDK shows its payment UI on the stored Activity and answers through this
        // ApiCallback.
        GameCenterSDK.getInstance().doPay(SDKCentral.getActivity(), payInfo, new ApiCallback() {
            @Override
            public void onSuccess(String msg) {
                SDKLog.d(TAG,msg);
                SDKCentral.makeCallBack(400, "支付成功");
            }

            @Override
            public void onFailure(String msg, int resultCode) {
                // 1004 为用户取消支付
                if (1004 != resultCode) {
                    // Every failure code other than 1004 becomes 401 and 1004 becomes 402, each
                    // with its own toast.
                    ToastHelper.toast(SDKCentral.getActivity(), "支付失败");
                    SDKCentral.makeCallBack(401, "支付失败");
                } else {
                    ToastHelper.toast(SDKCentral.getActivity(), "支付取消");
                    SDKCentral.makeCallBack(402, "支付取消");
                }
            }
        });
    }

    private void callServer(SDKPayInfoBean payInfoBean) {
    }

}
