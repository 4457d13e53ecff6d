// Stand-in for the supervisor server (REST and websocket of api.supervisor.example, https/wss on
// 443) and the language files and boards' ticket images of docs.example (http on 80), which no
// machine here reaches. It holds one branch seeded from seed.json and reads requests by their wire
// names. Its http listener also answers the app's internet check (ReactiveNetwork's /generate_204),
// so the app sees itself online. The JVM trusts its certificate through the trust store it writes.
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import okio.Buffer
import java.io.File
import java.net.InetAddress
import java.security.KeyStore
import java.time.LocalDate
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.util.UUID
import java.util.concurrent.CopyOnWriteArraySet

class Branch(val name: String, val location: String)
class Board(val token: String, val name: String, val image: String, val note: String)
class User(val login: String, var password: String, val name: String, val email: String)
class Child(val code: String, val name: String, var status: Boolean)
class Service(val code: String, val name: String, val prefix: String, val color: String, val avg: Double, var status: Boolean, val children: List<Child>)
class Staff(val id: Int, val name: String, val no: String, var services: List<String>)
class Slot(val code: String, val priority: Int)
class Counter(val code: String, val name: String, val staffId: Int, val open: Boolean, var services: List<Slot>)
class Event(val status: Int, val counter: String, val staffId: Int, val time: String, val reason: String?, val receiver: Int)
class Queue(val no: String, val service: String, val channel: String, val customer: String, val phone: String, val time: String,
            var status: Int, var counter: String, val log: List<Event>, val reserve: String? = null, val day: Int = 0)
class Appointment(val no: String, val service: String, val customer: String, val phone: String, val day: Int, val time: String, var confirmed: Boolean)
class Suggestion(val code: String, val title: String, val desc: String, var status: Boolean)
class Settings(var queueOnline: Boolean, var fullScreen: Boolean)
class Language(val code: String, val name: String, val version: String, val strings: Map<String, Map<String, String>>)
class Seed(val branch: Branch, val boards: List<Board>, val users: List<User>, val services: List<Service>, val staff: List<Staff>,
           val counters: List<Counter>, val queues: MutableList<Queue>, val appointments: List<Appointment>,
           val suggestions: List<Suggestion>, val settings: Settings, val languages: List<Language>)

private class Fail(val code: String, message: String) : Exception(message)

object StubServer {
    const val TOKEN_HEADER = "X-QueQCounterService-StaffToken"
    private const val LANG_PATH = "/lang/UAT/cs/supervisor/"
    private val gson = Gson()
    private val statusNames = mapOf(100 to "Waiting", 101 to "Calling", 102 to "Finished", 104 to "Paused", 105 to "Resumed", 300 to "Forwarded", 301 to "Received")
    private val channelNames = mapOf("branch" to "Walk-in", "mobile" to "Mobile", "appointment" to "Appointment")
    private val sockets = CopyOnWriteArraySet<WebSocket>()
    private val sessions = mutableMapOf<String, User>()
    private var servers: List<MockWebServer>? = null
    private lateinit var db: Seed
    private lateinit var today: LocalDate

    /** Set by tests: requests whose path starts with failPath get HTTP failStatus, or a dropped connection when it is 0. */
    @Volatile var failPath: String? = null
    @Volatile var failStatus = 0

    /** Starts https/wss on 443 and http on 80, once per JVM, on the loopback address the hosts file gives. */
    @Synchronized
    fun start() {
        if (servers != null) return
        reset()
        val cert = HeldCertificate.Builder().commonName("api.supervisor.example")
            .addSubjectAlternativeName("api.supervisor.example").addSubjectAlternativeName("localhost").build()
        val tls = HandshakeCertificates.Builder().heldCertificate(cert).build()
        // The device trusts this certificate as it would a real server's: it goes into the trust
        // store that the JVM's settings name, which the app's client reads when it is built.
        val trust = File("target/stub-truststore.p12").absoluteFile
        val store = KeyStore.getInstance("PKCS12").apply { load(null, null); setCertificateEntry("stub", cert.certificate) }
        trust.outputStream().use { store.store(it, "stub-pass".toCharArray()) }
        System.setProperty("javax.net.ssl.trustStore", trust.path)
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12")
        System.setProperty("javax.net.ssl.trustStorePassword", "stub-pass")
        val api = MockWebServer().apply {
            useHttps(tls.sslSocketFactory(), false)
            protocols = listOf(Protocol.HTTP_1_1)
        }
        val docs = MockWebServer()
        listOf(api, docs).forEach { it.dispatcher = object : Dispatcher() { override fun dispatch(request: RecordedRequest) = handle(request) } }
        api.start(InetAddress.getByName("api.supervisor.example"), 443)
        docs.start(InetAddress.getByName("docs.example"), 80)
        servers = listOf(api, docs)
    }

    /** Reloads the seed, dropping sessions and every change. */
    @Synchronized
    fun reset() {
        db = gson.fromJson(resource("seed.json").readText(), Seed::class.java)
        today = LocalDate.now()
        sessions.clear()
        failPath = null
        failStatus = 0
    }

    /** A customer confirms an appointment of today: it joins the queue and the sockets hear "confirmq". */
    @Synchronized
    fun confirmAppointment(queueNo: String): Boolean {
        val a = db.appointments.firstOrNull { it.no == queueNo && it.day == 0 && !it.confirmed } ?: return false
        a.confirmed = true
        db.queues += Queue(a.no, a.service, "appointment", a.customer, a.phone, now(), 100, "", mutableListOf(), a.time)
        broadcast(gson.toJson(mapOf("event_command" to "confirmq", "queue_no_text" to a.no, "reserve_time" to a.time,
            "transaction_date" to today.toString(), "transaction_time" to now())))
        broadcast(queueData())
        return true
    }

    private fun now() = LocalTime.now().format(DateTimeFormatter.ofPattern("HH:mm:ss"))

    @Synchronized
    private fun handle(req: RecordedRequest): MockResponse {
        val url = req.requestUrl!!
        val path = url.encodedPath
        if (failPath?.let { path.startsWith(it) } == true) {
            return if (failStatus > 0) MockResponse().setResponseCode(failStatus) else MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST)
        }
        if (path.startsWith(LANG_PATH)) return language(path.removePrefix(LANG_PATH))
        if (path == "/generate_204") return MockResponse().setResponseCode(204)
        if (path.startsWith("/boards/")) return db.boards.firstOrNull { it.image == path.removePrefix("/boards/") }?.let {
            MockResponse().setHeader("Content-Type", "image/png").setBody(Buffer().write(resource(it.image).readBytes()))
        } ?: MockResponse().setResponseCode(404)
        if (path.startsWith("/CS_SupervisorWS/")) {
            if (url.queryParameter("staff_token") !in sessions) return MockResponse().setResponseCode(401)
            return MockResponse().withWebSocketUpgrade(socketListener)
        }
        val body = req.body.readUtf8().let { if (it.isBlank()) JsonObject() else JsonParser.parseString(it).asJsonObject }
        val open = path == "/CS_Supervisor/Authen/reqLogin" || path == "/CS_Supervisor/Authen/reqForgotPassword"
        val user = sessions[req.getHeader(TOKEN_HEADER)]
        if (!open && user == null) return json(code("9001", "Invalid staff token"))
        return try {
            json(route(path.substringAfter("/CS_Supervisor/"), body, user, req.getHeader(TOKEN_HEADER)) ?: return MockResponse().setResponseCode(404))
        } catch (e: Fail) {
            json(code(e.code, e.message!!))
        }
    }

    private fun route(op: String, b: JsonObject, user: User?, token: String?): Map<String, Any?>? = when (op) {
        "Authen/reqLogin" -> login(b)
        "Authen/reqForgotPassword" -> {
            if (db.users.none { it.email.equals(b.s("email"), true) }) throw Fail("1002", "E-mail not found")
            ok()
        }
        "Authen/reqLogout" -> { sessions.remove(token); ok() }
        "Supervisor/reqSettingDetail" -> ok() + mapOf("open_close_flag" to db.settings.queueOnline, "full_screen" to db.settings.fullScreen,
            "amount_suggestion_service" to db.suggestions.count { it.status }, "amount_service" to db.services.count { it.status },
            "amount_counter" to db.counters.size)
        "Supervisor/reqUpdateQueueOnlineStatus" -> { db.settings.queueOnline = b.bool("open_close_flag"); ok() }
        "Supervisor/reqUpdateFullScreenStatus" -> { db.settings.fullScreen = b.bool("full_screen"); ok() }
        "Supervisor/reqChangePassword" -> {
            val right = user!!.password == b.s("old_pass")
            if (right) user.password = b.s("new_pass") ?: throw Fail("1001", "new_pass missing")
            ok() + ("incorrect_password" to !right)
        }
        "Supervisor/reqServiceList" -> statistic()
        "Supervisor/reqCounterStatusList" -> ok() + ("counters" to db.counters.map(::counterJson))
        "Supervisor/reqCounterList" -> {
            val text = b.s("search_text").orEmpty()
            ok() + ("counters" to db.counters.filter { c -> text.isBlank() || listOf(c.code, c.name, staffName(c.staffId)).any { it.contains(text, true) } }.map(::counterJson))
        }
        "Supervisor/reqOpenCounterServiceList" -> ok() + ("counters" to db.counters.filter { b.s("counter_code") == null || it.code == b.s("counter_code") }.map(::counterJson))
        "Supervisor/reqDisplayCounter" -> {
            val codes = leafs(b.s("service_code").orEmpty()).toSet() + b.s("service_code")
            ok() + mapOf("service_name" to serviceName(b.s("service_code").orEmpty()),
                "counters" to db.counters.filter { c -> c.services.any { it.code in codes } }.map(::counterJson))
        }
        "Supervisor/reqCounterDetail" -> counterDetail(counter(b.s("counter_code")))
        "Supervisor/reqServiceMasterForCounter" -> {
            val c = b.s("counter_code")?.let(::counter)
            ok() + ("serviceList" to assigned(c?.services.orEmpty().associate { it.code to it.priority }, true))
        }
        "Supervisor/reqUpdateCounterService" -> {
            val c = counter(b.s("counter_code"))
            c.services = b.getAsJsonArray("service_code_list").map { it.asJsonObject }
                .flatMap { o -> checkedLeafs(o.s("service_code")).map { Slot(it, o.int("priority")) } }
            broadcast(queueData()); ok()
        }
        "Supervisor/reqStaffList" -> ok() + ("staffList" to db.staff.filter { it.name.contains(b.s("staff_name").orEmpty(), true) }.map {
            mapOf("staff_id" to it.id, "staff_name" to it.name, "staff_no" to it.no, "service_count" to it.services.size)
        })
        "Supervisor/reqStaffDetail", "Supervisor/reqServiceMaster" -> {
            val s = staff(b.int("staff_id"))
            ok() + mapOf("staff_name" to s.name, "staff_no" to s.no,
                "serviceList" to assigned(s.services.associateWith { 0 }, op.endsWith("reqServiceMaster")))
        }
        "Supervisor/reqUpdateStaffService" -> {
            staff(b.int("staff_id")).services = b.getAsJsonArray("service_code").flatMap { checkedLeafs(it.asString) }.distinct(); ok()
        }
        "Supervisor/reqServiceGroupList" -> ok() + ("groupService" to db.services.groupBy { it.prefix }.map { (prefix, list) ->
            mapOf("queue_line_prefix" to prefix, "servicelist" to list.map { s -> serviceJson(s, s.children.map { childJson(it, false, 0) }) })
        })
        "Supervisor/reqUpdateServiceStatus" -> {
            val code = b.s("service_code")
            val s = db.services.firstOrNull { it.code == code }
            // A group's status goes to its children too.
            if (s != null) s.status = b.bool("status").also { status -> s.children.forEach { it.status = status } }
            else (db.services.flatMap { it.children }.firstOrNull { it.code == code } ?: throw Fail("1001", "Unknown service $code")).status = b.bool("status")
            broadcast(queueData()); ok()
        }
        "Supervisor/reqSuggestionService" -> ok() + ("lstSuggestionService" to db.suggestions.map {
            mapOf("suggestion_code" to it.code, "suggestion_title" to it.title, "suggestion_desc" to it.desc, "status" to it.status)
        })
        "Supervisor/updateStatusSuggestionService" -> {
            (db.suggestions.firstOrNull { it.code == b.s("suggestion_code") } ?: throw Fail("1001", "Unknown suggestion")).status = b.bool("status"); ok()
        }
        "Supervisor/reqQueueHistory" -> {
            val c = counter(b.s("counter_code"))
            ok() + mapOf("date" to today.toString(), "queueList" to db.queues.filter { q ->
                (q.counter == c.code || q.log.any { it.counter == c.code }) && q.no.contains(b.s("queue_no").orEmpty(), true)
            }.reversed().map(::historyJson))
        }
        "Supervisor/reqQueueAppointment" -> {
            val no = b.s("queue_no").orEmpty()
            val date = b.s("date")
            ok() + mapOf("date" to (date ?: today.toString()), "queuelist" to db.appointments.filter {
                it.no.contains(no, true) && (date == null || today.plusDays(it.day.toLong()).toString() == date)
            }.map {
                mapOf("queue_no" to it.no, "customer_name" to it.customer, "phone_no" to it.phone, "reserve_date" to today.plusDays(it.day.toLong()).toString(),
                    "reserve_time" to it.time, "service_name" to serviceName(it.service), "type" to channelNames["appointment"], "confirm_flag" to it.confirmed)
            })
        }
        "Supervisor/reqDateList" -> {
            board(b.s("board_token"))
            ok() + ("date_list" to db.appointments.map { today.plusDays(it.day.toLong()).toString() }.distinct().sorted().map { mapOf("date" to it) })
        }
        "Queue/ReqServiceList" -> {
            board(b.s("board_token"))
            ok() + ("lstService" to db.services.filter { it.status }.map { s ->
                mapOf("service_code" to s.code, "service_name" to s.name, "lstChildService" to s.children.filter { it.status }.map { childJson(it, false, 0) })
            })
        }
        "Queue/SubmitQueue" -> submit(b)
        else -> null
    }

    private fun login(b: JsonObject): Map<String, Any?> {
        val user = db.users.firstOrNull { it.login == b.s("login_name") }
        val wrong = when {
            user == null -> "login_name"
            user.password != b.s("password") -> "password"
            db.boards.none { it.token == b.s("board_token") } -> "board_token"
            else -> null
        }
        if (wrong != null) return ok() + mapOf("token" to "", "incorrect_field" to wrong)
        val token = UUID.randomUUID().toString().replace("-", "")
        sessions[token] = user!!
        return ok() + mapOf("token" to token, "incorrect_field" to "", "location" to db.branch.name, "name" to user.name)
    }

    private fun submit(b: JsonObject): Map<String, Any?> {
        val board = board(b.s("board_token"))
        val code = b.s("service_code").orEmpty()
        val parent = parentOf(code) ?: throw Fail("1001", "Unknown service $code")
        if (!parent.status || parent.children.any { it.code == code && !it.status }) throw Fail("1004", "Service is closed")
        val ahead = db.queues.count { it.status == 100 && parentOf(it.service) == parent }
        val next = db.queues.filter { parentOf(it.service)?.prefix == parent.prefix }.maxOfOrNull { it.no.drop(parent.prefix.length).toIntOrNull() ?: 0 } ?: 0
        val q = Queue(parent.prefix + "%03d".format(next + 1), code, "branch", "", b.s("data_value").orEmpty(), now(), 100, "", mutableListOf())
        db.queues += q
        broadcast(queueData())
        val image = "http://docs.example/boards/${board.image}"
        val print = db.languages.firstOrNull { it.code == b.s("language_code") }?.strings?.get("print").orEmpty()
        return ok() + mapOf("board_name" to board.name, "board_location" to "${db.branch.name} ${db.branch.location}", "queue_no" to q.no,
            "queue_code" to q.no + today.toString().replace("-", ""), "qr_code" to q.no + today.toString().replace("-", ""),
            "queue_date" to today.toString(), "queue_time" to q.time, "transaction_date" to today.toString(), "transaction_time" to q.time,
            "service_name" to serviceName(code), "service_type" to parent.prefix, "waiting_queue" to ahead,
            "print_msg_1" to print["msg_1"], "print_msg_2" to print["msg_2"], "note" to board.note,
            "board_picture_url" to image, "printer_img" to image)
    }

    private fun statistic(): Map<String, Any?> {
        val waiting = db.queues.filter { it.status == 100 }
        return ok() + mapOf("amount_appointment" to db.appointments.count { it.day == 0 }, "amount_current" to waiting.count { it.channel == "branch" },
            "amount_queue" to waiting.count { it.channel == "mobile" }, "date" to today.toString(), "time" to now().take(5),
            "serviceList" to db.services.map { s -> serviceJson(s, s.children.map { childJson(it, false, 0) }) })
    }

    private fun queueData() = gson.toJson(mapOf("event_command" to "queuedata") + statistic())

    private fun counterJson(c: Counter): Map<String, Any?> {
        val q = current(c)
        return mapOf("counter_code" to c.code, "counter_name" to c.name, "staff_name" to staffName(c.staffId), "service_type" to c.services.size,
            "service_name" to q?.let { serviceName(it.service) }.orEmpty(), "current_queue_no" to q?.no.orEmpty(),
            "transaction_time" to q?.log?.lastOrNull()?.time.orEmpty(), "status" to (c.staffId != 0), "open_close_flag" to c.open,
            "services" to assigned(c.services.associate { it.code to it.priority }, false))
    }

    private fun counterDetail(c: Counter): Map<String, Any?> {
        val q = current(c)
        return ok() + mapOf("counter_name" to c.name, "customer_name" to q?.customer.orEmpty(), "phone_no" to q?.phone.orEmpty(),
            "queue_no_text" to q?.no.orEmpty(), "serviceList" to assigned(c.services.associate { it.code to it.priority }, false),
            "staff_name" to staffName(c.staffId), "open_close_flag" to c.open, "status" to (c.staffId != 0),
            "time" to q?.log?.lastOrNull()?.time.orEmpty(), "service_name" to q?.let { serviceName(it.service) }.orEmpty(),
            "level" to q?.let { channelNames[it.channel] }.orEmpty())
    }

    private fun historyJson(q: Queue) = mapOf("queue_date" to today.plusDays(q.day.toLong()).toString(), "queue_no" to q.no, "customer_name" to q.customer,
        "phone_no" to q.phone, "service_name" to serviceName(q.service), "queue_status" to q.status, "queue_status_name" to statusNames[q.status],
        "reason" to q.log.lastOrNull { !it.reason.isNullOrEmpty() }?.reason.orEmpty(), "type" to channelNames[q.channel], "transaction_time" to q.time, "is_appointment" to (q.channel == "appointment"),
        "reserve_time" to q.reserve.orEmpty(), "queue_trans_list" to q.log.map {
            mapOf("queue_status_id" to it.status, "queue_status_name" to statusNames[it.status], "reason" to it.reason.orEmpty(), "staff_name" to staffName(it.staffId),
                "staff_owner" to staffName(it.staffId), "staff_receiver" to staffName(it.receiver), "time" to it.time, "counter_name" to db.counters.firstOrNull { c -> c.code == it.counter }?.name.orEmpty())
        })

    /** Services as the app's ServiceListResponse: with all = false only the assigned ones (codes are leaf codes with their priority). */
    private fun assigned(codes: Map<String, Int>, all: Boolean): List<Map<String, Any?>> = db.services.mapNotNull { s ->
        if (s.children.isEmpty()) {
            val p = codes[s.code]
            if (!all && p == null) null else serviceJson(s, emptyList(), p != null, p ?: 0)
        } else {
            val kids = s.children.filter { all || it.code in codes }
            val prios = kids.mapNotNull { codes[it.code] }
            if (!all && kids.isEmpty()) null
            else serviceJson(s, kids.map { childJson(it, it.code in codes, codes[it.code] ?: 0) }, prios.isNotEmpty(), prios.minOrNull() ?: 0)
        }
    }

    private fun serviceJson(s: Service, children: List<Map<String, Any?>>, check: Boolean = false, priority: Int = 0): Map<String, Any?> {
        val codes = leafs(s.code) + s.code
        return mapOf("service_code" to s.code, "service_name" to s.name, "status" to s.status, "color_code" to s.color, "avg" to s.avg,
            "waiting_queue" to db.queues.count { it.status == 100 && it.service in codes },
            "counter_count" to db.counters.count { c -> c.staffId != 0 && c.open && c.services.any { it.code in codes } },
            "is_check" to check, "priority" to priority, "childService" to children)
    }

    private fun childJson(c: Child, check: Boolean, priority: Int) =
        mapOf("service_code" to c.code, "service_name" to c.name, "status" to c.status, "is_check" to check, "priority" to priority)

    private fun parentOf(code: String) = db.services.firstOrNull { s -> s.code == code || s.children.any { it.code == code } }
    private fun leafs(code: String): List<String> = db.services.firstOrNull { it.code == code }?.let { s -> s.children.map { it.code }.ifEmpty { listOf(s.code) } } ?: listOf(code)
    private fun checkedLeafs(code: String?): List<String> = if (code != null && parentOf(code) != null) leafs(code) else throw Fail("1001", "Unknown service $code")
    private fun serviceName(code: String) = db.services.firstOrNull { it.code == code }?.name ?: db.services.flatMap { it.children }.firstOrNull { it.code == code }?.name.orEmpty()
    private fun staffName(id: Int) = db.staff.firstOrNull { it.id == id }?.name.orEmpty()
    private fun current(c: Counter) = db.queues.lastOrNull { it.counter == c.code && it.status == 101 }
    private fun counter(code: String?) = db.counters.firstOrNull { it.code == code } ?: throw Fail("1001", "Unknown counter $code")
    private fun staff(id: Int) = db.staff.firstOrNull { it.id == id } ?: throw Fail("1001", "Unknown staff $id")
    private fun resource(name: String) = File("stubs/server/$name").takeIf { it.exists() }?.toURI()?.toURL() ?: StubServer::class.java.getResource("/$name")!!

    private fun board(token: String?) = db.boards.firstOrNull { it.token == token } ?: throw Fail("1003", "Unknown board token")

    private fun language(file: String): MockResponse {
        if (file == "cs_supervisor_language.json") return json(mapOf("lang" to db.languages.map {
            mapOf("language_code" to it.code, "language_name" to it.name, "version" to it.version, "link" to "http://docs.example$LANG_PATH${it.code}.json")
        }))
        val lang = db.languages.firstOrNull { "${it.code}.json" == file } ?: return MockResponse().setResponseCode(404)
        return json(mapOf("version_name" to lang.version) + lang.strings)
    }

    private val socketListener = object : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) {
            sockets += webSocket
            webSocket.send(synchronized(this@StubServer) { queueData() })
        }
        override fun onMessage(webSocket: WebSocket, text: String) {
            if (text == "PING") webSocket.send(synchronized(this@StubServer) { queueData() })
        }
        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) { webSocket.close(1000, null) }
        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) { sockets -= webSocket }
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) { sockets -= webSocket }
    }

    private fun broadcast(text: String) = sockets.forEach { it.send(text) }
    private fun ok() = code("0000", "Success")
    private fun code(code: String, message: String) = mapOf("return_code" to code, "return_message" to message)
    private fun json(body: Map<String, Any?>) = MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))
    private fun JsonObject.s(key: String) = get(key)?.takeUnless { it.isJsonNull }?.asString
    private fun JsonObject.bool(key: String) = get(key)?.takeUnless { it.isJsonNull }?.asBoolean ?: throw Fail("1001", "$key missing")
    private fun JsonObject.int(key: String) = get(key)?.takeUnless { it.isJsonNull }?.asInt ?: throw Fail("1001", "$key missing")
}
