/*
 * Shows a popup whose button drives a speech recognizer through a click-driven status cycle and
 * hands recognized text to a listener. A click checks the record permission, then, depending on
 * the status field, starts, stops or cancels recognition on MyRecognizer. Recognizer callbacks
 * reach MessageStatusRecogListener, which posts messages to the handler, and handleMsg copies
 * their status into the same field and refreshes the button label. A finished message with arg2
 * equal to 1 delivers the text and closes the popup, and the owner must call onDestroy to release
 * the recognizer.
 */
package com.bradano.bubugao.popupwindow

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Message
import android.preference.PreferenceManager
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import com.bradano.bubugao.R
import com.bradano.bubugao.utils.MyLogger
import com.bradano.bubugao.utils.ToastUtil
import com.bradano.bubugao.utils.recog.IStatus
import com.bradano.bubugao.utils.recog.MyRecognizer
import com.bradano.bubugao.utils.recog.listener.IRecogListener
import com.bradano.bubugao.utils.recog.listener.MessageStatusRecogListener
import com.bradano.bubugao.utils.voice.AutoCheck
import com.bradano.bubugao.utils.voice.CommonRecogParams
import com.bradano.bubugao.utils.voice.OnlineRecogParams
import com.bradano.bubugao.views.CommonPopupWindow
import com.bradano.bubugao.views.ripple.RippleBackground

class VoiceRecognizerPopupWindow(context: Context, layout: Int = R.layout.layout_voice_recognizer) : CommonPopupWindow(context, layout), View.OnClickListener, PopupWindow.OnDismissListener, IStatus {
    /**
     * Receives the recognized text; if null, the text is dropped but the popup still closes.
     */
    var recogniteListener: RecognitionListener? = null
    /**
     * The no-argument Handler constructor binds it to the looper of the thread that constructs the
     * popup, so listener messages are handled there and forwarded to handleMsg.
     */
    private var handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            handleMsg(msg)
        }
    }
    private var apiParams: CommonRecogParams
    private var listener: IRecogListener
    private var myRecognizer: MyRecognizer
    /**
     * Shared by onClick and handleMsg: it starts at 2, and clicks move it from 2 to 8001, then to
     * 10 on stop, then back to 2 on cancel, while recognizer messages overwrite it with the status
     * they report.
     */
    private var status: Int

    init {
        view.findViewById<ImageView>(R.id.iv_voice_recognize).setOnClickListener(this)
        apiParams = OnlineRecogParams()
        listener = MessageStatusRecogListener(handler)
        myRecognizer = MyRecognizer(context, listener)
        setOnDismissListener(this)
        status = 2
    }
    private fun handleMsg(msg: Message){
         when(msg.what){
             2,
             IStatus.STATUS_READY,
             IStatus.STATUS_SPEAKING,
             IStatus.STATUS_RECOGNITION->{
                 status=  msg.what //状态的回调
                 updateBtnTextByStatus()
             }
             IStatus.STATUS_FINISHED->{//识别回调结果。
                 // Only a message with arg2 equal to 1 is treated as carrying a result; any other
                 // finished message only updates the status and label.
                 if (msg.arg2 == 1) {
                      view.findViewById<RippleBackground>(R.id.rippleBackground).stopRippleAnimation()
                      var resultStr = msg.obj.toString()
                      // Text containing the error marker shows a toast and keeps the popup open
                      // for another try; any other text goes to the listener and dismisses the
                      // popup.
                      if (resultStr.contains("识别错误")) {
                          ToastUtil.showToast(context, "您说话声音太小，无法识别")
                      } else {
                          recogniteListener?.onResult( resultStr)
                          dismiss()
                      }

                 }
                 status= msg.what
                 updateBtnTextByStatus()
             }
             else->{

             }
         }
    }

    override fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int) {
        super.showAtLocation(parent, gravity, x, y)
        backgroundAlpha(0.4f)
    }
    override fun onDismiss() {
        backgroundAlpha(1.0f)
    }

    /**
     * 点击按钮后根据当前状态开始、停止或取消录音识别。
     */
    override fun onClick(v: View?) {
            // Without the permission, the click only requests it and returns, so the user must
            // click again after granting it. The cast requires an Activity context whenever the
            // permission may be missing.
            if (ContextCompat.checkSelfPermission(context,
                            Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(context as Activity,  arrayOf(Manifest.permission.RECORD_AUDIO), REQUEST_RECORD_AUDIO)
                return
            }
            when (status) {
                2 -> { // 开始录音
                    view.findViewById<RippleBackground>(R.id.rippleBackground).startRippleAnimation()
                    start()
                    // Set at once, before any recognizer callback, so a second click stops
                    // recognition even if no status message has arrived yet.
                    status = 8001
                    updateBtnTextByStatus()
                }
                IStatus.STATUS_READY, IStatus.STATUS_SPEAKING, IStatus.STATUS_RECOGNITION, IStatus.STATUS_FINISHED, 8001 -> { // 停止录音
                    stop()
                      view.findViewById<RippleBackground>(R.id.rippleBackground).stopRippleAnimation()
                    // Status 10 shows the cancel label; the next click takes the 7, 10 branch,
                    // cancels, and returns to 2.
                    status = 10
                    updateBtnTextByStatus()
                }
                7, 10 -> { // 取消整个识别过程
                    cancel()
                    view.findViewById<RippleBackground>(R.id.rippleBackground).stopRippleAnimation()
                    status = 2
                    updateBtnTextByStatus()
                }
            }
    }

    private fun updateBtnTextByStatus() {
        // Any status not listed here leaves the label unchanged.
        when(status){
            2->{
               view.findViewById<TextView>(R.id.tv_rec).text = "开始录音"
               view.findViewById<TextView>(R.id.tv_rec).isEnabled = true
            }
             IStatus.STATUS_READY,IStatus.STATUS_SPEAKING,IStatus.STATUS_RECOGNITION,8001->{
                view.findViewById<TextView>(R.id.tv_rec).text = "停止录音"
                view.findViewById<TextView>(R.id.tv_rec).isEnabled = true

            }
            7,10->{
                view.findViewById<TextView>(R.id.tv_rec).text = "取消整个识别过程"
                view.findViewById<TextView>(R.id.tv_rec).isEnabled = true
            }
            else -> {}
        }
    }

    override fun intitPop() {
        super.intitPop()
        height = context.resources.getDimensionPixelSize(R.dimen.spacing200dp)

    }

    private  fun fetchParams():Map<String,Any>{
        val preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return apiParams.fetch(preferences)
    }

    @SuppressLint("HandlerLeak")
    fun start() {
        val params: Map<String, Any> = fetchParams()
        // Of the messages sent to this handler, only those with what equal to 100 are handled;
        // they log the check's error message while holding the AutoCheck object's lock.
        val autoCheck =AutoCheck(context,  object : Handler() {
            override fun handleMessage(msg: Message) {
                if(msg.what ==100){
                        var autoCheck = msg.obj as AutoCheck
                        synchronized(autoCheck) {
                            MyLogger.info(autoCheck.obtainErrorMessage() + "\n");
                        }
                }
            }
        },false)
        autoCheck.checkAsr(params)
        // The same map, read from the default SharedPreferences, feeds both the check and the
        // recognizer start.
        myRecognizer.start(params)

    }

    /**
     * 开始录音后，手动点击“停止”按钮。
     */
    fun stop() {
        myRecognizer.stop();
    }

    /**
     * 开始录音后，手动点击“取消”按钮。
     * SDK会取消本次识别，回到原始状态。
     */
    fun cancel() {
        myRecognizer.cancel();
    }

    /**
     * 销毁时需要释放识别资源。
     */
    fun onDestroy() {
        // Dismissing the popup does not call this, so the owner must call it to free the
        // recognizer.
        myRecognizer.release();
    }
    interface RecognitionListener {
        fun onResult(result: String)
    }
    companion object {
        /**
         * Request code passed to requestPermissions; the Activity's permission result callback
         * receives it back.
         */
        const val REQUEST_RECORD_AUDIO = 100
    }
}
