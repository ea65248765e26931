/*
 * Holds a user's wallet and month-card state as an immutable data class and converts it to and
 * from JSON through its companion, which extends the library's ObjectJsonAdapter. Reading streams
 * Jackson tokens: each field starts from a default in a local variable, matching keys overwrite
 * it, and the object is built once at the closing brace. Writing emits each scalar property by
 * name and writes the three nested objects only when they are non-null. Input that is not a JSON
 * object maps to one shared default instance.
 */
package com.bridevo.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter
import java.io.IOException
import java.io.Serializable
import kotlin.jvm.JvmField

/**
 * 用户钱包信息
 */
data class MPaymentInfo(
    @JvmField val isInsuranceEnable: Boolean,
    @JvmField val userCanBuyMonthCard: Int,
    @JvmField val balance: Int,
    @JvmField val shThirdAccount: Int,
    @JvmField val hasSHThirdAccount: Boolean,
    @JvmField val isThirdAccountVisible: Boolean,
    @JvmField val deposit: Int,
    @JvmField val freeDeposit: String,
    @JvmField val expireTime: Long,
    @JvmField val paySource: Int,
    @JvmField val redirectUrl: String,
    @JvmField val noAuthPay: Int,
    @JvmField val hasValidMonthCard: Int,
    /**
     * 包月卡名称
     */
    @JvmField val monthCardName: String,
    /**
     * 包月卡失效时间
     */
    @JvmField val monthCardExpireTime: Long,
    /**
     * 包月卡背景图url
     */
    @JvmField val monthCardBackgroundUrl: String,
    @JvmField val userCanRenewCard: Int,
    @JvmField val freeUserCanBuyMonthCard: Int,
    @JvmField val locationCardTrade: Int,
    @JvmField val cardActive: Int,
    @JvmField val monthCardRestDays: Int,
    /**
     * 免费车主支付后跳转表单的URL
     */
    @JvmField val payFreeRiderUrl: String,
    /**
     * 免费车主支付后跳转表单的图片URL
     */
    @JvmField val payFreeRiderPicUrl: String,
    /**
     * 用户在平台的总过的红包金额
     */
    @JvmField val redPacketTotal: Long,
    @JvmField val wechatDeductionBalance: Int,
    @JvmField val doesUserHaveOpportunity: Boolean,
    @JvmField val myWalletMessage: String,
    @JvmField val carShareDeposit: MCarShareDeposit?,
    /**
     * 我的页面底部推荐位（老司机与费用详情）配图链接
     */
    @JvmField val walletCardPic: String,
    /**
     * 我的页面底部推荐位（老司机与费用详情）标签主名称
     */
    @JvmField val walletCardName: String,
    /**
     * 我的页面底部推荐位（老司机与费用详情）标签副标题
     */
    @JvmField val walletCardTitle: String,
    /**
     * 我的页面底部推荐位（老司机与费用详情）标签logo url
     */
    @JvmField val walletCardLogo: String,
    /**
     * 我的页面底部推荐位（老司机与费用详情）标签正文第一部分
     */
    @JvmField val walletCardStatusOne: String,
    /**
     * 我的页面底部推荐位（老司机与费用详情）标签正文第2部分
     */
    @JvmField val walletCardStatusTwo: String,
    /**
     * 我的页面底部推荐位（老司机与费用详情）标签最后操作部分
     */
    @JvmField val walletCardAction: String,
    /**
     * 我的页面底部推荐位（老司机与费用详情）标签branch分享标签
     */
    @JvmField val walletCardPromotion: String,
    /**
     * 我的页面底部推荐位（老司机与费用详情）标签跳转链接
     */
    @JvmField val walletCardActionLink: String,
    @JvmField val autoRenewCode: Int,
    /**
     * 钱包页包月卡消息提示
     */
    @JvmField val autoRenewMessage: String,
    /**
     * 钱包页详情页自动续费卡片标题
     */
    @JvmField val autoRenewTitle: String,
    /**
     * 我的页面底部推荐位（老司机与费用详情）标签 分享链接
     */
    @JvmField val walletCardPicLink: String,
    @JvmField val fanciCardShareInfo: MFanciCardShareInfo?,
    /**
     * 是否拥有月卡
     */
    @JvmField val hasValidFanciCard: Int,
    @JvmField val ridePanelFreeUserType: String,
    /**
     * 免密支付未使用弹窗提示内容
     */
    @JvmField val ridePanelFreeMessage: String,
    /**
     * 月卡还剩多久过期
     */
    @JvmField val monthCardHint: String,
    @JvmField val redeemCardIndication: String,
    @JvmField val redeemCardUrl: String,
    @JvmField val monthCardDurationMins: Int,
    @JvmField val couponSale: CouponSale?
): Serializable{

    // The companion object is itself the adapter, so callers reach parse, serializeFields and
    // empty through the class name, in the same way this code calls nullAdapter() and serialize on
    // its nested types.
    companion object : ObjectJsonAdapter<MPaymentInfo>(){
        @Throws(IOException::class)
        override fun parse(jp: JsonParser): MPaymentInfo {
            // The parser must already sit on this value's first token. Anything other than an
            // opening brace (a JSON null, a string, an array) is treated as absent. skipChildren
            // moves past a whole array or object and does nothing for a scalar, then the shared
            // empty instance is returned. For example, a value of [1,2] yields emptyInfo with the
            // parser left on its closing bracket.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            // Every local starts from the same default that emptyInfo uses. A key missing from the
            // JSON keeps that default. A key that appears twice keeps its last value, because each
            // match simply reassigns.
            var isInsuranceEnable = false
            var userCanBuyMonthCard = 0
            var balance = 0
            var shThirdAccount = 0
            var hasSHThirdAccount = false
            var isThirdAccountVisible = false
            var deposit = 0
            var freeDeposit = ""
            var expireTime = 0L
            var paySource = 0
            var redirectUrl = ""
            var noAuthPay = 0
            var hasValidMonthCard = 0
            var monthCardName = ""
            var monthCardExpireTime = 0L
            var monthCardBackgroundUrl = ""
            var userCanRenewCard = 0
            var freeUserCanBuyMonthCard = 0
            var locationCardTrade = 0
            var cardActive = 0
            var monthCardRestDays = 0
            var payFreeRiderUrl = ""
            var payFreeRiderPicUrl = ""
            var redPacketTotal = 0L
            var wechatDeductionBalance = 0
            var doesUserHaveOpportunity = false
            var myWalletMessage = ""
            // The nested objects default to null rather than to an empty instance, so an absent
            // key gives null and serializeFields later omits that key.
            var carShareDeposit: MCarShareDeposit? = null
            var walletCardPic = ""
            var walletCardName = ""
            var walletCardTitle = ""
            var walletCardLogo = ""
            var walletCardStatusOne = ""
            var walletCardStatusTwo = ""
            var walletCardAction = ""
            var walletCardPromotion = ""
            var walletCardActionLink = ""
            var autoRenewCode = 0
            var autoRenewMessage = ""
            var autoRenewTitle = ""
            var walletCardPicLink = ""
            var fanciCardShareInfo: MFanciCardShareInfo? = null
            var hasValidFanciCard = 0
            var ridePanelFreeUserType = ""
            var ridePanelFreeMessage = ""
            var monthCardHint = ""
            var redeemCardIndication = ""
            var redeemCardUrl = ""
            var monthCardDurationMins = 0
            var couponSale: CouponSale? = null
            // Each pass starts on a FIELD_NAME token, and this object's closing brace ends the
            // loop. This relies on each pass consuming its whole value, otherwise an inner closing
            // brace would stop the loop early.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                // The key is captured while the parser is still on the FIELD_NAME token, before
                // the next call moves it onto the value.
                val fieldName = jp.currentName
                // Advancing onto the value lets the value accessors read it and lets the nested
                // adapters start on that value's opening brace.
                jp.nextToken()
                // Scalar reads use Jackson's lenient conversions. valueAsInt turns "12" into 12
                // and null into 0. valueAsBoolean turns 1 into true. getValueAsString("") turns 5
                // into "5" and null into "". A wrongly typed value therefore falls back to a
                // default, and key order in the input does not matter. Unknown keys are only
                // reported through logUnknownField.
                when (fieldName) {
                    "isInsuranceEnable" -> isInsuranceEnable = jp.valueAsBoolean
                    "userCanBuyMonthCard" -> userCanBuyMonthCard = jp.valueAsInt
                    "shThirdAccount" -> shThirdAccount = jp.valueAsInt
                    "balance" -> balance = jp.valueAsInt
                    "redPacketTotal" -> redPacketTotal = jp.valueAsLong
                    "isThirdAccountVisible" -> isThirdAccountVisible = jp.valueAsBoolean
                    "freeDeposit" -> freeDeposit = jp.getValueAsString("")
                    "deposit" -> deposit = jp.valueAsInt
                    "hasSHThirdAccount" -> hasSHThirdAccount = jp.valueAsBoolean
                    "expireTime" -> expireTime = jp.valueAsLong
                    "paySource" -> paySource = jp.valueAsInt
                    "redirectUrl" -> redirectUrl = jp.getValueAsString("")
                    "noAuthPay" -> noAuthPay = jp.valueAsInt
                    "hasValidMonthCard" -> hasValidMonthCard = jp.valueAsInt
                    "monthCardName" -> monthCardName = jp.getValueAsString("")
                    "monthCardExpireTime" -> monthCardExpireTime = jp.valueAsLong
                    "monthCardBackgroundUrl" -> monthCardBackgroundUrl = jp.getValueAsString("")
                    "userCanRenewCard" -> userCanRenewCard = jp.valueAsInt
                    "freeUserCanBuyMonthCard" -> freeUserCanBuyMonthCard = jp.valueAsInt
                    "locationCardTrade" -> locationCardTrade = jp.valueAsInt
                    "cardActive" -> cardActive = jp.valueAsInt
                    "monthCardRestDays" -> monthCardRestDays = jp.valueAsInt
                    "payFreeRiderUrl" -> payFreeRiderUrl = jp.getValueAsString("")
                    "payFreeRiderPicUrl" -> payFreeRiderPicUrl = jp.getValueAsString("")
                    "wechatDeductionBalance" -> wechatDeductionBalance = jp.valueAsInt
                    "doesUserHaveOpportunity" -> doesUserHaveOpportunity = jp.valueAsBoolean
                    "myWalletMessage" -> myWalletMessage = jp.getValueAsString("")
                    "carShareDeposit" -> carShareDeposit = MCarShareDeposit.nullAdapter().parse(jp)
                    "walletCardPic" -> walletCardPic = jp.getValueAsString("")
                    "walletCardName" -> walletCardName = jp.getValueAsString("")
                    "walletCardTitle" -> walletCardTitle = jp.getValueAsString("")
                    "walletCardLogo" -> walletCardLogo = jp.getValueAsString("")
                    "walletCardStatusOne" -> walletCardStatusOne = jp.getValueAsString("")
                    "walletCardStatusTwo" -> walletCardStatusTwo = jp.getValueAsString("")
                    "walletCardAction" -> walletCardAction = jp.getValueAsString("")
                    "walletCardPromotion" -> walletCardPromotion = jp.getValueAsString("")
                    "walletCardActionLink" -> walletCardActionLink = jp.getValueAsString("")
                    "autoRenewCode" -> autoRenewCode = jp.valueAsInt
                    "autoRenewMessage" -> autoRenewMessage = jp.getValueAsString("")
                    "autoRenewTitle" -> autoRenewTitle = jp.getValueAsString("")
                    "walletCardPicLink" -> walletCardPicLink = jp.getValueAsString("")
                    "fanciCardShareInfo" -> fanciCardShareInfo = MFanciCardShareInfo.nullAdapter().parse(jp)
                    "hasValidFanciCard" -> hasValidFanciCard = jp.valueAsInt
                    "ridePanelFreeUserType" -> ridePanelFreeUserType = jp.getValueAsString("")
                    "ridePanelFreeMessage" -> ridePanelFreeMessage = jp.getValueAsString("")
                    "monthCardHint" -> monthCardHint = jp.getValueAsString("")
                    "redeemCardIndication" -> redeemCardIndication = jp.getValueAsString("")
                    "redeemCardUrl" -> redeemCardUrl = jp.getValueAsString("")
                    "monthCardDurationMins" -> monthCardDurationMins = jp.valueAsInt
                    "couponSale" -> couponSale = CouponSale.nullAdapter().parse(jp)
                    else -> JsonAdapterGlobalConfig.logUnknownField(fieldName, this)
                }
                // skipChildren acts only when the current token is START_OBJECT or START_ARRAY,
                // and then jumps to the matching end; after a scalar it does nothing. It consumes
                // an object or array found under an unknown key, or under a key read as a scalar,
                // so the next nextToken lands on the following key.
                jp.skipChildren()
            }
            // Arguments are positional and must follow the constructor's declaration order.
            // Neighbours often share a type (balance and shThirdAccount are both Int), so a swap
            // would still compile. A new field needs a local default, a when branch, a slot here,
            // a value in emptyInfo and a write in serializeFields.
            return MPaymentInfo(
                isInsuranceEnable, userCanBuyMonthCard,
                balance, shThirdAccount, hasSHThirdAccount,
                isThirdAccountVisible, deposit, freeDeposit,
                expireTime, paySource, redirectUrl,
                noAuthPay, hasValidMonthCard, monthCardName, monthCardExpireTime,
                monthCardBackgroundUrl, userCanRenewCard, freeUserCanBuyMonthCard,
                locationCardTrade, cardActive, monthCardRestDays, payFreeRiderUrl,
                payFreeRiderPicUrl, redPacketTotal, wechatDeductionBalance,
                doesUserHaveOpportunity, myWalletMessage, carShareDeposit, walletCardPic,
                walletCardName, walletCardTitle, walletCardLogo, walletCardStatusOne,
                walletCardStatusTwo, walletCardAction, walletCardPromotion, walletCardActionLink,
                autoRenewCode, autoRenewMessage, autoRenewTitle, walletCardPicLink,
                fanciCardShareInfo, hasValidFanciCard, ridePanelFreeUserType, ridePanelFreeMessage,
                monthCardHint, redeemCardIndication, redeemCardUrl, monthCardDurationMins,
                couponSale
            )
        }

        /**
         * Writes only the key/value entries; nothing here opens or closes an object, so the
         * generator must already be inside an open object. Key names match the strings parse
         * switches on. The write order differs from the parse branches, which does no harm because
         * parse ignores order.
         */
        @Throws(IOException::class)
        override fun serializeFields(t: MPaymentInfo, jg: JsonGenerator) {
            jg.writeBooleanField("isInsuranceEnable", t.isInsuranceEnable)

            // Int properties take the Int overload of writeNumberField. expireTime,
            // monthCardExpireTime and redPacketTotal take the Long overload, and parse reads those
            // same three keys with valueAsLong, so read and write widths line up per key.
            jg.writeNumberField("userCanBuyMonthCard",t.userCanBuyMonthCard)
            jg.writeNumberField("balance",t.balance)
            jg.writeNumberField("shThirdAccount",t.shThirdAccount)

            jg.writeBooleanField("hasSHThirdAccount",t.hasSHThirdAccount)
            jg.writeBooleanField("isThirdAccountVisible",t.isThirdAccountVisible)
            jg.writeNumberField("deposit",t.deposit)
            // Strings are non-null in this class, so writeStringField emits a JSON string here,
            // never a JSON null.
            jg.writeStringField("freeDeposit",t.freeDeposit)
            jg.writeNumberField("expireTime",t.expireTime)
            jg.writeNumberField("paySource",t.paySource)
            jg.writeStringField("redirectUrl",t.redirectUrl)
            jg.writeNumberField("noAuthPay",t.noAuthPay)
            jg.writeNumberField("hasValidMonthCard",t.hasValidMonthCard)
            jg.writeStringField("monthCardName",t.monthCardName)
            jg.writeNumberField("monthCardExpireTime",t.monthCardExpireTime)
            jg.writeStringField("monthCardBackgroundUrl",t.monthCardBackgroundUrl)
            jg.writeNumberField("userCanRenewCard",t.userCanRenewCard)
            jg.writeNumberField("freeUserCanBuyMonthCard",t.freeUserCanBuyMonthCard)
            jg.writeNumberField("locationCardTrade",t.locationCardTrade)
            jg.writeNumberField("cardActive",t.cardActive)
            jg.writeNumberField("monthCardRestDays",t.monthCardRestDays)
            jg.writeStringField("payFreeRiderUrl",t.payFreeRiderUrl)
            jg.writeStringField("payFreeRiderPicUrl",t.payFreeRiderPicUrl)
            jg.writeNumberField("redPacketTotal",t.redPacketTotal)
            jg.writeNumberField("wechatDeductionBalance",t.wechatDeductionBalance)
            jg.writeBooleanField("doesUserHaveOpportunity",t.doesUserHaveOpportunity)
            jg.writeStringField("myWalletMessage",t.myWalletMessage)
            // A null nested object is left out entirely rather than written as a JSON null. When
            // parse later finds no such key, its local stays null, so null comes back as null
            // after a write-then-read round trip.
            if (t.carShareDeposit != null) {
                // Inside an object Jackson needs a field name before each value, so the name is
                // written here and the nested type's serialize call supplies what follows it.
                jg.writeFieldName("carShareDeposit")
                MCarShareDeposit.serialize(t.carShareDeposit,jg,true)
            }
            jg.writeStringField("walletCardPic",t.walletCardPic)
            jg.writeStringField("walletCardName",t.walletCardName)
            jg.writeStringField("walletCardTitle",t.walletCardTitle)
            jg.writeStringField("walletCardLogo",t.walletCardLogo)
            jg.writeStringField("walletCardStatusOne",t.walletCardStatusOne)
            jg.writeStringField("walletCardStatusTwo",t.walletCardStatusTwo)
            jg.writeStringField("walletCardAction",t.walletCardAction)
            jg.writeStringField("walletCardPromotion",t.walletCardPromotion)
            jg.writeStringField("walletCardActionLink",t.walletCardActionLink)
            jg.writeNumberField("autoRenewCode",t.autoRenewCode)
            jg.writeStringField("autoRenewMessage",t.autoRenewMessage)
            jg.writeStringField("autoRenewTitle",t.autoRenewTitle)
            jg.writeStringField("walletCardPicLink",t.walletCardPicLink)
            if (t.fanciCardShareInfo != null) {
                jg.writeFieldName("fanciCardShareInfo")
                MFanciCardShareInfo.serialize(t.fanciCardShareInfo,jg,true)
            }
            jg.writeNumberField("hasValidFanciCard",t.hasValidFanciCard)
            jg.writeStringField("ridePanelFreeUserType",t.ridePanelFreeUserType)
            jg.writeStringField("ridePanelFreeMessage",t.ridePanelFreeMessage)
            jg.writeStringField("monthCardHint",t.monthCardHint)
            jg.writeStringField("redeemCardIndication",t.redeemCardIndication)
            jg.writeStringField("redeemCardUrl",t.redeemCardUrl)
            jg.writeNumberField("monthCardDurationMins",t.monthCardDurationMins)
            // couponSale is the last entry written. When all three nested objects are null, the
            // output holds exactly the 47 scalar keys.
            if (t.couponSale != null) {
                jg.writeFieldName("couponSale")
                CouponSale.serialize(t.couponSale,jg,true)
            }
        }

        /**
         * One shared instance built from the same defaults parse starts from, in the same
         * positional order. Every property is a val, so giving this object to each caller that
         * asks for empty cannot let one caller change what another sees.
         */
        private val emptyInfo = MPaymentInfo(false,0,0,0,
            false,false,0,"",0L,0,"",0,0,"",
            0L,"",0,0,0,0,0,"","",0L,
            0,false,"",null,"","","","",
            "","","","","",0,"","","",null,
            0,"","","","","",0,null)

        /**
         * Returns the cached emptyInfo on each access instead of constructing a new object, so
         * every non-object result from parse is the same reference.
         */
        override val empty: MPaymentInfo
            get() = emptyInfo
    }

}
