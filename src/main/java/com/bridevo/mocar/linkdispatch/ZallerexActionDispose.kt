/*
 * Turns an incoming link URI into a WeChat SDK request and reports the outcome as an integer
 * LinkDispatchCode inside a Single. A URI with the mini program path has its "data" query
 * parameter parsed from JSON. It is then packed into a WxCommunicationData and passed to
 * disposeWxData, which branches on the request type: launch a mini program or share a message.
 * Sharing builds a media message, loads its thumbnail through Glide and then sends it. The mini
 * program branch sends right away. Each outcome is reported as a code value rather than as a
 * Single error.
 */
package com.bridevo.mocar.linkdispatch

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.net.Uri
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.bridevo.mocar.R
import com.bridevo.mocar.lib.core.android.app.androidApp
import com.bridevo.mocar.lib.core.android.res
import com.bridevo.utils.GsonHelper
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMusicObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.reactivex.Single

object ZallerexActionDispose {

    /**
     * Wraps the dispatch code as a LinkDisposeResult whose second argument is null; e.g. an
     * unsupported path yields LinkDisposeResult(LINK_ERROR_UNSUPPORT, null).
     */
    fun dispatchActionURI(uri: Uri):
            Single<LinkDisposeHelper.LinkDisposeResult> {
        return disposeWxAction(uri).flatMap {
            Single.just(LinkDisposeHelper.LinkDisposeResult(it, null))
        }
    }

    private fun disposeWxAction(uri: Uri): Single<Int> {
        // Compares the whole URI path exactly, so a trailing slash or an extra segment falls to
        // the unsupported branch.
        return when (uri.path) {
            WechatPathType.Path_MinProgram -> {
                dispatchWxMinProgram(uri)
            }
            else -> {
                Single.just(LinkDispatchCode.LINK_ERROR_UNSUPPORT)
            }
        }
    }


    private fun dispatchWxMinProgram(uri: Uri): Single<Int> {
        // A missing "data" parameter gives null and so the action-data error; otherwise its JSON
        // is read into WxMinProgramData, whose path, type and originName are used below.
        val wxMinInfo = uri.getQueryParameter("data")?.run {
            GsonHelper.deserialize(this, WxMinProgramData::class.java)
        }
        return if (wxMinInfo != null) {

            // Only the mini program fields are filled; type and appId keep their
            // WxCommunicationData defaults, so the branch taken in disposeWxData depends on the
            // default type value.
            disposeWxData(
                WxCommunicationData(
                    wxMessage = WxMessageData(
                        path = wxMinInfo.path,
                        miniProgramType = wxMinInfo.type, miniOriginID = wxMinInfo.originName, title = null, thum = null, description = null, openId = null
                    )
                )
            )
        } else {

            //Weixin min program config illegal
            Single.just(LinkDispatchCode.LINK_ERROR_ACTION_DATA)
        }
    }


    /**
     * 微信消息处理
     * 错误码：
     * 0 成功
     * -1 操作失败
     * -2 参数错误
     * -3 不支持
     * */
    fun disposeWxData(data: WxCommunicationData): Single<Int> {

        // Any type other than the two handled ones returns LINK_ERROR_UNSUPPORT without calling
        // the SDK.
        return when (data.type) {
            // launch mini program
            WxProgramType.MINI -> {
                createAndSendMiniProgramMsg(data.appId, data.wxMessage)
            }
            // share message
            WxProgramType.SendMessageToWX -> {
                createAndSendMessage2WX(data.appId, data.wxMessage)
            }
            else -> {
                Single.just(LinkDispatchCode.LINK_ERROR_UNSUPPORT)
            }
        }
    }


    private fun createAndSendMessage2WX(appId: String, wxMessage: WxMessageData): Single<Int> {
        // A null message means wxMsgType is not one of the four kinds createMessage builds; the
        // result is then an action-data error and no thumbnail is loaded.
        val shareMsg = createMessage(wxMessage)

        return if (shareMsg != null) {
            // The thumbnail is set on the same message object the request will carry. getThumb
            // never emits an error, so the chain always reaches the send step.
            getThumb(wxMessage.thum).flatMap { thumbBitmap ->
                shareMsg.setThumbImage(thumbBitmap)
                Single.just(shareMsg)
            }.flatMap {

                val req = SendMessageToWX.Req()
                // The current time in milliseconds serves as the transaction ID, so two shares in
                // the same millisecond get the same value.
                req.transaction = System.currentTimeMillis().toString()
                req.message = shareMsg
                // Every share goes to the timeline scene; no other scene is chosen here.
                req.scene = SendMessageToWX.Req.WXSceneTimeline
                req.openId = wxMessage.openId

                Single.just(req)
            }.flatMap {
                // A fresh API object is created for each send; the boolean result of sendReq maps
                // to LINK_OK when true and LINK_ERROR_SEND when false.
                Single.just(WXAPIFactory.createWXAPI(androidApp, appId).sendReq(it)).flatMap { isSuccess ->
                    Single.just(if (isSuccess) LinkDispatchCode.LINK_OK else LinkDispatchCode.LINK_ERROR_SEND)
                }
            }
        } else {
            //message illegal 消息非法
            Single.just(LinkDispatchCode.LINK_ERROR_ACTION_DATA)
        }
    }

    /**
     * Adapts Glide's callback to a Single that only ever emits success: a failed load or a null
     * bitmap falls back to the decoded R.drawable.push resource. A null thumb is passed to Glide
     * as is.
     */
    private fun getThumb(thumb: String?): Single<Bitmap> {
        return Single.create<Bitmap>{ emitter ->
            Glide.with(androidApp)
                .load(thumb)
                .asBitmap()
                .into(object : SimpleTarget<Bitmap>() {
                    override fun onLoadFailed(e: java.lang.Exception?, errorDrawable: Drawable?) {
                        val placehoder = BitmapFactory.decodeResource(res, R.drawable.push)
                        emitter.onSuccess(placehoder)
                    }

                    override fun onResourceReady(
                        resource: Bitmap?,
                        glideAnimation: GlideAnimation<in Bitmap>?
                    ) {
                        if (resource != null) {
                            emitter.onSuccess(resource)
                        } else {
                            val placehoder =
                                BitmapFactory.decodeResource(res, R.drawable.push)
                            emitter.onSuccess(placehoder)
                        }
                    }

                })
        }
    }

    /**
     * Uses path as the media URL and falls back from description to title; the thumbnail is added
     * afterwards by the caller.
     */
    private fun createMessage(wxMessage: WxMessageData): WXMediaMessage? {
        // create share msg
        return when (wxMessage.wxMsgType) {
            // music
            WxModelMsgType.WXMusic -> {
                val msg = WXMusicObject()
                // For music the path holds the music URL.
                msg.musicUrl = wxMessage.path
                val wxMediaMessage = WXMediaMessage()
                wxMediaMessage.mediaObject = msg
                wxMediaMessage.title = wxMessage.title
                wxMediaMessage.description = wxMessage.description ?: wxMessage.title
                wxMediaMessage
            }
            // text
            WxModelMsgType.WXText -> {
                val textObj = WXTextObject()
                // Text messages set no title; e.g. a null description with title "Hi" gives text
                // "Hi", which also becomes the message description.
                textObj.text = wxMessage.description ?: wxMessage.title
                val wxMediaMessage = WXMediaMessage()
                wxMediaMessage.mediaObject = textObj
                wxMediaMessage.description = textObj.text
                wxMediaMessage
            }
            // video
            WxModelMsgType.WXVideo -> {
                val msg = WXVideoObject()
                msg.videoUrl = wxMessage.path
                val wxMediaMessage = WXMediaMessage()
                wxMediaMessage.mediaObject = msg
                wxMediaMessage.title = wxMessage.title
                wxMediaMessage.description = wxMessage.description ?: wxMessage.title
                wxMediaMessage
            }
            // web page
            WxModelMsgType.WXWebPage -> {
                val msg = WXWebpageObject()
                msg.webpageUrl = wxMessage.path
                val wxMediaMessage = WXMediaMessage()
                wxMediaMessage.mediaObject = msg
                wxMediaMessage.title = wxMessage.title
                wxMediaMessage.description = wxMessage.description ?: wxMessage.title
                wxMediaMessage
            }
            else -> {
                null
            }

        }
    }


    /**
     * Unlike the share path, sendReq runs as soon as this method is called, not on subscription.
     * Both a null message and a false result give LINK_ERROR_SEND.
     */
    private fun createAndSendMiniProgramMsg(appId: String, wxMessage: WxMessageData?): Single<Int> {
        val isSuccess = if (wxMessage != null) {
            val req = WXLaunchMiniProgram.Req()
            // userName receives the origin ID, which dispatchWxMinProgram copies from the link's
            // originName field.
            req.userName = wxMessage.miniOriginID
            req.path = wxMessage.path
            req.miniprogramType = wxMessage.miniProgramType
            WXAPIFactory.createWXAPI(androidApp, appId).sendReq(req)
        } else {
            null
        }
        val code = if (isSuccess == true) LinkDispatchCode.LINK_OK else LinkDispatchCode.LINK_ERROR_SEND
        return Single.just(code)
    }
}
