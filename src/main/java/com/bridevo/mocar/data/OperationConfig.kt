/*
 * Holds one city's operation settings as an immutable value and converts them to and from JSON
 * with a hand-written streaming adapter in the companion object. parse walks the fields of one
 * JSON object and starts every property from the same default that empty uses. It overwrites only
 * the keys it recognises and builds the object once at the end. serializeFields writes the
 * properties back under the same JSON keys, several of which differ from the property names, such
 * as preciousOn for treasureOn and balanceSettle for weChatNoAuthPayOn. Adding a property means
 * changing the constructor, empty, the parse locals and branch, the final constructor call and
 * serializeFields together, since they rely on positional order or matching keys.
 */
package com.bridevo.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import kotlin.jvm.JvmField
import org.zaldafen.kotlinparsergenerator.JsonAdapter
import org.zaldafen.kotlinparsergenerator.JsonAdapterGlobalConfig
import org.zaldafen.kotlinparsergenerator.ObjectJsonAdapter

// 运营配置
data class OperationConfig (
    @JvmField val stale: Int,
    @JvmField val currency: CurrencyEnum,
    @JvmField val country: CountryEnum,
    @JvmField val isInLaunchedCountry: Boolean,
    @JvmField val cityCode: String,
    @JvmField val localBaiduCityCode: String?,
    @JvmField val version: Int,
    @JvmField val bounds: List<OperationBoundConfig>,
    @JvmField val operationCard: OperationCardConfig,
    @JvmField val bikes: List<BikeConfig>,
    @JvmField val moped: MopedConfig,
    @JvmField val supportedLanguage: List<String>,
    @JvmField val deposit: DepositConfig,
    @JvmField val redPacket: RedPacketConfig,
    @JvmField val operationIcon: OperationIconConfig,
    @JvmField val treasureOn: Boolean,
    @JvmField val treasureIcon: TreasureIconConfig,
    @JvmField val treasureActivityId: String,

    @JvmField val insuranceOn: Boolean,
    @JvmField val modouOn: Boolean,
    @JvmField val weChatNoAuthPayOn: Boolean,
    @JvmField val geoFencingOn: Boolean, //是否打开电子围栏功能
    @JvmField val lotharPenaltyOn: Boolean,  //是否开通乱停罚款
    @JvmField val operationGeoFencingOn: Boolean, //是否开通运营电子围栏
    @JvmField val shareModou: String,
    @JvmField val warnModou: String,
    @JvmField val pictureUploadingMethod: Int,
    @JvmField val mapDirectionSwitch: Boolean,
    @JvmField val imRobotSwitch: String,
    @JvmField val enforceBlueToothUnlock: Boolean,//强行蓝牙开锁
    @JvmField val enableNearbyUnlock: Boolean,  //是否打开近场开锁
    @JvmField val lotharJson: LotharInfo?,
    @JvmField val cdnAbtestFeatureFlagUrl: String, //cdn开关配置表url

    @JvmField val redBikeNewEntrance: Boolean,
    @JvmField val redBikeFenceEnable: Boolean,// 是否打开红货的电子围栏
    @JvmField val moCoinScheduEnable: Boolean,// 是否打开魔币闪付
    @JvmField val scheduDoc: String, //魔币闪付的doc
    @JvmField val scheduMoCoin: Int, //魔币闪付需要的魔币数量
    @JvmField val scan_code_before_lock_switch: Boolean,  //扫码前置开关
    @JvmField val illegallyOpen: Int
) : Serializable {
    // Looks up the config for a bike type through a fixed fallback chain and never returns null.
    // An exact type match wins. A missing MOPED falls back to CLASSIC only, and any other missing
    // type except LITE falls back to LITE. If that fallback is also absent, or LITE itself is
    // missing, a default BikeConfig carrying the requested type is built. For example, with bikes
    // holding only LITE, bike(CLASSIC) returns the LITE entry, whose type is LITE. bike(MOPED)
    // gets the default, because CLASSIC is absent and there is no second step to LITE.
    fun bike(type: BikeType): BikeConfig {
        return bikes.firstOrNull { it.type == type } ?: (if (type == BikeType.MOPED) {
            bikes.firstOrNull { it.type == BikeType.CLASSIC }
        } else if (type != BikeType.LITE) {
            bikes.firstOrNull { it.type == BikeType.LITE }
        } else {
            // LITE has no further fallback, so this null sends it straight to the default below.
            null
        }) ?: BikeConfig(type, "", 50, 1800, null, null, null, "", "", 0, 0, 0)
    }

    // True when any entry in bikes has type SPOCK. Unlike bike(), no fallback applies here, so an
    // empty list gives false.
    fun isSupportSpock(): Boolean = bikes.firstOrNull { it.type == BikeType.SPOCK } != null

    // The companion object is the adapter itself, so callers parse and serialize through
    // OperationConfig.parse and OperationConfig.serialize, the same way this class calls the
    // nested config companions.
    companion object : ObjectJsonAdapter<OperationConfig>() {
        /**
         * Arguments are positional and must follow the 40-parameter constructor order. Each value
         * equals the matching default in parse, so an object with no known keys parses to an
         * instance equal to empty.
         */
        override val empty = OperationConfig(0, CurrencyEnum.RMB, CountryEnum.China, false, "", null, 0, listOf(), OperationCardConfig.empty, listOf(), MopedConfig.empty,listOf(), DepositConfig.empty, RedPacketConfig.empty, OperationIconConfig.empty, false, TreasureIconConfig.empty, "", false,  false,false, false, false,false,"","",0, false, "", false, false, null, "", false, false, false, "", 0, false,  0)


        /**
         * Expects the parser to be on the object's START_OBJECT token. When it returns normally
         * after the loop, the parser is left on the matching END_OBJECT. Unknown keys are logged
         * and skipped, and missing keys keep their defaults.
         */
        override fun parse(jp: JsonParser): OperationConfig {
            // Any other token, such as null, a number or an array, is skipped as one whole value
            // and replaced by empty instead of failing.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            // These start values mirror empty field by field, so a missing key cannot be told
            // apart from a key that holds the default.
            var stale = 0
            var currency = CurrencyEnum.RMB
            var country = CountryEnum.China
            var isInLaunchedCountry = false
            var cityCode = ""
            var localBaiduCityCode : String? = null
            var version = 0
            var bounds = listOf<OperationBoundConfig>()
            var operationCard = OperationCardConfig.empty
            var bikes = listOf<BikeConfig>()
            var moped = MopedConfig.empty
            var supportedLanguage = listOf<String>()
            var deposit = DepositConfig.empty
            var redPacket = RedPacketConfig.empty
            var operationIcon = OperationIconConfig.empty
            var treasureOn = false
            var treasureIcon = TreasureIconConfig.empty
            var treasureActivityId = ""

            var insuranceOn = false
            var modouOn = false
            var weChatNoAuthPayOn = false
            var geoFencingOn = false
            var lotharPenaltyOn = false
            var operationGeoFencingOn = false
            var shareModou = ""
            var warnModou = ""
            var pictureUploadingMethod = 0
            var mapDirectionSwitch = false
            var imRobotSwitch = ""
            var enforceBlueToothUnlock = false
            var enableNearbyUnlock = false
            var lotharJson : LotharInfo? = null
            var cdnAbtestFeatureFlagUrl = ""

            var redBikeNewEntrance = false
            var redBikeFenceEnable = false
            var moCoinScheduEnable = false
            var scheduDoc = ""
            var scheduMoCoin = 0

            var scan_code_before_lock_switch = false
            var illegallyOpen = 0


            // Each pass starts on a FIELD_NAME token. The loop ends when the token after a field's
            // value is the object's END_OBJECT.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val name = jp.currentName
                // Moves from the field name onto its value, which every branch below reads from.
                jp.nextToken()

                // Plain valueAsInt and valueAsBoolean fall back to 0 and false when a value cannot
                // be converted, and Jackson reads a non-zero integer as true. getValueAsString("")
                // turns a JSON null into an empty string. Fields routed through intToBoolean,
                // nyStringToBoolean, intToCurrencyEnum, intToCountryEnum and commaSeparatedStrings
                // follow those adapters' own wire formats. If a key appears twice, both copies are
                // read and the last one wins.
                when (name) {
                    "stale" -> stale = jp.valueAsInt
                    "currency" -> currency = intToCurrencyEnum.parse(jp)
                    "country" -> country = intToCountryEnum.parse(jp)
                    "isInLaunchedCountry" -> isInLaunchedCountry = jp.valueAsBoolean
                    "cityCode" -> cityCode = jp.getValueAsString("")
                    "localBaiduCityCode" -> localBaiduCityCode = JsonAdapter.stringAdapter.nullAdapter().parse(jp)
                    "version" -> version = jp.valueAsInt
                    "operationBoundsConfig" -> bounds = OperationBoundConfig.arrayAdapter().parse(jp)
                    "operationCardConfig" -> operationCard = OperationCardConfig.parse(jp)
                    "bikeTypes" -> bikes = BikeConfig.arrayAdapter().parse(jp)
                    "moped" -> moped = MopedConfig.parse(jp)
                    "lang" -> supportedLanguage = commaSeparatedStrings.parse(jp)
                    "depositConfigInfo" -> deposit = DepositConfig.parse(jp)
                    "redPacket" -> redPacket = RedPacketConfig.parse(jp)
                    "operationIcon" -> operationIcon = OperationIconConfig.parse(jp)
                    "preciousOn" -> treasureOn = intToBoolean.parse(jp)
                    "preciousIcon" -> treasureIcon = TreasureIconConfig.parse(jp)
                    "preciousId" -> treasureActivityId = jp.getValueAsString("")

                    "insuranceOn" -> insuranceOn = nyStringToBoolean.parse(jp)
                    "modouOn" -> modouOn = intToBoolean.parse(jp)
                    "balanceSettle" -> weChatNoAuthPayOn = intToBoolean.parse(jp)
                    "geoFencingOn" -> geoFencingOn = intToBoolean.parse(jp)
                    "lotharPenaltyOpenCity" -> lotharPenaltyOn = intToBoolean.parse(jp)
                    "operationGeoFencingOn" -> operationGeoFencingOn = intToBoolean.parse(jp)
                    "shareModou" -> shareModou = jp.getValueAsString("")
                    "warnModou" -> warnModou = jp.getValueAsString("")
                    "uploadMethod" -> pictureUploadingMethod = jp.valueAsInt
                    "mapDirectionSwitch" -> mapDirectionSwitch = jp.valueAsBoolean
                    "imRobotSwitch" -> imRobotSwitch = jp.getValueAsString("")
                    "enforceBlueToothUnlock" -> enforceBlueToothUnlock = jp.valueAsBoolean
                    "enableNearbyUnlock" -> enableNearbyUnlock = jp.valueAsBoolean
                    "lotharJson" -> lotharJson = LotharInfo.nullAdapter().parse(jp)
                    "cdnAbtestFeatureFlagUrl" -> cdnAbtestFeatureFlagUrl = jp.getValueAsString("")

                    "redBikeNewEntrance" -> redBikeNewEntrance = jp.valueAsBoolean
                    "redBikeFenceEnable" -> redBikeFenceEnable = jp.valueAsBoolean
                    "moCoinScheduEnable" -> moCoinScheduEnable = jp.valueAsBoolean
                    "scheduDoc" -> scheduDoc = jp.getValueAsString("")
                    "scheduMoCoin" -> scheduMoCoin = jp.valueAsInt

                    "scan_code_before_lock_switch" -> scan_code_before_lock_switch = jp.valueAsBoolean
                    "illegallyOpen" -> illegallyOpen = jp.valueAsInt

                    else -> JsonAdapterGlobalConfig.logUnknownField(name, this)
                }

                // For a scalar value this does nothing. For an object or array left unread, as
                // with an unknown key, it jumps to the matching end token, so the loop never
                // mistakes nested keys for top-level ones.
                jp.skipChildren()
            }

            // The arguments are positional again. Swapping two same-typed neighbours, such as two
            // Booleans, would still compile but would silently store values in the wrong
            // properties.
            return OperationConfig(stale, currency, country, isInLaunchedCountry, cityCode, localBaiduCityCode, version, bounds, operationCard, bikes, moped, supportedLanguage, deposit, redPacket, operationIcon, treasureOn, treasureIcon, treasureActivityId, insuranceOn, modouOn, weChatNoAuthPayOn, geoFencingOn, lotharPenaltyOn,  operationGeoFencingOn, shareModou, warnModou, pictureUploadingMethod, mapDirectionSwitch, imRobotSwitch, enforceBlueToothUnlock, enableNearbyUnlock, lotharJson, cdnAbtestFeatureFlagUrl, redBikeNewEntrance, redBikeFenceEnable, moCoinScheduEnable, scheduDoc, scheduMoCoin, scan_code_before_lock_switch, illegallyOpen)
        }

        /**
         * Writes no START_OBJECT or END_OBJECT itself, only the fields, in a fixed order. Each key
         * is one that parse reads, so parsing the output gives an equal instance as long as the
         * nested adapters also round-trip.
         */
        override fun serializeFields(t: OperationConfig, jg: JsonGenerator) {
            jg.writeNumberField("stale", t.stale)
            jg.writeFieldName("currency")
            // The enum goes through the same adapter that parse uses, so the written form is the
            // one intToCurrencyEnum.parse accepts.
            intToCurrencyEnum.serialize(t.currency, jg, forFieldValue = true)
            jg.writeFieldName("country")
            intToCountryEnum.serialize(t.country, jg, forFieldValue = true)
            jg.writeBooleanField("isInLaunchedCountry", t.isInLaunchedCountry)
            jg.writeStringField("cityCode", t.cityCode)
            // A null code writes no key at all. parse then leaves the property at its null
            // default, so null survives the round trip.
            if (t.localBaiduCityCode != null) {
                jg.writeFieldName("localBaiduCityCode")
                JsonAdapter.stringAdapter.serialize(t.localBaiduCityCode, jg, forFieldValue = true)
            }
            jg.writeNumberField("version", t.version)
            jg.writeFieldName("operationBoundsConfig")
            OperationBoundConfig.arrayAdapter().serialize(t.bounds, jg, forFieldValue = true)
            jg.writeFieldName("operationCardConfig")
            OperationCardConfig.serialize(t.operationCard, jg, forFieldValue = true)
            jg.writeFieldName("bikeTypes")
            BikeConfig.arrayAdapter().serialize(t.bikes, jg, forFieldValue = true)
            jg.writeFieldName("moped")
            MopedConfig.serialize(t.moped, jg, forFieldValue = true)
            // supportedLanguage is written under lang through commaSeparatedStrings, the same
            // adapter parse reads it with.
            jg.writeFieldName("lang")
            commaSeparatedStrings.serialize(t.supportedLanguage, jg, forFieldValue = true)
            jg.writeFieldName("depositConfigInfo")
            DepositConfig.serialize(t.deposit, jg, forFieldValue = true)
            jg.writeFieldName("redPacket")
            RedPacketConfig.serialize(t.redPacket, jg, forFieldValue = true)
            jg.writeFieldName("operationIcon")
            OperationIconConfig.serialize(t.operationIcon, jg, forFieldValue = true)
            // treasureOn is written under preciousOn, the key parse reads it from.
            jg.writeFieldName("preciousOn")
            intToBoolean.serialize(t.treasureOn, jg, forFieldValue = true)
            jg.writeFieldName("preciousIcon")
            TreasureIconConfig.serialize(t.treasureIcon, jg, forFieldValue = true)
            jg.writeStringField("preciousId", t.treasureActivityId)

            jg.writeFieldName("insuranceOn")
            nyStringToBoolean.serialize(t.insuranceOn, jg, forFieldValue = true)
            jg.writeFieldName("modouOn")
            intToBoolean.serialize(t.modouOn, jg, forFieldValue = true)
            // balanceSettle is the wire key for weChatNoAuthPayOn, in both directions.
            jg.writeFieldName("balanceSettle")
            intToBoolean.serialize(t.weChatNoAuthPayOn, jg, forFieldValue = true)
            jg.writeFieldName("geoFencingOn")
            intToBoolean.serialize(t.geoFencingOn, jg, forFieldValue = true)
            jg.writeFieldName("lotharPenaltyOpenCity")
            intToBoolean.serialize(t.lotharPenaltyOn, jg, forFieldValue = true)
            jg.writeFieldName("operationGeoFencingOn")
            intToBoolean.serialize(t.operationGeoFencingOn, jg, forFieldValue = true)
            jg.writeStringField("shareModou", t.shareModou)
            jg.writeStringField("warnModou", t.warnModou)
            // pictureUploadingMethod is stored under the shorter uploadMethod key, as parse
            // expects.
            jg.writeNumberField("uploadMethod", t.pictureUploadingMethod)
            jg.writeBooleanField("mapDirectionSwitch", t.mapDirectionSwitch)
            jg.writeStringField("imRobotSwitch", t.imRobotSwitch)
            jg.writeBooleanField("enforceBlueToothUnlock", t.enforceBlueToothUnlock)
            jg.writeBooleanField("enableNearbyUnlock", t.enableNearbyUnlock)
            // Same rule as localBaiduCityCode: a null lotharJson is left out rather than written
            // as JSON null.
            if (t.lotharJson != null) {
                jg.writeFieldName("lotharJson")
                LotharInfo.serialize(t.lotharJson, jg, forFieldValue = true)
            }
            jg.writeStringField("cdnAbtestFeatureFlagUrl", t.cdnAbtestFeatureFlagUrl)
            jg.writeBooleanField("redBikeNewEntrance", t.redBikeNewEntrance)
            jg.writeBooleanField("redBikeFenceEnable", t.redBikeFenceEnable)
            jg.writeBooleanField("moCoinScheduEnable", t.moCoinScheduEnable)
            jg.writeStringField("scheduDoc", t.scheduDoc)
            jg.writeNumberField("scheduMoCoin", t.scheduMoCoin)


            // These last two keys match their property names exactly, so renaming either property
            // would also change the wire key parse looks for.
            jg.writeBooleanField("scan_code_before_lock_switch", t.scan_code_before_lock_switch)
            jg.writeNumberField("illegallyOpen", t.illegallyOpen)
        }
    }
}
