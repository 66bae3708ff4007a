/*
 * Carries one order through a WeChat or Alipay payment and reports the outcome to the Activity
 * that created the tool. payment asks the payment.sign API for signed pay info, and parser routes
 * it by provider. WeChat info is split into a PayReq and handed to the WeChat API, with no result
 * reported here. Alipay's blocking pay call runs on a worker thread and posts its answer to
 * mHandler. An Alipay success is forwarded to the server, then confirmed by polling order.pay for
 * up to ten rounds, with 0 or 1 going to AppPayResult.disposeResult.
 */
package vdcs.app.payment;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Timer;
import java.util.TimerTask;

import vdcs.app.AppCommon;
import vdcs.app.AppDataI;
import vdcs.app.AppRequest;
import vdcs.app.AppResponse;
import vdcs.util.code.utilString;
import vdcs.util.utilCode;
import vdcs.util.utilTree;

public class AppPayTool {
    Activity that;
    String orderno;
    String sp;
    String WX_APP_ID;
    PayReq req;
    AppPayResult appPayResult;
    boolean isExist;
    static final int ZFB_PAY_TAG = 1;
    static final int PAY_SUCCESS = 0;
    static final int PAY_FAILED =  1;
    Timer timer;
    
    /**
     * The Activity must implement AppPayResult; otherwise this cast throws ClassCastException when
     * the tool is built.
     */
    public AppPayTool(Activity that,String orderno,String WX_APP_ID){
    	this.that = that;
    	this.orderno = orderno;
    	this.WX_APP_ID = WX_APP_ID;
    	appPayResult = (AppPayResult) that;
    }

    public void payment(String spi)
    {
    	this.sp = spi;
        AppRequest areq = AppCommon.requestAPI(that,"payment.sign");
        areq.pushVar("action", "build");
        areq.pushVar("orderno", orderno);
        areq.pushVar("sp", sp);

        areq.request(new AppResponse.ListenerSucceed(){

			@Override
			public void onSucceed(AppDataI MD) {
				String payInfo = MD.get("info");
				parser(sp,payInfo);
				
			}
        	
        });
    }
    
    /**
     * Same as payment(String), but also sends couponno when it is non-null and not empty.
     */
    public void payment(String spi,String couponno)
    {
    	this.sp = spi;
        AppRequest areq = AppCommon.requestAPI(that,"payment.sign");
        areq.pushVar("action", "build");
        areq.pushVar("orderno", orderno);
        if(couponno != null && !couponno.equals(""))
        areq.pushVar("couponno", couponno);
        areq.pushVar("sp", sp);

        areq.request(new AppResponse.ListenerSucceed(){

			@Override
			public void onSucceed(AppDataI MD) {
				String payInfo = MD.get("info");
				parser(sp,payInfo);

			}

        });
    }
    
    public void parser(String sp,String payInfo)
    {
    	// Only "wxpay" and "alipay" are handled; any other provider name does nothing, with no
    	// toast and no result callback.
    	if(sp.equals("wxpay"))
         {
    		Toast.makeText(that,"正在调起微信支付，请稍后",Toast.LENGTH_SHORT).show(); 
        	parse_wx(payInfo);
         }
         else if(sp.equals("alipay"))
         {
        	 Toast.makeText(that,"正在调起支付宝，请稍后",Toast.LENGTH_SHORT).show(); 
        	 parse_alipay(payInfo);
         }
    }
    
    /*--------------------------------------------
    * 支付宝移动支付处理
    ---------------------------------------------*/
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            // Runs on the thread that built this tool, because mHandler is created with the
            // no-argument Handler constructor during construction; only ZFB_PAY_TAG messages are
            // acted on.
            switch (msg.what) {
            case ZFB_PAY_TAG:
                @SuppressWarnings("unchecked")
                PayResult payResult = new PayResult((String) msg.obj);

                // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                if (TextUtils.equals(resultStatus, "9000")) {
                	Toast.makeText(that, "支付成功,\u00a0请耐心等待后台校验", Toast.LENGTH_LONG).show();
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    parse_alipay_return(resultInfo);     
                    // The client result is posted to payment.alipay_return and server polling
                    // begins; only the polling reports back to the Activity.
                    payCheck();
                } else {
                    // 判断resultStatus 为非"9000"则代表可能支付失败
                    // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                    if (TextUtils.equals(resultStatus, "8000")) {
                        // This status only shows a toast: no polling and no disposeResult call
                        // follow.
                        Toast.makeText(that, "支付结果确认中", Toast.LENGTH_SHORT).show();

                    } else {
                        // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                        Toast.makeText(that, "支付已取消", Toast.LENGTH_SHORT).show();
                        // Reported to the Activity as PAY_FAILED, which is 1.
                        feedbackResult(PAY_FAILED);
                    }
                }
                break;
            default:
                break;
            }
        };
    };
    
    void parse_alipay(final String payInfo)
    {
    	appPayResult = (AppPayResult) that;
        // PayTask.pay returns only when the payment finishes, so the pay call runs on a new
        // thread.
        PayTask payTask = new PayTask(that);
        isExist = payTask.checkAccountIfExist();

        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(that);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfo);
                Message msg = new Message();
                msg.what = ZFB_PAY_TAG;
                msg.obj = result;
                // The raw result string goes back through mHandler, so the toasts and callbacks
                // run on mHandler's thread rather than on this worker.
                mHandler.sendMessage(msg);
            }
        };


        Thread payThread = new Thread(payRunnable);
        payThread.start();
    	
    }
    
    /*--------------------------------------------
     * 微信处理
     --------------------------------------------*/
    void parse_wx(String payInfo)
    {
 		IWXAPI msgApi = WXAPIFactory.createWXAPI(that, WX_APP_ID);
 		msgApi.registerApp(WX_APP_ID);

 		// payInfo is split into key=value pairs joined by "&". Only package is URL-decoded, so its
 		// value must arrive encoded to survive the split.
 		utilTree treepayinfotree = utilString.toTree(payInfo,"&","=");
        req = new PayReq();
        req.appId	= treepayinfotree.get("appid");
        req.partnerId	= treepayinfotree.get("partnerid");
        req.prepayId	= treepayinfotree.get("prepayid");
        req.nonceStr	= treepayinfotree.get("noncestr");
        req.timeStamp	= treepayinfotree.get("timestamp");
        req.packageValue = utilCode.urlDecode(treepayinfotree.get("package"));
        req.sign		= treepayinfotree.get("sign");
        msgApi.sendReq(req);
    }

    void parse_alipay_return(String resultInfo)
    {
    	// Reports the raw Alipay result with the progress display off; the reply is ignored.
    	AppRequest areq = AppCommon.requestAPI(that,"payment.alipay_return");
    	areq.progressDisplay(false);
    	areq.pushPost("results", resultInfo);

    	areq.request(new AppResponse.ListenerSucceed(){
			@Override
			public void onSucceed(AppDataI MD) {
			}
    		
    	});
    }
    
    void feedbackResult(int result)
    {
		appPayResult.disposeResult(result);
    }
    
    void parse_wx_return(String resultInfo)
    {
    	// Posts a WeChat result to payment.wx with action "return" and ignores the reply, in the
    	// same way as parse_alipay_return.
    	AppRequest areq = AppCommon.requestAPI(that,"payment.wx");
    	areq.progressDisplay(false);
    	areq.pushVar("action", "return");
    	areq.pushPost("results", resultInfo);

    	areq.request(new AppResponse.ListenerSucceed(){
			@Override
			public void onSucceed(AppDataI MD) {
			}
    		
    	});
    }
    /**
     * 异步定时去向服务器请求订单状态
     */
    private int pay_check_count = 10;
    /**
     * pay_check_count caps polling at 10 rounds, and pay_check_second is the number of one-second
     * ticks per round. pay_check_count_i only ever increases, so the cap covers every round this
     * instance runs.
     */
    private int pay_check_count_i = 0;
    private int pay_check_second = 2;
    private int pay_check_second_i = 0;

    public void payCheckLimit()
    {
		Toast.makeText(that, "结算异常,可能网络不流畅，请稍后再校验", Toast.LENGTH_SHORT).show();
		feedbackResult(PAY_FAILED);
    }
    
    public void payCheck()
    {
    	pay_check();
    }

    /**
     * Starts one polling round; the 11th call hits the limit and reports failure. Each round makes
     * a new Timer that fires at 0 ms and then every 1000 ms. With pay_check_second = 2, the second
     * tick, about one second in, sends the order.pay request.
     */
    public void pay_check()
    {
    	pay_check_count_i++;
		if(pay_check_count_i > pay_check_count)
		{
			payCheckLimit();
			return;
		}
	
		pay_check_second_i = 0;
		timer = new Timer();
		TimerTask task = new TimerTask() {
	        @Override
	        public void run() {
	            Message message = new Message();
	            message.what = 1;
	            handlerCheck.sendMessage(message);
	        }
	    };
	    timer.schedule(task, 0, 1000);
    }
    
    public void pay_check_next()
    {
    	pay_check();
    }
    Handler handlerCheck = new android.os.Handler() {
        public void handleMessage(Message msg) {
        	pay_check_second_i++;
        	if(pay_check_second_i >= pay_check_second)
        	{
        		// Cancelling before the request keeps each round to one request; the next round
        		// builds a fresh Timer.
        		timer.cancel();    
        		
                AppRequest areqChk = AppCommon.requestAPI(that,"order.pay");
                areqChk.progressDisplay(false);
                areqChk.pushVar("orderno", orderno);

                areqChk.request(new AppResponse.Listener(){

					@Override
					public void onSucceed(AppDataI MD) {

						Toast.makeText(that, "校验成功，订单已成功支付", Toast.LENGTH_SHORT).show();
						feedbackResult(PAY_SUCCESS);
					}
					@Override
					public void onFailed(AppDataI MD) {
						
						// A failure with status "payed" or "cancel" ends polling with PAY_FAILED;
						// any other failure status starts the next round.
						if(MD.getHead("status").equals("payed") || MD.getHead("status").equals("cancel"))
						{
							Toast.makeText(that, MD.getHead("message")+"", Toast.LENGTH_SHORT).show();
							feedbackResult(PAY_FAILED);
						}
						else pay_check_next();	
					}

					// A network error ends polling and reports PAY_FAILED, as the check limit does.
					@Override
					public void onError() {
						payCheckLimit();
					}
                });
        		
        	}
        }
    };
    
//  创建支付成功与失败的服务器返回格式，便于客户端解析
//  是否成功 0为成功，1为失败
    public interface AppPayResult
    {
    	public void disposeResult(int result);
    }
}
