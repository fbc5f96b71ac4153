/*
 * Shows a modal payment dialog for the current valid trade. The constructor sizes the views from
 * the display width, shows the trade's scaled price and asks PayManager for a payment QR code link
 * for the given pay mode. On a good reply the link is rendered into a bitmap, a five-minute
 * countdown starts and PayManager polls the trade; on an error reply an error image is shown
 * instead. Closing goes through dismiss, which stops polling at most once, cancels the countdown
 * and sets PayManager's cashPayment flag back to true.
 */
package com.eldalin.onkioskfsr.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.eldalin.onkioskfsr.R;
import com.eldalin.onkioskfsr.common.PayManager;
import com.eldalin.onkioskfsr.common.entity.UserInfo;
import com.eldalin.onkioskfsr.common.entity.base.ResponseObject;
import com.eldalin.onkioskfsr.common.entity.reqandresp.GeneratePayUrlReq;
import com.eldalin.onkioskfsr.common.entity.reqandresp.GeneratePayUrlResp;
import com.eldalin.onkioskfsr.trade.TradeManager;
import com.eldalin.onkioskfsr.util.EncodingHandler;
import com.eldalin.onkioskfsr.util.SystemUtil;
import com.eldalin.onkioskfsr.util.ToastUtils;
import com.eldalin.onkioskfsr.util.Utils;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Response;

import java.math.BigDecimal;

public class PayDialog extends Dialog {
    private ImageView icClose;
    private TextView tvPriceView;
    private ImageView ivQrCodeBg;
    private ImageView mQrCodeImageView;
    private TextView tvQrCodeTime;
    private TextView tvQrCodeText1;
    private TextView tvQrCodeText2;
    private TextView tvPaytext;
    /**
     * Set by process before doQrCodePayUrl reads it, so the constructor's call order matters:
     * requesting first would read null.
     */
    private BigDecimal mOrderPrice;
    private Context context;
    /**
     * Trade id taken from TradeManager at construction; it is sent in the pay URL request and
     * handed to polling.
     */
    private long mTradeId;
    /**
     * Created only with the first displayed code, right before polling starts, so non-null also
     * tells dismiss that polling is running.
     */
    private CountDownTimer mQrCodeTimer;
    /**
     * Set on the first dismiss and never cleared; a code arriving after that is dropped, so no
     * timer or polling starts for a closed dialog.
     */
    private boolean mDismissed;
    
    private DisplayMetrics displayMetrics;
    /**
     * Side of the QR area in pixels, 20% of the display width; e.g. 1920 px wide gives 384 for the
     * background and 304 for the code image.
     */
    private int barcodeWH;

    public PayDialog(Context context, int mPayModeId) {
        super(context, R.style.mainDialogTheme);

        mTradeId = 0L;
        Window window = this.getWindow();
        Utils.setWindowArrtibutes(window);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_qr_code, null);
        setContentView(v);
        this.context = context;
        // Replaces the 0 set above; getValidTradeLabel must not return null here, or construction
        // throws.
        this.mTradeId = TradeManager.getInstance().getValidTradeLabel().getTradeId();
        this.initView(v);
        // process must run before doQrCodePayUrl because it sets mOrderPrice and barcodeWH, which
        // the request and the code rendering read.
        this.process(mPayModeId);
        this.doQrCodePayUrl(mPayModeId);
        // Back and outside touches do not close the dialog; the close icon and the end of the
        // countdown call dismiss.
        setCancelable(false);       
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Only the first close of a dialog that started polling stops it; a later dismiss of the
        // same dialog must not stop the polling of another payment.
        if (!mDismissed && mQrCodeTimer != null) {
            PayManager.getInstance().cleanPollingTask();
        }
        mDismissed = true;
        this.cleanQrCodeTime();
        // Payment returns to cash mode on every close, whether or not a code was ever shown.
        PayManager.getInstance().cashPayment = true;
    }

    /**
     * 初始化控件
     */
    private void initView(View v) {
        mQrCodeImageView = (ImageView) v.findViewById(R.id.ivQrCode);
        tvPaytext = (TextView) v.findViewById(R.id.tvPaytext);
        tvPriceView = (TextView) v.findViewById(R.id.tvPrice);
        ivQrCodeBg = (ImageView) v.findViewById(R.id.ivQrCodeBg);
        icClose = (ImageView) v.findViewById(R.id.ivClose);
        tvQrCodeTime = (TextView) v.findViewById(R.id.tvQrCodeTime);
        tvQrCodeText1 = (TextView) v.findViewById(R.id.tvQrCodeText1);
        tvQrCodeText2 = (TextView) v.findViewById(R.id.tvQrCodeText2);
    }

    /************************************************ 
     * Description: initialized the control status
     *************************************************/
    private void process(int payModeId) {
        // -5: 微信, -6: 支付宝
        if (payModeId == -5) {
            tvPaytext.setText(R.string.app_pay_wx_text);
            tvPaytext.setTextColor(context.getResources().getColor(R.color.paymodewx_color));
        } else if (payModeId == -6) {
            tvPaytext.setText(R.string.app_pay_ali_text);
            tvPaytext.setTextColor(context.getResources().getColor(R.color.paymode_color));
        }
        this.mOrderPrice = getPrice();
        tvPriceView.setText(mOrderPrice.toPlainString());

        // 设置二维码图片尺寸
        setQrCodeWH();
        ViewGroup.LayoutParams layoutParams = mQrCodeImageView.getLayoutParams();
        // The code image is 80 px smaller on each axis than the background sized below, so the
        // background frames it.
        layoutParams.width = barcodeWH - 80;
        layoutParams.height = barcodeWH - 80;
        mQrCodeImageView.setLayoutParams(layoutParams);
        mQrCodeImageView.setImageResource(R.drawable.def_qrcode);

        // 设置二维码背景图片尺寸
        ViewGroup.LayoutParams bgLayoutParams = ivQrCodeBg.getLayoutParams();
        bgLayoutParams.width = barcodeWH;
        bgLayoutParams.height = barcodeWH;
        ivQrCodeBg.setLayoutParams(bgLayoutParams);
        ivQrCodeBg.setImageResource(R.drawable.qrcode_bg);
        
        // 设置dialog的整体显示
        WindowManager.LayoutParams p = this.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = (int) (displayMetrics.widthPixels * 0.38);// 对话框宽度占屏幕宽度的38%
        p.height = (int) (displayMetrics.heightPixels * 0.78); // 对话框高度占屏幕高度的78%
        this.getWindow().setAttributes(p); // 设置生效   
        
        icClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PayDialog.this.dismiss();
            }
        });
    }

    private void setQrCodeWH() {
        displayMetrics = new DisplayMetrics();
        // Metrics come from the default display, so all sizes follow the full screen, not the
        // dialog window.
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        barcodeWH = (int) (displayMetrics.widthPixels * 0.2);
    }
    
    /**
     * 请求支付二维码链接
     * 
     * @param mPayModeId 支付方式
     */
    public void doQrCodePayUrl(int mPayModeId) {
        GeneratePayUrlReq generatePayUrlReq = new GeneratePayUrlReq();
        generatePayUrlReq.setDeviceIdenty(SystemUtil.getMacAddress());
        // No exemption is sent, and the usable amount is the full displayed price, both as plain
        // strings.
        generatePayUrlReq.setExemptAmount("0");
        // Ids are sent as decimal strings, e.g. pay mode -5 becomes "-5".
        generatePayUrlReq.setPayModeId(mPayModeId + "");
        generatePayUrlReq.setTradeId(mTradeId + "");
        UserInfo uInfo = UserInfo.getWaiterInfo();
        // When getWaiterInfo returns null the updator fields stay unset.
        if (uInfo != null) {
            generatePayUrlReq.setUpdatorId(uInfo.userId);
            generatePayUrlReq.setUpdatorName(uInfo.userName);
        }
        generatePayUrlReq.setUsefulAmount(mOrderPrice.toPlainString());
        OnResponseListener<ResponseObject<GeneratePayUrlResp>> listener = new OnResponseListener<ResponseObject<GeneratePayUrlResp>>() {
            @Override
            public void onStart(int what) {               
            }

            @Override
            public void onSucceed(int what, Response<ResponseObject<GeneratePayUrlResp>> response) {
                // A null response is ignored: the default image stays and nothing else changes.
                if(response != null){
                    ResponseObject<GeneratePayUrlResp> responseObject = response.get();
                    if(ResponseObject.isOk(responseObject)){//返回数据成功                   
                        GeneratePayUrlResp gpur = responseObject.getContent();                          
                        // An OK reply without content is likewise ignored.
                        if(gpur != null){
                            generateWechatQRCode(gpur.getQrCode());
                        }
                    } else {
                        // The server message is toasted only when present; the error image is
                        // shown either way.
                        if(responseObject != null && !TextUtils.isEmpty(responseObject.getMessage())){
                            ToastUtils.showToast(responseObject.getMessage());
                        }  
                        errorQrCode();
                        PayManager.getInstance().cashPayment = true;
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<ResponseObject<GeneratePayUrlResp>> response) {
                // A transport failure shows the error image; cashPayment is not touched here.
                errorQrCode();
            }

            @Override
            public void onFinish(int what) {               
            }           
        };        
        PayManager.getInstance().getQRCodeByOrder(generatePayUrlReq, listener);       
    }

    /**
     * 获取订单的价格
     * @return
     */
    private BigDecimal getPrice() {
        // The trade's reality price rounded by Utils.setBigDecimalScale; this one value is both
        // displayed and sent as the usable amount.
        BigDecimal tradePrice = TradeManager.getInstance().getTradeRealityPrice();
        return Utils.setBigDecimalScale(tradePrice);
    }

    /**
     * 生成二维码，并设置二维码的提示语
     * @param weChatCodeUrl  二维码的要生成的url
     */
    public void generateWechatQRCode(String weChatCodeUrl) {
        // A reply arriving after the dialog closed must not start a countdown or polling that
        // nothing would stop.
        if (mDismissed) {
            return;
        }
        Bitmap mBitmap;
        try {
            mBitmap = EncodingHandler.createQRCode(weChatCodeUrl, barcodeWH);
            // A null bitmap returns silently: the default image stays and neither timer nor
            // polling starts.
            if (mBitmap == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorQrCode();
            PayManager.getInstance().cashPayment = true;
            return;
        }

        drawNewBitmap(mBitmap);
        tvQrCodeTime.setVisibility(View.VISIBLE);
        tvQrCodeText1.setVisibility(View.VISIBLE);
        tvQrCodeText2.setVisibility(View.VISIBLE);
        tvQrCodeText1.setText(R.string.qrcode_time_text1);
        tvQrCodeText2.setText(R.string.qrcode_time_text2);
        // Countdown and polling start together; dismiss and the countdown's end stop them.
        this.startQrCodeTimer();
        PayManager payManager = PayManager.getInstance();
        payManager.startPollingTimer(mTradeId);
        // Cash payment is turned off only after the code is visible and polling has begun.
        PayManager.getInstance().cashPayment = false;
    }
    
    /**
     * 生成二维码失败
     */
    private void errorQrCode() {
        // Leaves a single line of error text next to the error image, with the countdown and
        // second hint hidden.
        tvQrCodeTime.setVisibility(View.GONE);
        tvQrCodeText1.setVisibility(View.VISIBLE);
        tvQrCodeText2.setVisibility(View.GONE);
        mQrCodeImageView.setImageResource(R.drawable.error_qrcode);
        tvQrCodeText1.setText(R.string.error_qrcode);
    }
    
    /**
     * 清除二维码已经存在的计时器
     */
    private void cleanQrCodeTime() {
        // cancel leaves the field set, which startQrCodeTimer checks below.
        if(mQrCodeTimer != null){
            mQrCodeTimer.cancel();
        }
    }

    /************************************************ 
     * Description: 二维码的倒计时器，为5分钟；结束后关闭对话框并停止轮询
     *************************************************/
    private void startQrCodeTimer() {
        this.cleanQrCodeTime();
        // Only the first call builds and starts a timer, since the field keeps the timer after
        // cancellation.
        if(mQrCodeTimer == null){
            // 300000 ms in total with a tick every 1000 ms: five minutes counted down in seconds.
            mQrCodeTimer = new CountDownTimer(300000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    String tickText = "";
                    String minuteText = context.getString(R.string.minute);
                    String secondsText = context.getString(R.string.second);
                    // Whole minutes show only the minute part; e.g. 120000 ms left gives "2" plus
                    // minute text, 125000 ms gives "2" minute "5" second.
                    if(millisUntilFinished/1000 % 60 == 0){
                        tickText += (int)(millisUntilFinished/1000 / 60) + minuteText ;
                    } else{
                        tickText += (int)(millisUntilFinished/1000 / 60) + minuteText ;
                        tickText += (int)(millisUntilFinished/1000 % 60) + secondsText;
                    }
                    tvQrCodeTime.setText(tickText);
                }

                @Override
                public void onFinish() {
                    // Expiry closes the dialog and stops polling for the trade.
                    PayDialog.this.dismiss();
                    PayManager.getInstance().cleanPollingTask();
                }
            };
            mQrCodeTimer.start();
        }
    }
    
    /**
     * @Description: 将二维码绘制到新图片上并显示
     * @param photo 原二维码图片
     */
    private void drawNewBitmap(Bitmap photo) {

        // The copy has the same size as the code, so the src and dst rectangles below match and no
        // scaling happens.
        int width = photo.getWidth();

        int hight = photo.getHeight();

        Bitmap bitmap = Bitmap.createBitmap(width, hight, Bitmap.Config.ARGB_8888);// 创建一个新的和SRC长度宽度一样的位图
        Canvas canvas = new Canvas(bitmap);
        // 将源图片绘制到这个画布上
        Paint photoPaint = new Paint();
        photoPaint.setDither(true);  
        photoPaint.setFilterBitmap(true);
       
        Rect src = new Rect(0, 0, photo.getWidth(), photo.getHeight());
        Rect dst = new Rect(0, 0, width, hight);
        canvas.drawBitmap(photo, src, dst, photoPaint);

        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        textPaint.setTextSize(SystemUtil.sp2px(context, 25));
        Typeface tf = Typeface.DEFAULT;
        textPaint.setTypeface(tf);
        textPaint.setColor(Color.parseColor("#30baff"));

        canvas.save(Canvas.ALL_SAVE_FLAG);// 保存
        
        canvas.restore();
        // The passed-in bitmap is recycled after copying; callers must not use it afterwards.
        photo.recycle();
        mQrCodeImageView.setImageBitmap(bitmap);
    }
}
