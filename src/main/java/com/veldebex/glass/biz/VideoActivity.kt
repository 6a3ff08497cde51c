/*
 * Runs a video call between this device and a remote expert for one order. onCreate reads the
 * order from the intent, holds a wake lock and asks the service whether the expert is online. If
 * so, it fetches an IM token, connects RongIMClient, registers a receive listener and sends an
 * open message. Messages in both directions are "type#payload" text: a "response#accept" reply
 * starts the Agora engine and joins a channel named from the order's ids, while close, reject or a
 * failed check finish the activity. Back sends a close message first, and onDestroy logs out,
 * clears the listener, and tears down the engine and the wake lock.
 */
package com.veldebex.glass.biz

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import com.nostra13.universalimageloader.core.ImageLoader
import com.veldebex.glass.R
import com.veldebex.library.base.model.app.OrderDetailBean
import com.veldebex.library.base.retrofit.service.impl.ReGlassServiceImpl
import com.veldebex.library.base.retrofit.utils.http.exception.ResultException
import com.veldebex.library.base.utils.WakeLockUtils

import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.video.VideoCanvas
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.message.TextMessage

import kotlinx.android.synthetic.main.fragment_video.*

class VideoActivity:GlassBaseActivity() {

    // Filled from the "order" extra in initData; later steps dereference it with !!, so a launch
    // without that extra fails in onCreate.
    private var order:OrderDetailBean?=null
    // Rong user id reported by a successful connect; it is only stored.
    private var mRongId:String?=null
    private var mRtcEngine:RtcEngine?=null

    // Each type is the text before the first '#': "text#hello" shows hello, and "response#accept"
    // starts the call.
    companion object {
        val TAG="VideoActivity"
        val TYPE_OPEN="open"
        val TYPE_ACCEPT="accept"
        val TYPE_CLOSE="close"
        val TYPE_TEXT="text"
        val TYPE_IMAGE="img"
        val TYPE_RESPONSE="response"

        val RESPONSE_ACCEPT="accept"
        val RESPONSE_REJECT="reject"
        /**
         * Stores the order as a Serializable extra under "order", the key initData reads back.
         */
        fun launcher(activity: Activity,order:OrderDetailBean) {
            var intent=Intent(activity,VideoActivity::class.java)
            intent.putExtra("order",order)
            activity.startActivity(intent)
        }
    }

    private var mWakeLock: WakeLockUtils?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_video)
        // Must run before checkExperOnLine, which needs order to be set.
        initData()
        checkExperOnLine(order!!)
    }

    private fun initData() {
        // The lock is held for the whole activity and released only in onDestroy.
        mWakeLock= WakeLockUtils(this, "VideoActivity")
        if(mWakeLock!=null)mWakeLock!!.acquire()
        order= intent.getSerializableExtra("order") as OrderDetailBean?
    }

    // Both callbacks run on the main thread because of observeOn, which is why they can show
    // toasts and finish. A true result continues with workerId, while false or any error ends the
    // activity.
    fun checkExperOnLine(order:OrderDetailBean){
        ReGlassServiceImpl.getInstance().checkExperOnline(order.professId!!).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    if (it) initPushConnection(order.workerId!!)
                    else {
                        Toast.makeText(this,"专家不在线",Toast.LENGTH_SHORT).show()
                        finish()
                    }
                },Consumer {
                    if (it is ResultException){
                        Toast.makeText(this,it.errorMessage,Toast.LENGTH_SHORT).show()
                    }else{
                        Toast.makeText(this,"查询专家异常",Toast.LENGTH_SHORT).show()
                    }
                    finish()
                })
    }

    // Called again from onTokenIncorrect. An error here only shows a toast and the activity stays
    // open without a connection.
    fun initPushConnection(experId:Int) {
        ReGlassServiceImpl.getInstance().getExperToken(experId).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    RongIMClient.connect(it.data,mConnectCallback)
                }, Consumer {
                    if (it is ResultException) {
                        Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this, "获取失败", Toast.LENGTH_SHORT).show()
                    }
                })
    }

    // Agora calls these off the UI thread, so the first decoded remote frame switches to
    // runOnUiThread before a view is added.
    private val mRtcEventHandler = object : IRtcEngineEventHandler() {
        override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {
            super.onFirstRemoteVideoDecoded(uid, width, height, elapsed)
            Log.d("AgoraEnginevideo","onFirstRemoteVideoDecoded:"+uid)
            runOnUiThread(Runnable { setupRemoteVideo(uid) })
        }

        override fun onError(err: Int) {
            super.onError(err)
            Log.d("AgoraEnginevideo","onError:"+err)
        }

        override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
            super.onJoinChannelSuccess(channel, uid, elapsed)
            Log.d("AgoraEnginevideo","onJoinChannelSuccess")
        }

    }

    // onTokenIncorrect fetches a fresh token and connects again, and this repeats for as long as
    // the token is rejected.
    val mConnectCallback=object:RongIMClient.ConnectCallback(){
        override fun onSuccess(userid: String?) {
            mRongId=userid
            // The listener is registered only after the connection succeeds, and it sends the open
            // message right away.
            setRongImListener()
            Log.d(TAG,"onSuccess:"+userid)
        }

        override fun onError(errorCode: RongIMClient.ErrorCode?) {
            Log.d(TAG,"onError:"+errorCode)
        }

        override fun onTokenIncorrect() {
            Log.d(TAG,"onTokenIncorrect")
            initPushConnection(order!!.workerId!!)
        }
    }

    private fun setRongImListener() {
        RongIMClient.setOnReceiveMessageListener(object:RongIMClient.OnReceiveMessageListener{
            override fun onReceived(message: Message?, i: Int):Boolean {
                Log.d(TAG,"onReceiverMessage:"+message?.javaClass?.name)
                // Only handles text from the expert whose send and receive times differ by under
                // 50000 ms. A message sent at 1000 and received at 70000 differs by 69000, so it
                // is dropped. Every message returns true.
                if(message?.content is TextMessage && isFromExper(message) && Math.abs(message.sentTime-message.receivedTime)<50000){
                    runOnUiThread(Runnable { processMessage(message.content as TextMessage) })
                }
                return true
            }
        })
        // For order 42 this sends "open#42" to the expert's professId.
        sendMessageToExper(order!!.professId!!, TYPE_OPEN,order?.id.toString())
    }

    private fun isFromExper(message: Message): Boolean {
        // With no order or professId there is nothing to match, so every message is rejected.
        val experId = order?.professId?.toString() ?: return false
        return message.conversationType == Conversation.ConversationType.PRIVATE &&
                message.senderUserId == experId
    }

    internal fun processMessage(message: TextMessage) {
        Log.d(TAG,"onRongMessageReceiver："+message.content)
        // "img#url" shows flipper child 2 and loads url into message_image, and "text#..." shows
        // child 1. The img, text and response types expect a payload after '#'. Open and unknown
        // types are ignored.
        var split = message.content?.split("#")
        when (split!![0]) {
            TYPE_OPEN->{}
            TYPE_CLOSE->{
                Toast.makeText(this, "通话已结束", Toast.LENGTH_SHORT).show()
                finish()
            }
            TYPE_IMAGE -> {
                viewFlipper.displayedChild = 2
                ImageLoader.getInstance().displayImage(split[1], message_image)
            }
            TYPE_TEXT -> {
                viewFlipper.displayedChild = 1
                message_content.text = split[1]
            }
            TYPE_RESPONSE->{
                // Response values other than accept and reject are ignored.
                when(split[1]){
                    RESPONSE_ACCEPT->{
                        viewFlipper.displayedChild = 1
                        initAgoraEngineAndJoinChannel()
                    }
                    RESPONSE_REJECT->{
                        Toast.makeText(this, "专家正忙请稍后重试", Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }
            }
        }
    }

    private fun sendMessageToExper(id: Int, type:String,content: String) {
        // Sends to id as a private conversation. The callbacks only log, so a failed send leaves
        // the activity waiting.
        val message = TextMessage.obtain(type+"#"+content)
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, id.toString(),
                message, null, null, object : IRongCallback.ISendMessageCallback {
            override fun onAttached(message: Message?) {
                Log.d(TAG,"sendMessageToExper"+":onAttached")
            }

            override fun onSuccess(message: Message?) {
                Log.d(TAG,"sendMessageToExper"+":onSuccess")
            }

            override fun onError(message: Message?, code: RongIMClient.ErrorCode?) {
                Log.d(TAG,"sendMessageToExper"+":"+code)
            }
        })
    }

    /* 声网视频操作*/
    private fun initAgoraEngineAndJoinChannel() {
        // Order matters: every later step calls mRtcEngine through ?., so running it before the
        // engine exists would silently do nothing.
        initializeAgoraEngine()
        setupVideoProfile()
        setupLocalVideo()
        joinChannel()
    }

    private fun joinChannel() {
        // professId 7 and workerId 12 give "channel7_12", so both sides compute the same name and
        // meet in one channel.
        val channelId = "channel"+order?.professId+"_"+order?.workerId
        Log.d(TAG,"AgoraEnginejoinChannel id:"+channelId)
        mRtcEngine?.joinChannel(null, channelId, "Extra Optional Data", 0) // if you do not specify the uid, we will generate the uid for you
    }

    private fun setupLocalVideo() {
        val local = RtcEngine.CreateRendererView(this@VideoActivity)
        // The local preview shares the video container with the remote view, and the overlay keeps
        // it drawn on top.
        local.setZOrderMediaOverlay(true)
        video.addView(local)
        mRtcEngine?.setupLocalVideo(VideoCanvas(
                local,
                3,
                0
        ))
    }

    private fun setupVideoProfile() {
        mRtcEngine?.enableVideo()
        mRtcEngine?.setVideoProfile(48, false)
        mRtcEngine?.enableWebSdkInteroperability(true)

        // Both sides join a live-broadcasting channel as broadcasters, so each one sends video.
        mRtcEngine?.setChannelProfile(Constants.CHANNEL_PROFILE_LIVE_BROADCASTING)
        mRtcEngine?.setClientRole(Constants.CLIENT_ROLE_BROADCASTER, null)
    }

    fun initializeAgoraEngine() {
        // The app id comes from resources, and mRtcEventHandler receives this engine's callbacks.
        mRtcEngine = RtcEngine.create(this, getString(R.string.agora_app_id), mRtcEventHandler)
    }

    internal fun setupRemoteVideo(uid: Int) {
        val remote = RtcEngine.CreateRendererView(this)
        video.addView(remote)
        mRtcEngine?.setupRemoteVideo(VideoCanvas(
                remote,
                3,
                uid
        ))
        // Records on the view which remote uid it renders.
        remote.tag = uid
    }

    private fun onRemoteUserLeft() {
        // Removes the local and remote renderers together, since both live in video.
        video.removeAllViews()
    }

    private fun leaveChannel() {
        mRtcEngine?.leaveChannel()
    }

    /*关闭相关操作*/
    override fun onBackPressed() {
        // Back does not finish directly. The activity closes once the close message is sent, or
        // once sending it fails.
        sendCloseToExper()
    }

    private fun sendCloseToExper() {
        // The payload is the order id, for example "close#42".
        val message = TextMessage.obtain(TYPE_CLOSE+"#"+order?.id)
        RongIMClient.getInstance().sendMessage(Conversation.ConversationType.PRIVATE, order!!.professId.toString(),
                message, null, null, object : IRongCallback.ISendMessageCallback {
            override fun onAttached(message: Message?) {
                Log.d(TAG,"sendCloseToExper"+":onAttached")
            }

            override fun onSuccess(message: Message?) {
                Log.d(TAG,"sendCloseToExper"+":onSuccess")
                // finish is called on both success and error, so back always ends the activity
                // once the send settles.
                finish()
            }

            override fun onError(message: Message?, code: RongIMClient.ErrorCode?) {
                Log.d(TAG,"sendCloseToExper"+":"+code)
                finish()
            }
        })
    }

    override fun onDestroy() {
        // Logs out and stops message delivery first, then leaves and destroys the engine. Nulling
        // the field makes any later ?. call a no-op, and the wake lock is released last, before
        // the superclass call.
        RongIMClient.getInstance().logout()
        RongIMClient.setOnReceiveMessageListener(null)
        leaveChannel()
        RtcEngine.destroy()
        mRtcEngine = null
        if(mWakeLock!=null)mWakeLock!!.release()
        super.onDestroy()
    }
}
