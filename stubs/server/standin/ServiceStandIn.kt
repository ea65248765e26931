// Stands in for the app's backend service.rental.example (the app API under /api, the H5 pages under /h5, uploaded
// files under /files) and for the Tencent map web service apis.map.qq.com (/ws/geocoder, /ws/place, /ws/direction):
// one small HTTP/1.1 server on 127.0.0.1 (a free port) with in-memory state seeded from service-data.json. Sign-in,
// billing and vehicle commands are plain stand-ins: the SMS code goes to System.out, payments stay unpaid until a test
// calls markPaid, commands only record the car's state. Not compiled into the app; tests and the start use it.
// (A plain socket server rather than com.sun's HttpServer: the app sends the map search keyword as raw UTF-8 in the
// request line, which HttpServer rejects with 400.)
package standin

import com.google.gson.GsonBuilder
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.UUID
import java.util.TreeMap
import kotlin.concurrent.thread
import kotlin.math.ceil
import kotlin.math.roundToInt
import kotlin.random.Random

class ServiceStandIn(dataResource: String = "/standin/service-data.json") {
    private val seed = Seed(ServiceStandIn::class.java.getResourceAsStream(dataResource)!!.use { it.readBytes() }.toString(Charsets.UTF_8))
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val lock = Any()
    private var server: ServerSocket? = null
    private val connections = java.util.Collections.synchronizedSet(HashSet<Socket>())
    private val cars = seed.cars().associateBy { it.id }
    private val seededUsers = seed.users()
    private val users = LinkedHashMap(seededUsers.associateBy { it.id })
    private val sessions = HashMap<String, String>()
    private val codes = HashMap<String, String>()
    private val bookings = LinkedHashMap<String, Booking>()
    private val orders = LinkedHashMap<String, Order>()
    private val payments = LinkedHashMap<String, Payment>()
    private val files = HashMap(seed.files)
    private var seq = 1000

    /** "carId:userId" of every short-trip fault report, and "carId:command" of every vehicle command. */
    val faultReports: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
    val commands: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
    /** Every keyword the map web service's place search and suggestion received, as received. */
    val mapKeywords: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
    var log = true
    /** Path prefixes that answer HTTP 503, as the service does while that part of it is down. */
    val outages: MutableSet<String> = java.util.Collections.synchronizedSet(HashSet())
    /** Path prefixes whose answers wait while they are listed, as a slow service's do. */
    val holds: MutableSet<String> = java.util.Collections.synchronizedSet(HashSet())
    @Volatile var clockOffsetMs = 0L

    val port: Int get() = server!!.localPort
    val baseUrl: String get() = "http://127.0.0.1:$port"

    fun start(): ServiceStandIn {
        val socket = ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"))
        server = socket
        thread(isDaemon = true, name = "service-stand-in") {
            while (!socket.isClosed) {
                val s = runCatching { socket.accept() }.getOrNull() ?: break
                thread(isDaemon = true, name = "service-stand-in-connection") { serve(s) }
            }
        }
        println("[standin] listening on $baseUrl")
        return this
    }

    fun stop() {
        server?.close()
        synchronized(connections) { connections.forEach { runCatching { it.close() } } }
    }

    // ---- for tests and the start ----
    fun now() = System.currentTimeMillis() + clockOffsetMs
    /** Moves the server clock on: bookings expire, trips get longer. */
    fun advanceTime(minutes: Long) { clockOffsetMs += minutes * 60_000 }
    fun lastCode(mobileNo: String): String? = synchronized(lock) { codes[normalize(mobileNo)] }
    fun user(mobileNo: String): User? = synchronized(lock) { byMobile(normalize(mobileNo)) }
    /** The user an `accesstoken` is signed in as; null once it logged out. */
    fun sessionUser(token: String): User? = synchronized(lock) { sessions[token]?.let { users[it] } }
    /** The first user of the data file in the given state (displayType). */
    fun seededUser(state: Int): User? = seededUsers.firstOrNull { it.state == state }
    /** Makes the user exist (created as on a first login) and puts it in the given state (displayType). */
    fun ensureUser(mobileNo: String, state: Int): User = synchronized(lock) {
        (byMobile(normalize(mobileNo)) ?: newUser(normalize(mobileNo))).apply {
            this.state = state
            depositPaid = state == 1 || state == 8
            if (state !in 2..3 && idNumber == null) { idName = "测试用户"; idNumber = chineseId("1101051990" + (++seq).toString().padStart(7, '0')) }
        }
    }
    /** Signs the user in without an SMS code; returns the authtoken the app sends as `accesstoken`. */
    fun login(mobileNo: String): String = synchronized(lock) {
        val u = byMobile(normalize(mobileNo)) ?: newUser(normalize(mobileNo))
        UUID.randomUUID().toString().replace("-", "").also { sessions[it] = u.id }
    }
    fun car(carId: String): Car? = cars[carId]
    fun lockState(carId: String): Boolean? = cars[carId]?.lockState
    fun order(orderId: String): Order? = synchronized(lock) { orders[orderId] }
    fun orders(mobileNo: String): List<Order> = synchronized(lock) { orders.values.filter { it.userId == user(mobileNo)?.id } }
    fun currentOrder(mobileNo: String): Order? = synchronized(lock) { user(mobileNo)?.let { currentOrder(it) } }
    fun booking(bookingId: String): Booking? = synchronized(lock) { expire(); bookings[bookingId] }
    fun activeBooking(mobileNo: String): Booking? = synchronized(lock) { user(mobileNo)?.let { activeBooking(it) } }
    fun payment(payId: String): Payment? = synchronized(lock) { payments[payId] }
    fun cancelsLeft(mobileNo: String): Int = synchronized(lock) { user(mobileNo)?.let { cancelsLeft(it) } ?: 0 }

    /** Billing stand-in: only this marks a payment paid (order -> 3 COMPLETE and its coupon used; deposit -> paid). */
    fun markPaid(payId: String): Boolean = synchronized(lock) {
        val p = payments[payId] ?: return false
        if (p.paid) return false
        p.paid = true
        val u = users[p.userId]!!
        if (p.kind == "deposit") {
            u.depositPaid = true
            if (u.state == 7) u.state = 1
        } else orders[p.orderId]?.let { o ->
            o.status = 3
            u.coupons.firstOrNull { it.id == o.couponChoice }?.used = true
        }
        true
    }
    /** What the cancel page does: the booking is cancelled, the car freed and the day's cancels counted. */
    fun cancelBooking(bookingId: String): Boolean = synchronized(lock) {
        expire()
        val b = bookings[bookingId]?.takeIf { it.status == 0 } ?: return false
        b.status = 1
        cars[b.carId]!!.holder = null
        val u = users[b.userId]!!
        u.cancels.merge(day(), 1, Int::plus)
        true
    }
    /** What the terms page does on "agree". */
    fun acceptContract(mobileNo: String) = synchronized(lock) { user(mobileNo)?.contractAccepted = seed.contract["version"].asInt }
    /** What the rating page does: the order is rated and leaves initState. */
    fun evaluate(orderId: String, score: Int = 5): Boolean = synchronized(lock) {
        val o = orders[orderId]?.takeIf { it.status == 3 } ?: return false
        o.isEvaluated = 1; o.score = score; true
    }
    /** Ends a review (state 6): of a manually submitted ID -> 4 or 3; of a licence -> 1 or 7 (deposit due), or 5. */
    fun review(mobileNo: String, passed: Boolean) = synchronized(lock) {
        user(mobileNo)?.takeIf { it.state == 6 }?.apply {
            if (idNumber == null) {
                if (passed) { idName = pendingIdName; idNumber = pendingIdNumber }
                state = if (passed) 4 else 3
            } else state = if (!passed) 5 else if (depositPaid) 1 else 7
        }
    }

    // ---- HTTP ----
    private class Part(val name: String, val filename: String?, val bytes: ByteArray)
    private class Req(val headers: Map<String, String>, val path: String, val params: Map<String, String>, val parts: List<Part>) {
        fun h(name: String): String? = headers[name]?.takeIf { it.isNotEmpty() }
        fun p(name: String): String? = params[name]?.takeIf { it.isNotEmpty() && it != "null" }
        fun need(name: String) = p(name) ?: throw ApiError(200, "缺少参数 $name")
        private fun coord(name: String) = h(name)?.toDoubleOrNull()?.takeIf { it != 0.0 }
        val lat get() = coord("latitude")
        val lng get() = coord("longitude")
    }
    private class ApiError(val code: Int, override val message: String, val data: Any? = null) : RuntimeException(message)

    /** One keep-alive connection: request line (UTF-8), headers, a Content-Length or chunked body; answers with a length. */
    private fun serve(socket: Socket) {
        connections += socket
        try {
            socket.use {
                val input = socket.getInputStream().buffered()
                while (true) {
                    val line = readLine(input) ?: break
                    if (line.isEmpty()) continue
                    val headers = TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER)
                    while (true) {
                        val h = readLine(input) ?: return
                        if (h.isEmpty()) break
                        h.indexOf(':').takeIf { it > 0 }?.let { headers[h.substring(0, it).trim()] = h.substring(it + 1).trim() }
                    }
                    val body = if (headers["Transfer-Encoding"].equals("chunked", true)) ByteArrayOutputStream().apply {
                        while (true) {
                            val size = (readLine(input) ?: "0").substringBefore(';').trim().toInt(16)
                            if (size == 0) { while (!readLine(input).isNullOrEmpty()) Unit; break }
                            write(input.readNBytes(size)); readLine(input)
                        }
                    }.toByteArray() else input.readNBytes(headers["Content-Length"]?.toIntOrNull() ?: 0)
                    val target = line.split(' ').getOrElse(1) { "/" }
                    while (synchronized(holds) { holds.any { target.startsWith(it) } }) Thread.sleep(20)
                    val (status, type, bytes) = respond(line.substringBefore(' '), target.substringBefore('?'),
                        target.substringAfter('?', "").ifEmpty { null }, headers, body)
                    socket.getOutputStream().apply {
                        write("HTTP/1.1 $status ${if (status == 200) "OK" else "Error"}\r\nContent-Type: $type\r\nContent-Length: ${bytes.size}\r\n\r\n".toByteArray())
                        write(bytes)
                        flush()
                    }
                    if (headers["Connection"].equals("close", true)) break
                }
            }
        } catch (e: java.io.IOException) {
        } finally {
            connections -= socket
        }
    }

    private fun readLine(input: InputStream): String? {
        val b = ByteArrayOutputStream()
        while (true) {
            val c = input.read()
            if (c < 0) return if (b.size() == 0) null else b.toString(Charsets.UTF_8)
            if (c == '\n'.code) return b.toString(Charsets.UTF_8).removeSuffix("\r")
            b.write(c)
        }
    }

    private fun respond(method: String, path: String, query: String?, headers: Map<String, String>, body: ByteArray): Triple<Int, String, ByteArray> = try {
        val params = LinkedHashMap(parseForm(query))
        val parts = mutableListOf<Part>()
        val type = headers["Content-Type"] ?: ""
        if (type.startsWith("multipart/", true)) parseMultipart(body, type).forEach {
            if (it.filename == null) params[it.name] = it.bytes.toString(Charsets.UTF_8) else parts += it
        } else if (body.isNotEmpty()) params += parseForm(body.toString(Charsets.UTF_8))
        val r = Req(headers, path, params, parts)
        val json = "application/json; charset=utf-8"
        when {
            synchronized(outages) { outages.any { path.startsWith(it) } } -> Triple(503, "text/plain", "service unavailable".toByteArray())
            path.startsWith("/h5/") -> Triple(200, "text/html; charset=utf-8", h5Page(path, query))
            path.startsWith("/files/") -> files[path.removePrefix("/files/")]
                ?.let { Triple(200, if (path.endsWith(".png")) "image/png" else "image/jpeg", it) }
                ?: Triple(404, "text/plain", "not found".toByteArray())
            path.startsWith("/ws/") -> Triple(200, json, gson.toJson(mapService(r)).toByteArray())
            else -> {
                val answer: Map<String, Any?> = try {
                    synchronized(lock) { expire(); route(r) }
                } catch (e: ApiError) {
                    mapOf("code" to e.code, "message" to e.message, "warnMessages" to emptyList<Any>(), "data" to e.data)
                }
                if (log) println("[standin] $method $path -> ${answer["code"]} ${answer["message"] ?: ""}")
                Triple(if (answer["code"] == 404) 404 else 200, json, gson.toJson(answer).toByteArray())
            }
        }
    } catch (t: Throwable) {
        t.printStackTrace()
        Triple(500, "text/plain", t.toString().toByteArray())
    }

    private fun parseForm(s: String?): Map<String, String> = if (s.isNullOrEmpty()) emptyMap() else
        s.split('&').filter { it.isNotEmpty() }.associate {
            val i = it.indexOf('=')
            fun dec(x: String) = runCatching { URLDecoder.decode(x, "UTF-8") }.getOrDefault(x)
            if (i < 0) dec(it) to "" else dec(it.substring(0, i)) to dec(it.substring(i + 1))
        }

    private fun parseMultipart(body: ByteArray, type: String): List<Part> {
        val boundary = "--" + type.substringAfter("boundary=").substringBefore(';').trim('"', ' ')
        val text = String(body, Charsets.ISO_8859_1) // one char per byte, so indexes are byte offsets
        val out = mutableListOf<Part>()
        var at = text.indexOf(boundary)
        while (at >= 0) {
            val start = at + boundary.length
            if (text.startsWith("--", start)) break
            val next = text.indexOf(boundary, start).takeIf { it >= 0 } ?: break
            val headEnd = text.indexOf("\r\n\r\n", start)
            if (headEnd in 0 until next) {
                val head = text.substring(start, headEnd)
                val name = Regex("\\bname=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: ""
                val filename = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1)
                out += Part(name, filename, body.copyOfRange(headEnd + 4, maxOf(headEnd + 4, next - 2)))
            }
            at = next
        }
        return out
    }

    private fun h5Page(path: String, query: String?): ByteArray {
        fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>${esc(path)}</title></head>" +
                "<body><h1>${esc(path)}</h1><p>${esc(query ?: "")}</p></body></html>").toByteArray()
    }

    // ---- state helpers ----
    private fun day() = now() / 86_400_000L
    private fun normalize(m: String) = m.trim().removePrefix("+").let { if (it.length == 13 && it.startsWith("86")) it.substring(2) else it }
    /** A mainland mobile number of an operator's number segment (13x, 145-149, 15x but 154, 162, 165-167, 17x, 18x, 19x). */
    private fun validMobile(m: String) = Regex("^1(3\\d|4[5-9]|5[0-35-9]|6[25-7]|7[0-8]|8\\d|9\\d)\\d{8}$").matches(m)
    private fun byMobile(m: String) = users.values.firstOrNull { it.mobile == m }
    private fun newUser(m: String) = User("u" + (++seq), m).also { u ->
        u.nickname = "用户" + m.takeLast(4)
        seed.newUserCoupons.forEach { u.coupons += Coupon("cp" + (++seq), it["name"].asString, it["amount"].asDouble) }
        users[u.id] = u
    }
    private fun fileUrl(name: String) = if (name.startsWith("http")) name else "$baseUrl/files/$name"
    private fun type(car: Car) = seed.carTypes.first { it.id == car.typeId }
    private fun parking(id: Int?) = seed.parkings.firstOrNull { it.id == id }
    private fun freeCars(p: Parking) = cars.values.filter { it.parkingId == p.id && it.holder == null }.sortedByDescending { it.energy }
    private fun parkingAt(car: Car) = parking(car.parkingId) ?: seed.parkings
        .map { it to distance(car.lat, car.lng, it.lat, it.lng) }.filter { it.second <= seed.returnRadius }.minByOrNull { it.second }?.first
    fun nearestCity(lat: Double, lng: Double) = seed.cities.minByOrNull { distance(lat, lng, it.lat, it.lng) }!!
    private fun cityFor(code: String?, lat: Double?, lng: Double?) =
        seed.cities.firstOrNull { code != null && (it.cityCode == code || it.adcode.toString() == code) }
            ?: if (lat != null && lng != null) nearestCity(lat, lng) else null
    private fun cancelsLeft(u: User) = maxOf(0, seed.cancelsPerDay - (u.cancels[day()] ?: 0))
    private fun activeBooking(u: User) = bookings.values.lastOrNull { it.userId == u.id && it.status == 0 }
    /** The order initState reports: started, unpaid, or paid but not yet rated. */
    private fun currentOrder(u: User) = orders.values.lastOrNull {
        it.userId == u.id && (it.status == 0 || it.status == 1 || (it.status == 3 && it.isEvaluated == 0))
    }
    private fun tripOrder(u: User) = orders.values.lastOrNull { it.userId == u.id && it.status == 0 }
    private fun expire() = bookings.values.filter { it.status == 0 && now() > it.endTime }.forEach {
        it.status = 2
        cars[it.carId]!!.holder = null
    }

    /** The user of the `accesstoken`; during a trip the car moves with the device (latitude/longitude headers). */
    private fun user(r: Req): User {
        val u = (r.h("accesstoken") ?: r.p("accesstoken"))?.let { sessions[it] }?.let { users[it] }
            ?: throw ApiError(250, "登录已失效，请重新登录")
        val o = tripOrder(u)
        val lat = r.lat
        val lng = r.lng
        if (o != null && lat != null && lng != null) {
            val car = cars[o.carId]!!
            val d = distance(car.lat, car.lng, lat, lng)
            if (d > 0.5) {
                o.distanceMeters += d
                car.directionAngle = bearing(car.lat, car.lng, lat, lng)
                car.lat = lat; car.lng = lng
            }
        }
        return u
    }

    private fun minutes(o: Order) = maxOf(1, ceil(((if (o.status == 0) now() else o.endTime) - o.startTime) / 60_000.0).toInt())
    private fun tripFee(o: Order): Double {
        val t = type(cars[o.carId]!!)
        return money(t.basicCharge + t.distanceCharge * o.distanceMeters / 1000 + t.timeCharge * minutes(o) + t.insuranceFee)
    }
    private fun usableCoupons(u: User) = u.coupons.filter { !it.used }
    private fun applyCoupon(u: User, o: Order): Coupon? {
        val c = when (o.couponChoice) {
            "" -> null
            null -> usableCoupons(u).maxByOrNull { it.amount }
            else -> usableCoupons(u).firstOrNull { it.id == o.couponChoice }
        }
        o.couponChoice = c?.id ?: ""
        o.deductionFee = money(minOf(c?.amount ?: 0.0, o.totalFee))
        o.payFee = money(o.totalFee - o.deductionFee)
        return c
    }

    // ---- JSON shapes the app parses ----
    private fun ok(data: Any?) = mapOf("code" to 0, "message" to "", "data" to data)
    private fun okObject(obj: Any?) = mapOf("code" to 0, "message" to "", "object" to obj)

    private fun parkingLocation(p: Parking) = mapOf("cityCode" to p.cityCode, "parkingId" to p.id, "name" to p.name,
        "address" to p.address, "capacity" to p.capacity, "parkingCount" to freeCars(p).size, "lng" to p.lng, "lat" to p.lat)
    private fun parkingView(p: Parking?) = p?.let { mapOf("id" to p.id.toString(), "name" to p.name, "capacity" to p.capacity,
        "lng" to p.lng, "lat" to p.lat, "address" to p.address, "countryCode" to "1", "cityCode" to p.cityCode) }
    private fun carTypeView(t: CarType) = mapOf("id" to t.id, "name" to t.name, "carBrand" to t.carBrand, "vehicleType" to t.vehicleType,
        "enduranceMileage" to t.enduranceMileage, "energyConsumption" to 13, "fuelType" to t.fuelType, "energyCapacity" to t.energyCapacity,
        "seating" to t.seating, "color" to t.color, "description" to t.description, "mapIcon" to fileUrl(t.img), "imgMin" to fileUrl(t.img))
    private fun carView(car: Car) = mapOf("bmsRemainingEnergy" to car.energy, "bmsEnduranceMileage" to car.mileage,
        "carParkingLocation" to parkingAt(car)?.let { parkingLocation(it) }, "plateNumber" to car.plate,
        "carTypeVO" to carTypeView(type(car)), "carType" to car.typeId, "lockState" to car.lockState, "keyState" to 0,
        "motorState" to car.motorOn, "doorState" to car.doorOpen, "trunkDoorState" to false, "lampState" to car.lampOn,
        "parkingBrakeState" to true, "footbrakeState" to false, "longitude" to car.lng, "latitude" to car.lat,
        "directionAngle" to car.directionAngle)
    private fun bookingView(b: Booking) = mapOf("id" to b.id, "userId" to b.userId, "lng" to b.lng, "lat" to b.lat, "carId" to b.carId,
        "createTime" to b.createTime, "currentTime" to now(), "endTime" to b.endTime, "sourceParkingId" to b.parkingId,
        "destinationParkingId" to 0, "deductionFee" to 0.0, "chargingRuleId" to cars[b.carId]!!.typeId, "status" to b.status,
        "sourceParking" to parkingView(parking(b.parkingId)), "carInfoVO" to carView(cars[b.carId]!!))
    private fun orderView(o: Order): Map<String, Any?> {
        val car = cars[o.carId]!!
        val live = o.status == 0
        val fee = if (live) tripFee(o) else o.totalFee
        return mapOf("orderId" to o.id, "userId" to o.userId, "payId" to o.payId, "carInfo" to carView(car), "carId" to o.carId,
            "startTime" to o.startTime, "totalDistance" to (o.distanceMeters / 1000).roundToInt(), "totalDuration" to minutes(o),
            "endTime" to o.endTime, "totalFee" to fee, "payFee" to (if (live) fee else o.payFee), "deductionFee" to o.deductionFee,
            "chargingRuleId" to car.typeId, "insuranceFee" to type(car).insuranceFee,
            "destinationParking" to parking(o.destinationParkingId)?.let { parkingLocation(it) }, "status" to o.status,
            "shortJourney" to o.shortJourney, "isEvaluated" to o.isEvaluated)
    }
    private fun depositStatus(u: User) = when { u.state == 8 -> 4; u.depositPaid -> 3; else -> 1 }
    private fun progress(u: User) = when { u.idNumber == null -> 3; !u.depositPaid -> 2; else -> 0 }
    private fun loginObject(u: User, token: String, isNew: Boolean) = mapOf("userid" to u.id, "mobileno" to u.mobile,
        "authtoken" to token, "rsacode" to "", "thirdPartInfo" to emptyList<Any>(), "isNew" to isNew, "email" to "",
        "passwordState" to 0, "needCollectConsent" to false, "country" to 1, "needSelectCountry" to false,
        "mAddresses" to u.addresses, "nickName" to u.nickname, "shareValue" to 0, "gender" to u.gender,
        "requestedDeposit" to if (u.depositPaid) 0 else (seed.depositAmount * 100).toInt(),
        "userName" to (u.idName ?: ""), "userAvatar" to u.avatar, "comment" to "",
        "idCode" to (u.idNumber?.let { it.take(3) + "*".repeat(13) + it.takeLast(2) } ?: ""), "hasMonthCard" to 0,
        "deposit" to if (u.depositPaid) (seed.depositAmount * 100).toInt() else 0, "level" to 0, "progress" to progress(u),
        "currency" to 1, "minAge" to 18, "stripePublicKey" to "")

    // ---- the app API ----
    private fun route(r: Req): Map<String, Any?> = when (r.path) {
        "/api/v2/api/config/v1.do" -> {
            val lat = r.p("latitude")?.toDoubleOrNull() ?: r.lat
            val lng = r.p("longitude")?.toDoubleOrNull() ?: r.lng
            val city = cityFor(r.p("citycode"), lat, lng) ?: seed.cities[0]
            val inChina = lat == null || lng == null || distance(lat, lng, city.lat, city.lng) < 1_500_000
            okObject(mapOf("stale" to 0, "currency" to 1, "country" to 1, "isInLaunchedCountry" to inChina,
                "cityCode" to city.cityCode, "version" to 1, "lang" to "zh,en", "operationBoundsConfig" to emptyList<Any>(),
                "bikeTypes" to emptyList<Any>(), "depositConfigInfo" to emptyMap<String, Any>(), "insuranceOn" to "N",
                "uploadMethod" to 0, "mapDirectionSwitch" to true))
        }
        "/api/mocar/user/getcontractstatus" -> {
            val u = user(r)
            val c = seed.contract
            val v = c["version"].asInt
            if (u.contractAccepted >= v) ok(mapOf("status" to 0, "contractType" to 1, "readButDisagree" to false))
            else {
                val url = "$baseUrl${c["path"].asString}?version=$v"
                ok(mapOf("status" to 1, "contractType" to 1, "popTitle" to c["popTitle"].asString, "contractTitle" to c["title"].asString,
                    "contractH5" to url, "popUrl" to url, "readButDisagree" to false))
            }
        }
        "/api/mocar/user/acceptContract" -> { user(r).contractAccepted = seed.contract["version"].asInt; ok(null) }
        "/api/mocar/initState/current" -> {
            val u = user(r)
            ok(mapOf("userCarBookingVO" to activeBooking(u)?.let { bookingView(it) }, "carOrderSummaryVO" to currentOrder(u)?.let { orderView(it) },
                "isNew" to orders.values.none { it.userId == u.id && it.status == 3 }, "displayType" to u.state))
        }
        "/api/user/usermgr/getverifycode.do" -> {
            val m = normalize(r.p("mobileNo") ?: r.h("mobileNo") ?: "")
            if (!validMobile(m)) throw ApiError(144, "手机号码格式不正确")
            val code = Random.nextInt(100000, 1000000).toString()
            codes[m] = code
            println("[standin] SMS code for $m: $code" + if (r.p("isvoice") == "1") " (voice)" else "")
            ok(null)
        }
        "/api/user/usermgr/login.do" -> {
            val m = normalize(r.p("mobileNo") ?: r.h("mobileNo") ?: "")
            if (!validMobile(m)) throw ApiError(144, "手机号码格式不正确")
            if (codes[m] == null || codes[m] != r.p("capt")) throw ApiError(200, "验证码错误")
            codes.remove(m)
            val existing = byMobile(m)
            val u = existing ?: newUser(m)
            val token = UUID.randomUUID().toString().replace("-", "")
            sessions[token] = u.id
            okObject(loginObject(u, token, existing == null))
        }
        "/api/user/usermgr/logout.do" -> { (r.h("accesstoken") ?: r.p("accesstoken"))?.let { sessions.remove(it) }; ok(null) }
        "/api/v2/pay/getPaymentBonusInfo.do" -> {
            val u = user(r)
            okObject(mapOf("balance" to 0, "deposit" to 0, "redPacketTotal" to 0, "redirectUrl" to "", "userCanRenewCard" to 0,
                "freeUserCanBuyMonthCard" to 0, "monthCardRestDays" to 0, "payFreeRiderUrl" to "", "payFreeRiderPicUrl" to "",
                "carShareDeposit" to mapOf("deposit" to if (u.depositPaid) seed.depositAmount else 0.0,
                    "depositStatus" to depositStatus(u), "isShareCarDepositVisibleForUser" to true)))
        }
        "/api/v2/rentmgr/getriding.do" -> {
            val u = user(r)
            ok(mapOf("prerogative" to emptyList<Any>(), "displayDriverCertEntrance" to true, "times" to now(), "coupons" to usableCoupons(u).size))
        }
        "/api/user/usermgr/save.do" -> {
            val u = user(r)
            r.p("nickname")?.let { u.nickname = it.trim().ifEmpty { throw ApiError(200, "昵称不能为空") } }
            r.p("imagepath")?.let { u.avatar = fileUrl(it) }
            mapOf("code" to 0, "message" to "", "avatarInfo" to mapOf("imageUrl" to u.avatar))
        }
        "/api/v2/usermgr/updategender.do" -> {
            val g = r.need("gender").toIntOrNull()?.takeIf { it in 0..2 } ?: throw ApiError(200, "性别不正确")
            user(r).gender = g; ok(null)
        }
        "/api/v2/util/uploadFileToTencent.do" -> {
            if (r.parts.isEmpty()) throw ApiError(200, "没有文件")
            val urls = r.parts.map { p ->
                val name = UUID.randomUUID().toString().take(12) + (if (p.filename?.endsWith(".png", true) == true) ".png" else ".jpg")
                files[name] = p.bytes
                fileUrl(name)
            }
            mapOf("code" to 0, "message" to "", "data" to mapOf("fileUrls" to urls))
        }
        "/api/v2/api/user/addmedicinaladdress.do" -> {
            val u = user(r)
            val pos = r.need("position").toInt()
            u.addresses.removeAll { it["position"] == pos }
            u.addresses += mapOf("title" to r.p("title"), "content" to r.p("content"), "position" to pos,
                "lat" to r.p("lat")?.toDoubleOrNull(), "lng" to r.p("lng")?.toDoubleOrNull())
            ok(null)
        }
        "/api/mocar/opencity/list" -> ok(mapOf("total" to seed.cities.size, "list" to seed.cities.map {
            mapOf("cityCode" to it.cityCode, "cityName" to it.name, "centreLat" to it.lat, "centreLng" to it.lng)
        }))
        "/api/mocar/parking/location/list" -> {
            val city = cityFor(r.p("citycode"), r.lat, r.lng)
            val list = seed.parkings.filter { city == null || it.cityCode == city.cityCode }.map { parkingLocation(it) }
            ok(mapOf("total" to list.size, "list" to list))
        }
        "/api/mocar/parking/detail/get" -> {
            val p = parking(r.need("parkingId").toIntOrNull()) ?: throw ApiError(200, "网点不存在")
            val types = freeCars(p).groupBy { it.typeId }.map { (typeId, list) ->
                val t = seed.carTypes.first { it.id == typeId }
                mapOf("carTypeId" to t.id, "basicCharge" to t.basicCharge, "carBrand" to t.carBrand, "colorName" to t.color,
                    "imgMin" to fileUrl(t.img), "seating" to t.seating, "insuranceFee" to t.insuranceFee, "timeCharge" to t.timeCharge,
                    "distanceCharge" to t.distanceCharge, "vehicleType" to t.vehicleType, "cars" to list.map {
                        mapOf("carId" to it.id, "plateNumber" to it.plate, "bmsRemainingEnergy" to it.energy, "bmsEnduranceMileage" to it.mileage)
                    })
            }
            ok(mapOf("parkingId" to p.id, "parkingName" to p.name, "parkingAddress" to p.address, "lng" to p.lng, "lat" to p.lat, "carTypes" to types))
        }
        "/api/mocar/booking/create" -> {
            val u = user(r)
            when (u.state) {
                1 -> Unit
                2, 3 -> throw ApiError(40001, "尚未完成身份认证，无法用车")
                4, 5 -> throw ApiError(40001, "尚未通过驾驶证认证，无法用车")
                6 -> throw ApiError(40001, "证件信息审核中，无法用车")
                7 -> throw ApiError(40002, "尚未缴纳保证金，无法用车")
                else -> throw ApiError(40002, "押金退款中，无法用车")
            }
            if (activeBooking(u) != null) throw ApiError(40003, "您已有预约中的车辆")
            currentOrder(u)?.takeIf { it.status <= 1 }?.let { throw ApiError(40004, if (it.status == 0) "您有一个进行中的订单" else "您有一个待支付的订单") }
            val car = cars[r.need("carId")] ?: throw ApiError(200, "车辆不存在")
            val p = parking(car.parkingId)
            if (car.holder != null || p == null) throw ApiError(40005, "该车辆已被预约，请选择其他车辆")
            r.p("sourceParkingId")?.let { if (it != p.id.toString()) throw ApiError(40005, "该车辆不在所选网点") }
            val b = Booking("B" + (++seq), u.id, car.id, p.id, r.p("lat")?.toDoubleOrNull() ?: p.lat, r.p("lon")?.toDoubleOrNull() ?: p.lng,
                now(), now() + seed.reserveMinutes * 60_000)
            bookings[b.id] = b
            car.holder = u.id
            ok(bookingView(b))
        }
        "/api/mocar/booking/todayCancelCount" -> ok(cancelsLeft(user(r)))
        "/api/mocar/booking/cancel" -> {
            val u = user(r)
            val b = (r.p("bookingId")?.let { bookings[it] } ?: activeBooking(u))?.takeIf { it.userId == u.id && it.status == 0 }
                ?: throw ApiError(200, "预约不存在或已取消")
            if (cancelsLeft(u) <= 0) throw ApiError(40006, "抱歉，今日预约次数已用完")
            cancelBooking(b.id); ok(null)
        }
        "/api/mocar/order/createOrderAndPoll" -> {
            val u = user(r)
            val b = activeBooking(u) ?: throw ApiError(200, "没有可开锁的预约")
            val car = cars[b.carId]!!
            b.status = 3
            val o = Order("O" + (++seq), u.id, car.id, b.id, b.parkingId, now())
            orders[o.id] = o
            car.lockState = false
            car.parkingId = null
            val lat = r.lat
            val lng = r.lng
            if (lat != null && lng != null) { car.lat = lat; car.lng = lng }
            commands += "${car.id}:unlock"
            ok(null)
        }
        "/api/mocar/command/unlock", "/api/mocar/command/lock", "/api/mocar/command/doubleFlash", "/api/mocar/command/ringBell" -> {
            val u = user(r)
            val command = r.path.substringAfterLast('/')
            val trip = tripOrder(u)
            val car = cars[trip?.carId ?: activeBooking(u)?.carId ?: throw ApiError(200, "当前没有可操作的车辆")]!!
            when (command) {
                "unlock", "lock" -> if (trip == null) throw ApiError(200, "请先开锁用车") else car.lockState = command == "lock"
                "doubleFlash" -> car.flashes++
                else -> car.rings++
            }
            commands += "${car.id}:$command"
            ok(null)
        }
        "/api/mocar/order/isLockable" -> {
            val o = tripOrder(user(r)) ?: throw ApiError(200, "没有进行中的订单")
            ok(carView(cars[o.carId]!!))
        }
        "/api/mocar/order/lockAndEndOrderAndPoll" -> {
            val u = user(r)
            val o = tripOrder(u) ?: throw ApiError(200, "没有进行中的订单")
            val car = cars[o.carId]!!
            val p = parkingAt(car) ?: throw ApiError(40017, "您目前距离还车网点位置过于远，无法还车")
            val flags = mapOf("motorState" to !car.motorOn, "lampState" to !car.lampOn, "doorState" to !car.doorOpen, "carId" to car.id)
            if (car.motorOn || car.lampOn || car.doorOpen) throw ApiError(42009, "请确认完成以下操作", flags + ("shortJourney" to false))
            if (cars.values.count { it.parkingId == p.id } >= p.capacity) throw ApiError(40018, "该还车网点车位已满")
            o.endTime = now()
            o.destinationParkingId = p.id
            o.shortJourney = minutes(o) <= seed.shortTripMinutes && o.distanceMeters < seed.shortTripMeters
            if (o.shortJourney) o.status = 2 else {
                o.totalFee = tripFee(o)
                o.couponChoice = null
                applyCoupon(u, o)
                o.status = 1
            }
            car.lockState = true
            car.parkingId = p.id
            car.holder = null
            car.mileage = maxOf(0, car.mileage - (o.distanceMeters / 1000).roundToInt())
            commands += "${car.id}:lock"
            ok(flags + ("shortJourney" to o.shortJourney))
        }
        "/api/mocar/reportFault/shortTripReport" -> { faultReports += "${r.need("carId")}:${user(r).id}"; ok(null) }
        "/api/mocar/coupon/employ" -> {
            val u = user(r)
            val o = currentOrder(u)?.takeIf { it.status == 1 } ?: throw ApiError(200, "没有待支付的订单")
            if (o.payId.isEmpty()) {
                val id = r.p("couponId")
                if (r.p("nonuse") == "1") o.couponChoice = ""
                else if (id != null) o.couponChoice = usableCoupons(u).firstOrNull { it.id == id }?.id ?: throw ApiError(200, "优惠券不可用")
            }
            val c = applyCoupon(u, o)
            ok(mapOf("couponUserId" to (c?.id ?: ""), "deductionFee" to o.deductionFee, "hasCoupon" to usableCoupons(u).isNotEmpty(), "payFee" to o.payFee))
        }
        "/api/mocar/order/pay" -> {
            val u = user(r)
            val o = orders.values.lastOrNull { it.userId == u.id && (it.status == 1 || it.status == 3) } ?: throw ApiError(200, "没有待支付的订单")
            if (o.status == 3) throw ApiError(42007, "订单已支付")
            if (o.payId.isEmpty() || payments[o.payId]?.paid != false) {
                r.p("couponId")?.let { id -> usableCoupons(u).firstOrNull { it.id == id }?.let { o.couponChoice = it.id } }
                applyCoupon(u, o)
                val p = Payment("P" + (++seq), "order", u.id, o.id, o.payFee)
                payments[p.payId] = p
                o.payId = p.payId
            }
            ok(o.payId)
        }
        "/api/v2/payment/signTicket.do" -> {
            val p = payments[r.need("ticketId")] ?: throw ApiError(200, "支付单不存在")
            if (p.paid) throw ApiError(42007, "订单已支付")
            val fields = linkedMapOf("appId" to "wxstandin", "partnerId" to "1900000109", "prepayId" to "wx${p.payId}",
                "packageValue" to "Sign=WXPay", "nonceStr" to UUID.randomUUID().toString().take(16), "timeStamp" to (now() / 1000).toString())
            val sign = MessageDigest.getInstance("SHA-256").digest(fields.entries.joinToString("&").toByteArray()).joinToString("") { "%02x".format(it) }
            p.signed++
            ok(mapOf("sign" to fields + ("sign" to sign), "channelType" to r.p("channelType")))
        }
        "/api/mocar/order/detail" -> {
            val u = user(r)
            val o = orders[r.need("orderId")]?.takeIf { it.userId == u.id } ?: throw ApiError(200, "订单不存在")
            ok(orderView(o))
        }
        "/api/mocar/order/evaluate" -> {
            val u = user(r)
            val o = orders[r.need("orderId")]?.takeIf { it.userId == u.id } ?: throw ApiError(200, "订单不存在")
            if (!evaluate(o.id, r.p("score")?.toIntOrNull() ?: 5)) throw ApiError(200, "订单未完成，无法评价")
            ok(null)
        }
        "/api/mocar/guide/getUsingGuide" -> ok(seed.guide.map { it.asJsonObject }.map { g ->
            mapOf("title" to g["title"].asString, "picUrl" to fileUrl(g["picUrl"].asString),
                "content" to g["content"].asJsonArray.map { it.asString }, "stepNo" to g["stepNo"].asInt)
        })
        "/api/mocar/deposit/createDepositAndReturnPayId" -> {
            val u = user(r)
            if (u.depositPaid) throw ApiError(200, "保证金已缴纳")
            val p = payments.values.lastOrNull { it.userId == u.id && it.kind == "deposit" && !it.paid }
                ?: Payment("D" + (++seq), "deposit", u.id, null, seed.depositAmount).also { payments[it.payId] = it }
            ok(mapOf("payId" to p.payId, "title" to "用车保证金", "totalFee" to p.amount))
        }
        "/api/user/usermgr/idcodeCheck" -> {
            val u = user(r)
            val (name, no) = checkId(u, r.p("idcard_name"), r.p("idcard_number"))
            u.pendingIdName = name; u.pendingIdNumber = no
            ok(null)
        }
        "/api/user/usermgr/verifyIdCodeWithFacialData" -> {
            val u = user(r)
            val (name, no) = checkId(u, r.p("idcard_name") ?: u.pendingIdName, r.p("idcard_number") ?: u.pendingIdNumber)
            if (r.parts.none { it.name == "images" } || r.p("delta") == null) throw ApiError(123, "人脸识别失败，请重试")
            if (u.state != 2 && u.state != 3) throw ApiError(200, "身份信息已认证")
            u.idName = name; u.idNumber = no; u.state = 4
            ok(null)
        }
        "/api/user/complaint/submit-certify-request" -> { // manual ID upload (also what the manual upload page does)
            val u = user(r)
            val (name, no) = checkId(u, r.p("idcard_name"), r.p("idcard_number"))
            if (u.state != 2 && u.state != 3) throw ApiError(200, "身份信息已认证")
            u.pendingIdName = name; u.pendingIdNumber = no; u.state = 6
            ok(null)
        }
        "/api/user/usermgr/verifyDrivingLicense" -> {
            val u = user(r)
            val img = r.parts.firstOrNull { it.name == "licenseImg" } ?: throw ApiError(200, "请上传驾驶证照片")
            if (u.state != 4 && u.state != 5) throw ApiError(200, if (u.state in 2..3) "请先完成身份认证" else "驾驶证已提交")
            val name = "license_${u.id}.jpg"
            files[name] = img.bytes
            u.licenseFile = name; u.state = 6
            ok(null)
        }
        else -> throw ApiError(404, "no such endpoint: ${r.path}")
    }

    private fun checkId(u: User, name: String?, no: String?): Pair<String, String> {
        if (name == null || !validChineseName(name)) throw ApiError(254, "姓名格式不正确")
        if (no == null || !validChineseId(no)) throw ApiError(254, "身份证号码不正确")
        if (users.values.any { it.id != u.id && it.idNumber.equals(no, true) }) throw ApiError(254, "该身份证已被其他账号使用")
        return name.trim() to no.uppercase()
    }

    // ---- the map web service (Tencent WebService API shapes) ----
    private fun mapService(r: Req): Map<String, Any?> {
        fun latLng(s: String?) = s?.split(',')?.mapNotNull { it.trim().toDoubleOrNull() }?.takeIf { it.size == 2 }
        val bad = mapOf("status" to 310, "message" to "请求参数信息有误")
        fun place(p: Place): Map<String, Any?> {
            val c = seed.cities.first { it.cityCode == p.cityCode }
            return mapOf("id" to p.id, "title" to p.title, "address" to p.address, "tel" to p.tel, "category" to "", "type" to 0,
                "province" to c.province, "city" to c.name, "adcode" to c.adcode, "location" to mapOf("lat" to p.lat, "lng" to p.lng),
                "ad_info" to mapOf("adcode" to c.adcode, "province" to c.province, "city" to c.name))
        }
        fun regionCity(s: String?) = s?.substringBefore(',')?.takeIf { it.isNotBlank() }?.let { x ->
            seed.cities.firstOrNull { it.cityCode == x || it.adcode.toString() == x || x.contains(it.name.removeSuffix("市")) }
        }
        fun matches(p: Place, keyword: String) = p.title.contains(keyword, true) || p.address.contains(keyword, true)
        return when {
            r.path.startsWith("/ws/geocoder/v1") -> {
                val (lat, lng) = latLng(r.p("location")) ?: return bad
                val city = nearestCity(lat, lng)
                val near = seed.places.minByOrNull { distance(lat, lng, it.lat, it.lng) }?.takeIf { distance(lat, lng, it.lat, it.lng) < 2000 }
                mapOf("status" to 0, "message" to "query ok", "result" to mapOf(
                    "location" to mapOf("lat" to lat, "lng" to lng),
                    "address" to (near?.address ?: city.name),
                    "formatted_addresses" to mapOf("recommend" to (near?.title ?: city.name)),
                    "ad_info" to mapOf("nation" to "中国", "adcode" to city.adcode, "province" to city.province, "city" to city.name),
                    "address_component" to mapOf("nation" to "中国", "ad_level_1" to city.province, "ad_level_2" to city.name,
                        "province" to city.province, "city" to city.name, "street" to (near?.street ?: ""))))
            }
            r.path.startsWith("/ws/place/v1/search") || r.path.startsWith("/ws/place/v1/suggestion") -> {
                val keyword = r.p("keyword")?.trim() ?: return bad
                mapKeywords += keyword
                val boundary = r.p("boundary") ?: ""
                val nearby = if (boundary.startsWith("nearby(")) latLng(boundary.removePrefix("nearby(").substringBeforeLast(',')) else null
                val radius = boundary.substringAfterLast(',').removeSuffix(")").toDoubleOrNull() ?: 10000.0
                val city = regionCity(r.p("region") ?: boundary.takeIf { it.startsWith("region(") }?.removePrefix("region("))
                val found = seed.places.filter { matches(it, keyword) }
                    .filter { city == null || it.cityCode == city.cityCode }
                    .filter { nearby == null || distance(nearby[0], nearby[1], it.lat, it.lng) <= radius }
                mapOf("status" to 0, "message" to "query ok", "count" to found.size, "data" to found.map { place(it) })
            }
            r.path.startsWith("/ws/direction/v1/") -> {
                val from = latLng(r.p("from")) ?: return bad
                val to = latLng(r.p("to")) ?: return bad
                val walking = r.path.contains("walking")
                val points = listOf(from, listOf(from[0], to[1]), to)
                val meters = points.zipWithNext { a, b -> distance(a[0], a[1], b[0], b[1]) }.sum()
                val polyline = mutableListOf(from[0], from[1])
                points.zipWithNext { a, b -> polyline += listOf(((b[0] - a[0]) * 1e6).roundToInt().toDouble(), ((b[1] - a[1]) * 1e6).roundToInt().toDouble()) }
                val minutes = maxOf(1, ceil(meters / (if (walking) 70.0 else 400.0)).toInt())
                mapOf("status" to 0, "message" to "query ok", "result" to mapOf("routes" to listOf(mapOf(
                    "mode" to if (walking) "WALKING" else "DRIVING", "distance" to meters.roundToInt(), "duration" to minutes,
                    "direction" to "", "polyline" to polyline, "steps" to emptyList<Any>()))))
            }
            else -> mapOf("status" to 404, "message" to "no such service")
        }
    }
}
