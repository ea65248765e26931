// Stands in for the records of the app's backend (service.rental.example) and of the Tencent map web service:
// cities, parkings, car types, cars, coupons, users, bookings, orders, payments and places, seeded from
// service-data.json and kept in memory by ServiceStandIn. Money in yuan, distances in metres.
package standin

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import kotlin.math.*

class City(val cityCode: String, val adcode: Int, val district: Int, val name: String, val province: String, val lat: Double, val lng: Double)

class Parking(val id: Int, val cityCode: String, val name: String, val address: String, val capacity: Int,
              val lat: Double, val lng: Double)

class CarType(val id: Int, val name: String, val carBrand: String, val vehicleType: String, val color: String,
              val seating: Int, val enduranceMileage: Int, val energyCapacity: Int, val fuelType: Int,
              val description: String, val img: String, val basicCharge: Double, val distanceCharge: Double,
              val timeCharge: Double, val insuranceFee: Double)

/** A car; [holder] is the user id of the booking or order that has it. lockState true = locked. */
class Car(val id: String, val plate: String, val typeId: Int, var parkingId: Int?, var lat: Double, var lng: Double,
          var energy: Int, var mileage: Int) {
    @Volatile var holder: String? = null
    @Volatile var lockState = true
    /** Car state a test may set: an open door, a lamp or the motor left on make lock-and-end answer 42009. */
    @Volatile var doorOpen = false
    @Volatile var lampOn = false
    @Volatile var motorOn = false
    var directionAngle = 0
    var flashes = 0
    var rings = 0
}

class Coupon(val id: String, val name: String, val amount: Double) { @Volatile var used = false }

/** state = the app's displayType: 1 normal, 2 ID to verify, 3 ID failed, 4 licence to upload, 5 licence failed,
 *  6 reviewing, 7 deposit to pay, 8 deposit refunding. */
class User(val id: String, val mobile: String) {
    var nickname = ""
    var gender = 0
    var avatar = ""
    @Volatile var state = 2
    @Volatile var depositPaid = false
    var contractAccepted = 0
    var idName: String? = null
    var idNumber: String? = null
    var pendingIdName: String? = null
    var pendingIdNumber: String? = null
    var licenseFile: String? = null
    val coupons = mutableListOf<Coupon>()
    val addresses = mutableListOf<Map<String, Any?>>()
    /** day number (server clock) -> cancels that day */
    val cancels = mutableMapOf<Long, Int>()
}

/** status: 0 reserved, 1 cancelled, 2 expired, 3 turned into an order. */
class Booking(val id: String, val userId: String, val carId: String, val parkingId: Int, val lat: Double, val lng: Double,
              val createTime: Long, val endTime: Long) { @Volatile var status = 0 }

/** status as the app's OrderStatus: 0 started, 1 need pay, 2 cancelled, 3 complete (paid). */
class Order(val id: String, val userId: String, val carId: String, val bookingId: String, val sourceParkingId: Int,
            val startTime: Long) {
    @Volatile var status = 0
    var endTime = 0L
    var distanceMeters = 0.0
    var destinationParkingId: Int? = null
    var totalFee = 0.0
    var deductionFee = 0.0
    var payFee = 0.0
    var payId = ""
    /** null = not chosen yet (the best coupon), "" = no coupon, else a coupon id */
    var couponChoice: String? = null
    var shortJourney = false
    @Volatile var isEvaluated = 0
    var score = 0
}

/** kind "order" or "deposit"; signed counts the signTicket calls (the WeChat requests handed out for it). */
class Payment(val payId: String, val kind: String, val userId: String, val orderId: String?, val amount: Double) {
    @Volatile var paid = false
    @Volatile var signed = 0
}

class Place(val id: String, val title: String, val address: String, val tel: String, val cityCode: String,
            val street: String, val lat: Double, val lng: Double)

class Seed(json: String) {
    private val root: JsonObject = JsonParser.parseString(json).asJsonObject
    private val settings = root.getAsJsonObject("settings")
    val reserveMinutes = settings["reserveMinutes"].asLong
    val cancelsPerDay = settings["cancelsPerDay"].asInt
    val depositAmount = settings["depositAmount"].asDouble
    val returnRadius = settings["returnRadiusMeters"].asDouble
    val shortTripMinutes = settings["shortTripMinutes"].asInt
    val shortTripMeters = settings["shortTripMeters"].asDouble
    val contract: JsonObject = root.getAsJsonObject("contract")
    val guide = root.getAsJsonArray("guide")
    val newUserCoupons = root.getAsJsonArray("newUserCoupons").map { it.asJsonObject }
    val files: Map<String, ByteArray> = root.getAsJsonObject("files").entrySet()
        .associate { it.key to java.util.Base64.getDecoder().decode(it.value.asString) }

    private fun list(name: String) = root.getAsJsonArray(name).map { it.asJsonObject }
    private fun JsonObject.s(k: String) = get(k)?.takeIf { !it.isJsonNull }?.asString
    private fun JsonObject.d(k: String) = get(k).asDouble
    private fun JsonObject.i(k: String) = get(k).asInt

    val cities = list("cities").map { City(it.s("cityCode")!!, it.i("adcode"), it.i("district"), it.s("name")!!, it.s("province")!!, it.d("lat"), it.d("lng")) }
    val parkings = list("parkings").map {
        Parking(it.i("id"), it.s("cityCode")!!, it.s("name")!!, it.s("address")!!, it.i("capacity"), it.d("lat"), it.d("lng"))
    }
    val carTypes = list("carTypes").map {
        CarType(it.i("id"), it.s("name")!!, it.s("carBrand")!!, it.s("vehicleType")!!, it.s("color")!!, it.i("seating"),
            it.i("enduranceMileage"), it.i("energyCapacity"), it.i("fuelType"), it.s("description")!!, it.s("img")!!,
            it.d("basicCharge"), it.d("distanceCharge"), it.d("timeCharge"), it.d("insuranceFee"))
    }
    fun cars() = list("cars").map { c ->
        val p = parkings.first { it.id == c.i("parkingId") }
        Car(c.s("id")!!, c.s("plate")!!, c.i("typeId"), p.id, p.lat, p.lng, c.i("energy"), c.i("mileage"))
    }
    fun users() = list("users").map { u ->
        User(u.s("id")!!, u.s("mobile")!!).apply {
            nickname = u.s("nickname") ?: ""
            gender = u.i("gender")
            state = u.i("state")
            depositPaid = u["depositPaid"].asBoolean
            contractAccepted = u.i("contractAccepted")
            idName = u.s("idName")
            idNumber = u.s("idNumber")
            u.getAsJsonArray("coupons").map { it.asJsonObject }.forEach { coupons += Coupon(it.s("id")!!, it.s("name")!!, it.d("amount")) }
        }
    }
    val places = list("places").map {
        Place(it.s("id")!!, it.s("title")!!, it.s("address")!!, it.s("tel") ?: "", it.s("cityCode")!!, it.s("street") ?: "", it.d("lat"), it.d("lng"))
    }
}

/** Great-circle distance in metres. */
fun distance(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
    val r = 6371000.0
    val dLat = Math.toRadians(lat2 - lat1)
    val dLng = Math.toRadians(lng2 - lng1)
    val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2).pow(2)
    return 2 * r * asin(sqrt(a))
}

fun bearing(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Int {
    val y = sin(Math.toRadians(lng2 - lng1)) * cos(Math.toRadians(lat2))
    val x = cos(Math.toRadians(lat1)) * sin(Math.toRadians(lat2)) -
            sin(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * cos(Math.toRadians(lng2 - lng1))
    return ((Math.toDegrees(atan2(y, x)) + 360) % 360).roundToInt()
}

fun money(v: Double) = Math.round(v * 100) / 100.0

/** Mainland ID number: 17 digits and a check character (digit or X) from the ISO 7064 MOD 11-2 checksum. */
fun chineseId(first17: String): String {
    val w = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    return first17 + "10X98765432"[(0 until 17).sumOf { (first17[it] - '0') * w[it] } % 11]
}

fun validChineseId(no: String) = Regex("^\\d{17}[\\dXx]$").matches(no) && chineseId(no.take(17)) == no.uppercase()

fun validChineseName(name: String) = Regex("^[\\u4e00-\\u9fa5·]{2,15}$|^[A-Za-z][A-Za-z .·]{1,39}$").matches(name.trim())
