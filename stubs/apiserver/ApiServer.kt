// Replacement for the hotel booking API server, which can't be had here: a small in-process HTTP
// server on a free 127.0.0.1 port that answers the endpoints the app calls (baseUrl + "user/login"
// etc.) from state seeded by the class-path resource /apiserver/seed.json. Every reply is computed
// from that state and the request. The e-mailed password reset code is printed to standard output.
package apiserver

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.InputStreamReader
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ApiServer private constructor() {

    class User(
        var id: String = "",
        var email: String = "",
        var password: String = "",
        @SerializedName("role_id") var roleId: String = "",
        @SerializedName("hotel_id") var hotelId: String = "",
        @SerializedName("company_name") var companyName: String = "",
        var mobile: String = "",
        @SerializedName("image_path") var imagePath: String = "",
        @SerializedName("api_token") var apiToken: String = "",
        @SerializedName("notification_token") var notificationToken: String = "",
        @SerializedName("device_platform") var devicePlatform: String = ""
    )

    class Hotel(
        var id: String = "",
        @SerializedName("hotel_name") var hotelName: String = "",
        @SerializedName("hotel_room_rate") var hotelRoomRate: String = "",
        @SerializedName("hotel_address") var hotelAddress: String = "",
        @SerializedName("hotel_description") var hotelDescription: String = "",
        @SerializedName("hotel_website") var hotelWebsite: String = "",
        @SerializedName("hotel_email") var hotelEmail: String = "",
        @SerializedName("hotel_mobile") var hotelMobile: String = "",
        @SerializedName("hotel_distance") var hotelDistance: String = "",
        @SerializedName("hotel_available_room") var hotelAvailableRoom: String = "",
        @SerializedName("hotel_image") var hotelImage: String = "",
        @SerializedName("image_path") var imagePath: String = "",
        var status: String = "",
        @SerializedName("created_at") var createdAt: String = "",
        @SerializedName("updated_at") var updatedAt: String = ""
    )

    class Booking(
        var id: String = "",
        @SerializedName("hotel_id") var hotelId: String = "",
        @SerializedName("airline_user_id") var airlineUserId: String = "",
        @SerializedName("no_of_rooms_requested") var noOfRoomsRequested: Int = 0,
        @SerializedName("total_booking") var totalBooking: Int = 0,
        var status: String = "",
        var comment: String = "",
        @SerializedName("booking_from_date") var bookingFromDate: String = "",
        @SerializedName("booking_to_date") var bookingToDate: String = ""
    )

    class Notification(
        var id: String = "",
        @SerializedName("user_id") var userId: String = "",
        var action: String = "",
        @SerializedName("company_name") var companyName: String = "",
        @SerializedName("room_no") var roomNo: Int = 0,
        @SerializedName("booking_date") var bookingDate: String = ""
    )

    private class Seed(
        val users: List<User> = listOf(),
        val hotels: List<Hotel> = listOf(),
        val bookings: List<Booking> = listOf(),
        val notifications: List<Notification> = listOf()
    )

    private class Upload(val type: String, val bytes: ByteArray)

    private class Form(val fields: Map<String, String>, val files: Map<String, Pair<String, Upload>>) {
        fun opt(name: String): String = fields[name] ?: ""

        fun req(name: String): String {
            val value = opt(name)
            if (value.isBlank()) throw ApiError(422, "The $name field is required.")
            return value
        }
    }

    private class ApiError(val code: Int, message: String) : Exception(message)

    private val gson: Gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val executor: ExecutorService = Executors.newCachedThreadPool { r ->
        Thread(r, "api-server").apply { isDaemon = true }
    }

    val baseUrl: String = "http://127.0.0.1:${server.address.port}/api/"

    private var userList = mutableListOf<User>()
    private var hotelList = mutableListOf<Hotel>()
    private var bookingList = mutableListOf<Booking>()
    /** Newest first. */
    private var notificationList = mutableListOf<Notification>()
    private var nextNotificationId = 1
    private val codeMap = mutableMapOf<String, String>()
    private val verifiedEmails = mutableSetOf<String>()
    private val uploads = mutableMapOf<String, Upload>()

    /** Snapshots of the live objects; the objects themselves change as requests come in. */
    val users: List<User> get() = synchronized(this) { userList.toList() }
    val hotels: List<Hotel> get() = synchronized(this) { hotelList.toList() }
    val bookings: List<Booking> get() = synchronized(this) { bookingList.toList() }
    val notifications: List<Notification> get() = synchronized(this) { notificationList.toList() }
    /** The last reset code issued per e-mail address (cleared once used). */
    val codes: Map<String, String> get() = synchronized(this) { codeMap.toMap() }

    init {
        reset()
        server.createContext("/") { handle(it) }
        server.executor = executor
    }

    companion object {
        fun start(): ApiServer = ApiServer().also { it.server.start() }
    }

    fun reset(): Unit = synchronized(this) {
        val stream = ApiServer::class.java.getResourceAsStream("/apiserver/seed.json")
            ?: throw IllegalStateException("/apiserver/seed.json is not on the class path")
        val seed = InputStreamReader(stream, Charsets.UTF_8).use { gson.fromJson(it, Seed::class.java) }
        userList = seed.users.toMutableList()
        hotelList = seed.hotels.toMutableList()
        bookingList = seed.bookings.toMutableList()
        notificationList = seed.notifications.toMutableList()
        nextNotificationId = (notificationList.mapNotNull { it.id.toIntOrNull() }.maxOrNull() ?: 0) + 1
        codeMap.clear()
        verifiedEmails.clear()
        uploads.clear()
    }

    fun stop() {
        server.stop(0)
        executor.shutdown()
    }

    private fun handle(ex: HttpExchange) {
        try {
            val path = ex.requestURI.path
            if (!path.startsWith("/api/")) throw ApiError(404, "Not found.")
            val name = path.removePrefix("/api/")
            if (ex.requestMethod == "GET" && name.startsWith("uploads/")) {
                val upload = synchronized(this) { uploads[name] } ?: throw ApiError(404, "Not found.")
                send(ex, 200, upload.bytes, upload.type)
                return
            }
            if (ex.requestMethod != "POST") throw ApiError(404, "Not found.")
            val form = readForm(ex)
            val token = ex.requestHeaders.getFirst("token").orEmpty()
            val reply = synchronized(this) {
                val userId = form.opt("user_id")
                if (name != "user/login" && token.isNotEmpty() && userId.isNotEmpty()) {
                    if (userList.none { it.id == userId && it.apiToken == token }) throw ApiError(401, "Unauthorized")
                }
                route(name, form)
            }
            send(ex, 200, gson.toJson(reply).toByteArray(Charsets.UTF_8), "application/json; charset=utf-8")
        } catch (e: ApiError) {
            sendError(ex, e.code, e.message ?: "")
        } catch (e: Exception) {
            e.printStackTrace()
            sendError(ex, 500, "Server error.")
        }
    }

    private fun sendError(ex: HttpExchange, code: Int, message: String) {
        val body = JsonObject().apply { addProperty("status", false); addProperty("message", message) }
        send(ex, code, gson.toJson(body).toByteArray(Charsets.UTF_8), "application/json; charset=utf-8")
    }

    private fun send(ex: HttpExchange, code: Int, body: ByteArray, type: String) {
        ex.responseHeaders.set("Content-Type", type)
        ex.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    private fun ok(message: String, data: JsonElement? = null) = JsonObject().apply {
        addProperty("status", true)
        addProperty("message", message)
        if (data != null) add("data", data)
    }

    private fun route(name: String, form: Form): JsonObject = when (name) {
        "user/login" -> {
            val user = userList.find { it.email.equals(form.req("email").trim(), true) }
            if (user == null || user.password.isEmpty() || user.password != form.req("password"))
                throw ApiError(401, "Invalid email or password.")
            user.apiToken = UUID.randomUUID().toString().replace("-", "")
            user.notificationToken = form.opt("notification_token")
            user.devicePlatform = form.opt("device_platform")
            val data = JsonObject().apply {
                addProperty("id", user.id)
                addProperty("email", user.email)
                addProperty("role_id", user.roleId)
                addProperty("hotel_id", user.hotelId)
                addProperty("api_token", user.apiToken)
                add("hotel", gson.toJsonTree(hotelOf(user)))
            }
            ok("Login successful.", data)
        }
        "user/forgot-password" -> {
            val user = userList.find { it.email.equals(form.req("email").trim(), true) }
                ?: throw ApiError(404, "No account found with this email address.")
            val code = (1000..9999).random().toString()
            codeMap[user.email] = code
            verifiedEmails.remove(user.email)
            println("API server: code for ${user.email} is $code")
            ok("A verification code has been sent to ${user.email}.")
        }
        "user/verify-otp" -> {
            val email = emailOf(form)
            if (codeMap[email] == null || codeMap[email] != form.req("otp").trim()) throw ApiError(422, "Invalid OTP.")
            verifiedEmails.add(email)
            ok("OTP verified.")
        }
        "user/reset-password" -> {
            val email = emailOf(form)
            if (email !in verifiedEmails) throw ApiError(422, "Please verify the OTP first.")
            userList.first { it.email == email }.password = form.req("new_password")
            codeMap.remove(email)
            verifiedEmails.remove(email)
            ok("Your password has been reset.")
        }
        "user/change-password" -> {
            val user = userOf(form)
            if (user.password != form.req("old_password")) throw ApiError(422, "The old password is incorrect.")
            user.password = form.req("password")
            ok("Your password has been changed.")
        }
        "hotel-user/home" -> {
            val user = userOf(form)
            val status = form.req("status")
            val list = JsonArray()
            bookingList.filter { it.hotelId == user.hotelId && it.status == status }.forEach { list.add(bookingJson(it)) }
            ok(if (list.size() == 0) "No bookings found." else "Booking list.", if (list.size() == 0) JsonNull.INSTANCE else list)
        }
        "hotel-user/booking-reply" -> {
            val user = userOf(form)
            val booking = bookingList.find { it.id == form.req("booking_id") }
            if (booking == null || booking.hotelId != form.opt("hotel_id") || booking.hotelId != user.hotelId)
                throw ApiError(404, "Booking not found.")
            if (booking.status != "pending") throw ApiError(422, "This booking has already been answered.")
            val action = form.req("action")
            var roomNo = booking.noOfRoomsRequested
            when (action) {
                "accept" -> {
                    roomNo = form.opt("room_no").trim().toIntOrNull() ?: 0
                    if (roomNo < 1 || roomNo > booking.noOfRoomsRequested)
                        throw ApiError(422, "Number of rooms must be between 1 and ${booking.noOfRoomsRequested}.")
                    booking.totalBooking = roomNo
                }
                "reject" -> {}
                else -> throw ApiError(422, "The action must be accept or reject.")
            }
            booking.status = action
            booking.comment = form.opt("comment")
            val airline = userList.find { it.id == booking.airlineUserId } ?: User()
            notificationList.add(0, Notification((nextNotificationId++).toString(), user.id, action,
                airline.companyName, roomNo, booking.bookingFromDate))
            ok(if (action == "accept") "Booking accepted." else "Booking rejected.")
        }
        "user/notification_list" -> {
            val user = userOf(form)
            val list = JsonArray()
            notificationList.filter { it.userId == user.id }.forEach { list.add(gson.toJsonTree(it)) }
            ok("Notification list.", list)
        }
        "user/clear_notification" -> {
            val user = userOf(form)
            if (form.opt("clear_all") == "yes") {
                notificationList.removeAll { it.userId == user.id }
                ok("All notifications cleared.")
            } else {
                val id = form.req("notification_id")
                if (!notificationList.removeAll { it.userId == user.id && it.id == id })
                    throw ApiError(404, "Notification not found.")
                ok("Notification deleted.")
            }
        }
        "user/profile" -> ok("Hotel profile.", gson.toJsonTree(hotelOf(userOf(form))))
        "user/update-profile" -> {
            val hotel = hotelById(form.req("hotel_id"))
            val values = listOf("hotel_name", "hotel_email", "hotel_webite", "hotel_mobile", "hotel_distance",
                "hotel_room_avilable").associateWith { form.req(it) }
            hotel.hotelName = values.getValue("hotel_name")
            hotel.hotelEmail = values.getValue("hotel_email")
            hotel.hotelWebsite = values.getValue("hotel_webite")
            hotel.hotelMobile = values.getValue("hotel_mobile")
            hotel.hotelDistance = values.getValue("hotel_distance")
            hotel.hotelAvailableRoom = values.getValue("hotel_room_avilable")
            hotel.hotelDescription = form.opt("hotel_description")
            form.fields["hotel_room_rate"]?.let { hotel.hotelRoomRate = it.trim() }
            form.files["hotel_image"]?.let { (fileName, upload) ->
                val file = "hotel-${hotel.id}." + fileName.substringAfterLast('.', "png").ifEmpty { "png" }
                uploads["uploads/$file"] = upload
                hotel.hotelImage = file
                hotel.imagePath = baseUrl + "uploads/$file"
            }
            hotel.updatedAt = now()
            ok("Profile updated successfully.", gson.toJsonTree(hotel))
        }
        "user/update-hotel-room-availability" -> {
            val hotel = hotelById(form.req("hotel_id"))
            hotel.hotelAvailableRoom = form.req("hotel_room_avilable")
            hotel.updatedAt = now()
            ok("Room availability updated.", gson.toJsonTree(hotel))
        }
        "user/logout" -> {
            val user = userOf(form)
            user.apiToken = ""
            user.notificationToken = ""
            ok("Logged out successfully.")
        }
        else -> throw ApiError(404, "Not found.")
    }

    private fun userOf(form: Form): User =
        userList.find { it.id == form.req("user_id") } ?: throw ApiError(404, "User not found.")

    private fun emailOf(form: Form): String =
        userList.find { it.email.equals(form.req("email").trim(), true) }?.email ?: throw ApiError(404, "User not found.")

    private fun hotelById(id: String): Hotel = hotelList.find { it.id == id } ?: throw ApiError(404, "Hotel not found.")

    private fun hotelOf(user: User): Hotel = hotelById(user.hotelId)

    private fun bookingJson(booking: Booking): JsonObject {
        val airline = userList.find { it.id == booking.airlineUserId } ?: User()
        return gson.toJsonTree(booking).asJsonObject.apply {
            add("airline_user", JsonObject().apply {
                addProperty("company_name", airline.companyName)
                addProperty("email", airline.email)
                addProperty("mobile", airline.mobile)
                addProperty("image_path", airline.imagePath)
            })
        }
    }

    private fun now(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())

    /** Reads an application/x-www-form-urlencoded or a multipart/form-data body. */
    private fun readForm(ex: HttpExchange): Form {
        val body = ex.requestBody.use { it.readBytes() }
        val type = ex.requestHeaders.getFirst("Content-Type").orEmpty()
        val fields = mutableMapOf<String, String>()
        val files = mutableMapOf<String, Pair<String, Upload>>()
        if (type.startsWith("multipart/form-data", true)) {
            val boundary = type.substringAfter("boundary=", "").substringBefore(";").trim().trim('"')
            val delimiter = "--$boundary".toByteArray(Charsets.ISO_8859_1)
            var pos = indexOf(body, delimiter, 0)
            while (pos >= 0) {
                var start = pos + delimiter.size
                if (body.startsWith("--", start)) break
                if (body.startsWith("\r\n", start)) start += 2
                val next = indexOf(body, delimiter, start)
                if (next < 0) break
                val end = if (next >= 2 && body.startsWith("\r\n", next - 2)) next - 2 else next
                val headerEnd = indexOf(body, "\r\n\r\n".toByteArray(Charsets.ISO_8859_1), start)
                if (headerEnd in start until end) {
                    val headers = String(body, start, headerEnd - start, Charsets.UTF_8)
                    val content = body.copyOfRange(headerEnd + 4, end)
                    val name = Regex("[; ]name=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
                    val fileName = Regex("filename=\"([^\"]*)\"").find(headers)?.groupValues?.get(1)
                    if (name != null && fileName != null) {
                        val partType = Regex("(?i)Content-Type:\\s*([^\\r\\n]+)").find(headers)?.groupValues?.get(1)
                        files[name] = fileName to Upload(partType ?: "application/octet-stream", content)
                    } else if (name != null) {
                        fields[name] = String(content, Charsets.UTF_8)
                    }
                }
                pos = next
            }
        } else {
            String(body, Charsets.UTF_8).split('&').filter { it.isNotEmpty() }.forEach {
                fields[URLDecoder.decode(it.substringBefore('='), "UTF-8")] =
                    URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
            }
        }
        return Form(fields, files)
    }

    private fun ByteArray.startsWith(text: String, at: Int): Boolean =
        at >= 0 && at + text.length <= size && text.indices.all { this[at + it] == text[it].code.toByte() }

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - pattern.size) {
            for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
    }
}
