/*
 * Stand-in for the app's backend server ("sada-app", the 75 calls of api/ApiService.kt), which can't be had.
 * A small working server on com.sun.net.httpserver, in-process on 127.0.0.1, with the catalog read from
 * stubs/backend/catalog.json (relative to the project dir, or -Dbackend.catalog=<file>) and all state in memory. Every answer is the envelope {code, msg, data}
 * (200 ok, 401 not logged in / token unknown, 510 episode needs VIP, 511 episode may be unlocked by an ad,
 * 500 refused, 409 changePhone's new number belongs to another account), encrypted as DecryptResponseInterceptor decodes it. Media under /files/ are served plain.
 * Development gateways stand in for the hosts that can't be had:
 *  - SMS: codes are printed on stdout ("[backend] SMS to <phone>: <code>") and kept for smsCode(phone).
 *  - WeChat's code exchange: any non-empty code is the one WeChat user of this device; "wx:<name>" picks
 *    another identity (for tests with two WeChat users).
 *  - WeChat Pay: createOrder answers pay parameters for an order that stays "NOTPAY"; nothing here pays it.
 *  - Reward-ad verification: addAdInfo with {contentType 1 audio / 2 drama / 3 novel, sourceId, sourceSubId}
 *    (the gromoreExtra keys) unlocks that content while today's reward count of getSadaConfig lasts.
 *  - Region (getUserIpCity): the setting regionFlag. adSwitch also answers msg "open" / "close".
 * Guests (no token) may read the catalog; their ad unlocks are kept per `deviceId` header; calls on a
 * user's own data answer 401. Play history/likes of guests are not kept (history calls answer ok).
 *
 * What a test can read (all live objects; read them after the app's call has returned):
 *   Backend.users, tokens, orders, feedback, reports, adRecords, unlocks, likes, comments, playCounts,
 *   novelStats, deviceInfo, uploads, smsCode(phone), user(id) / userByPhone(phone) and on a User:
 *   phone, openId, nickName, avatar, gender, age, teenagerMode/teenagerPassword, collects, albumHistory,
 *   dramaHistory, novelHistory, shelf, listened, messages. Settings: regionFlag, adEnabled, latestVersion.
 *   An Order's status/paidTime are vars: only a test's own code may mark one "PAID".
 */
package stubs.backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.SecureRandom
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.concurrent.Executors
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import javax.imageio.ImageIO

class Item(
    val id: String = "", val name: String = "", val nameCn: String = "", val description: String = "",
    val tags: List<String> = emptyList(), val endStatus: Int = 1, val playCount: Int = 0,
    val series: String? = null, val seriesSort: Int = 0, val updateRule: String = "",
    val episodes: Int = 0, val chapters: Int = 0, val free: Int = 0, val ad: Int = 0, val price: String = "0.00",
    val duration: Int = 30, val landscape: Boolean = false, val albumId: String? = null,
    val paragraphs: List<String> = emptyList(), val subscriptType: Int = 0
)

class Template(
    val id: String = "", val templateName: String = "", val templateNameCn: String = "", val type: String? = null,
    val albums: List<String> = emptyList(), val dramas: List<String> = emptyList(),
    val novels: List<String> = emptyList(), val rank: String? = null
)

class Catalog(
    val config: JsonObject = JsonObject(), val tags: List<Map<String, String>> = emptyList(),
    val albums: List<Item> = emptyList(), val dramas: List<Item> = emptyList(), val novels: List<Item> = emptyList(),
    val templates: Map<String, List<Template>> = emptyMap(), val vipPackages: List<JsonObject> = emptyList(),
    val dailyShares: List<JsonObject> = emptyList(), val popups: List<JsonObject> = emptyList(),
    val messages: List<Map<String, String>> = emptyList(), val comments: List<Map<String, String>> = emptyList()
)

/** An episode, drama episode or novel chapter; viewMode 0 free, 1 ad-unlockable, 2 VIP. */
class Ep(val kind: String, val id: String, val parent: Item, val index: Int, val viewMode: Int, val duration: Int) {
    val key get() = "$kind:$id"
}

class History(val subId: String, val position: Int, val time: Long)
class ShelfEntry(val id: String, val novelId: String, val addTime: Long, var seenChapters: Int)
class Message(val id: String, val title: String, val content: String, val time: Long)
class Order(
    val id: String, val userId: Int, val payType: Int, val productIds: List<String>, val name: String,
    val amount: String, val days: Int, val createTime: Long
) {
    var status = "NOTPAY"
    var paidTime: Long? = null
}
class Feedback(val userId: Int?, val deviceId: String, val fields: Map<String, Any?>, val time: Long)
class Report(val userId: Int?, val deviceId: String, val eventKey: String?, val eventValue: String?, val time: Long)
class AdRecord(
    val subject: String, val type: Int, val scene: Int, val contentType: Int?, val sourceId: String?,
    val sourceSubId: String?, val rewarded: Boolean, val time: Long
)
class Comment(
    val id: String, val albumId: String, val userId: Int?, val nickName: String, val avatar: String, val content: String,
    val createTime: String, val ipAddr: String, var replyContent: String?, var replyTime: String?, var replyIpAddr: String?
)

class User(val id: Int, var phone: String?, var openId: String?) {
    var nickName = "用户$id"
    var avatar = ""
    var gender: Int? = null
    var age: String? = null
    var wxNickName: String? = null
    var teenagerMode = false
    var teenagerPassword: String? = null
    val collects = LinkedHashMap<String, Long>()
    val albumHistory = LinkedHashMap<String, History>()
    val dramaHistory = LinkedHashMap<String, History>()
    val novelHistory = LinkedHashMap<String, History>()
    val shelf = mutableListOf<ShelfEntry>()
    /** "yyyy-MM-dd|episodeId" to the furthest second heard that day */
    val listened = mutableMapOf<String, Int>()
    val messages = mutableListOf<Message>()
}

class ApiError(val code: Int, msg: String) : Exception(msg)
/** a call's data with a msg of its own */
class Answer(val data: Any?, val msg: String)

class Req(val method: String, val path: String, val q: Map<String, String>, val body: JsonObject?, val raw: ByteArray,
          val contentType: String, val deviceId: String, val lang: String, val token: String, val user: User?) {
    fun s(key: String): String? = q[key] ?: body?.get(key)?.takeIf { !it.isJsonNull }
        ?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
    fun int(key: String, def: Int) = s(key)?.toIntOrNull() ?: def
    fun need(key: String) = s(key)?.takeIf { it.isNotBlank() } ?: throw ApiError(500, "missing $key")
    fun t(zh: String, uy: String) = if (lang == "uy") uy else zh
    /** token user, or 401 */
    val me: User get() = user ?: throw ApiError(401, t("请先登录", "ئاۋۋال كىرىڭ"))
    /** who ad unlocks and access belong to: the user, else the device */
    val subject get() = user?.let { "user:${it.id}" } ?: "device:$deviceId"
}

object Backend {
    private var server: HttpServer? = null
    var port = 9100
        private set
    val baseUrl get() = "http://127.0.0.1:$port"
    private val gson: Gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private val random = SecureRandom()
    private val day = SimpleDateFormat("yyyy-MM-dd")
    private val clock = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")

    lateinit var catalog: Catalog
        private set
    private val eps = LinkedHashMap<String, List<Ep>>()       // "kind:parentId" to its episodes
    private val epById = HashMap<String, Ep>()               // "kind:id"

    var regionFlag = true
    var adEnabled = true
    var latestVersion = ""

    val users = mutableListOf<User>()
    val tokens = mutableMapOf<String, Int>()
    private val sms = mutableMapOf<String, Pair<String, Long>>()
    private val lastSms = mutableMapOf<String, String>()
    val orders = mutableListOf<Order>()
    val feedback = mutableListOf<Feedback>()
    val reports = mutableListOf<Report>()
    val adRecords = mutableListOf<AdRecord>()
    /** subject ("user:<id>" / "device:<deviceId>") to unlocked content keys ("audio:<id>", "drama:<id>", "novel:<id>") */
    val unlocks = mutableMapOf<String, MutableSet<String>>()
    /** "audio:<episodeId>" / "drama:<episodeId>" / "share:<id>" to the ids of users who like it */
    val likes = mutableMapOf<String, MutableSet<Int>>()
    val comments = mutableListOf<Comment>()
    /** album, drama, episode id to plays counted here (on top of the catalog's playCount) */
    val playCounts = mutableMapOf<String, Int>()
    /** novel id and chapter id to reads counted by addToStatistic */
    val novelStats = mutableMapOf<String, Int>()
    /** deviceId to (deviceAge, gender) */
    val deviceInfo = mutableMapOf<String, Pair<String, Int>>()
    val uploads = mutableMapOf<String, ByteArray>()
    private var seq = 0
    private var nextUser = 10001

    @Synchronized
    fun start(port: Int = 9100) {
        // a test sandbox's class loader may hold another copy of this object: the copy started last owns the port
        if (server != null && System.getProperties()["stubs.backend.server"] === server) return
        if (!::catalog.isInitialized) reset()
        this.port = port
        (System.getProperties()["stubs.backend.server"] as? HttpServer)?.stop(0)
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { ex -> runCatching { handle(ex) }.onFailure { it.printStackTrace(); ex.close() } }
            executor = Executors.newFixedThreadPool(4) { r -> Thread(r, "backend").apply { isDaemon = true } }
            start()
        }
        System.getProperties()["stubs.backend.server"] = server
        println("[backend] listening on $baseUrl")
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
    }

    /** Back to the catalog's initial state: no users, no orders, nothing recorded. */
    @Synchronized
    fun reset() {
        val file = listOfNotNull(System.getProperty("backend.catalog"), "stubs/backend/catalog.json", "../stubs/backend/catalog.json")
            .map { File(it) }.firstOrNull { it.isFile } ?: error("stubs/backend/catalog.json not found from ${File(".").absolutePath}")
        catalog = gson.fromJson(file.readText(), Catalog::class.java)
        eps.clear(); epById.clear()
        fun gen(kind: String, items: List<Item>) = items.forEach { item ->
            val n = if (item.chapters > 0) item.chapters else item.episodes
            eps["$kind:${item.id}"] = (1..n).map { i ->
                Ep(kind, item.id + "%03d".format(i), item, i, if (i <= item.free) 0 else if (i <= item.free + item.ad) 1 else 2, item.duration * 1000)
                    .also { epById[it.key] = it }
            }
        }
        gen("audio", catalog.albums); gen("drama", catalog.dramas); gen("novel", catalog.novels)
        val config = catalog.config
        regionFlag = config.get("regionFlag")?.asBoolean ?: true
        adEnabled = config.get("adEnabled")?.asBoolean ?: true
        latestVersion = config.get("latestVersion")?.asString ?: ""
        listOf(users, orders, feedback, reports, adRecords, comments).forEach { it.clear() }
        nextUser = 10001
        listOf(tokens, sms, lastSms, unlocks, likes, playCounts, novelStats, deviceInfo, uploads).forEach { it.clear() }
        catalog.comments.forEach { c ->
            comments += Comment(nextId("c"), c["albumId"] ?: "", null, c["nickName"] ?: "", "", c["content"] ?: "",
                c["createTime"] ?: "", c["ipAddr"] ?: "", c["replyContent"], c["replyTime"], c["replyIpAddr"])
        }
    }

    @Synchronized
    fun smsCode(phone: String): String? = lastSms[phone]

    @Synchronized
    fun user(id: Int): User? = users.firstOrNull { it.id == id }

    @Synchronized
    fun userByPhone(phone: String): User? = users.firstOrNull { it.phone == phone }

    private fun nextId(prefix: String) = "$prefix${++seq}"
    private fun now() = System.currentTimeMillis()
    private fun cfg(key: String) = catalog.config.get(key)
    private fun file(path: String) = "$baseUrl/files/$path"

    // ---------------------------------------------------------------- protocol

    /** The inverse of DecryptResponseInterceptor: AES/CBC/PKCS5 with a fresh 16-char key that is also the IV,
     *  Base64, the first two characters swapped, the key inserted at index 3. */
    fun encrypt(plain: String): String {
        val letters = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        while (true) {
            val key = String(CharArray(16) { letters[random.nextInt(letters.length)] })
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(key.toByteArray()))
            val b64 = Base64.getEncoder().encodeToString(cipher.doFinal(plain.toByteArray(Charsets.UTF_8)))
            val swapped = "${b64[1]}${b64[0]}${b64.substring(2)}"
            val out = swapped.substring(0, 3) + key + swapped.substring(3)
            // the client removes the key's first occurrence: it must be the one at index 3
            if (out.indexOf(key) == 3) return out
        }
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.rawPath.split('/').filter { it.isNotEmpty() }.joinToString("/")
        if (path.startsWith("files/")) return serveFile(ex, path.removePrefix("files/"))
        if (path == "agreement") return serveAgreement(ex)
        val raw = ex.requestBody.readBytes()
        val q = LinkedHashMap<String, String>()
        ex.requestURI.rawQuery?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            val (k, v) = (it.split('=', limit = 2) + "").let { p -> p[0] to p[1] }
            q[URLDecoder.decode(k, "UTF-8")] = URLDecoder.decode(v, "UTF-8")
        }
        val contentType = ex.requestHeaders.getFirst("Content-Type") ?: ""
        val body = if (contentType.contains("json") && raw.isNotEmpty())
            runCatching { JsonParser.parseString(String(raw, Charsets.UTF_8)).asJsonObject }.getOrNull()
        else if (contentType.contains("x-www-form-urlencoded")) JsonObject().apply {
            String(raw).split('&').filter { it.contains('=') }.forEach {
                val (k, v) = it.split('=', limit = 2)
                addProperty(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"))
            }
        } else null
        val envelope: Map<String, Any?> = synchronized(this) {
            val token = ex.requestHeaders.getFirst("X-Access-Token") ?: ""
            val user = tokens[token]?.let { id -> users.firstOrNull { it.id == id } }
            val lang = if (ex.requestHeaders.getFirst("X-APP-LANGUAGE") == "uy") "uy" else "zh"
            val req = Req(ex.requestMethod, path.removePrefix("sada-app/"), q, body, raw, contentType,
                ex.requestHeaders.getFirst("deviceId") ?: "", lang, token, user)
            try {
                if (token.isNotEmpty() && user == null && req.path !in open)
                    throw ApiError(401, req.t("登录已失效，请重新登录", "كىرىش ۋاقتى ئۆتتى، قايتا كىرىڭ"))
                val route = routes[req.path] ?: throw ApiError(404, "no such call: ${ex.requestMethod} /$path")
                if (route.first != req.method) throw ApiError(405, "${req.method} not allowed on /$path")
                val result = route.second(req)
                mapOf("code" to 200, "msg" to ((result as? Answer)?.msg ?: req.t("操作成功", "مۇۋەپپەقىيەتلىك")),
                    "data" to if (result is Answer) result.data else result, "success" to true)
            } catch (e: ApiError) {
                mapOf("code" to e.code, "msg" to e.message, "data" to null, "success" to false)
            } catch (e: Exception) {
                e.printStackTrace()
                mapOf("code" to 500, "msg" to (e.message ?: e.toString()), "data" to null, "success" to false)
            }
        }
        val out = encrypt(gson.toJson(envelope)).toByteArray()
        ex.responseHeaders.add("Content-Type", "text/plain; charset=utf-8")
        ex.sendResponseHeaders(200, out.size.toLong())
        ex.responseBody.use { it.write(out) }
    }

    // ---------------------------------------------------------------- files

    /** the agreement pages (the web host of the policies): id 0 VIP service, 1 user service, 2 privacy, 5 shared data */
    private fun serveAgreement(ex: HttpExchange) {
        val id = ex.requestURI.rawQuery?.substringAfter("id=")?.substringBefore('&')
        val title = mapOf("0" to "会员服务协议", "1" to "用户服务协议", "2" to "隐私政策", "5" to "第三方信息共享清单")[id] ?: "协议"
        val out = "<html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>$title</h1></body></html>"
            .toByteArray()
        ex.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
        ex.sendResponseHeaders(200, out.size.toLong())
        ex.responseBody.use { it.write(out) }
    }

    private fun serveFile(ex: HttpExchange, name: String) {
        val found: Pair<String, ByteArray>? = synchronized(this) {
            when {
                name.startsWith("upload/") -> uploads[name.removePrefix("upload/")]?.let { "application/octet-stream" to it }
                name.startsWith("img/") && name.endsWith(".png") -> "image/png" to png(name)
                name.startsWith("audio/") || name.startsWith("video/") -> mediaDuration(name)?.let { "audio/wav" to wav(it) }
                name.startsWith("update/") && name.endsWith(".apk") -> "application/vnd.android.package-archive" to apk(name)
                name.startsWith("share/") -> "text/html; charset=utf-8" to
                    "<html><body><h3>${name.substringAfter('/').substringBefore('.')}</h3></body></html>".toByteArray()
                else -> null
            }
        }
        val (type, bytes) = found ?: ("text/plain" to "not found".toByteArray())
        val head = ex.requestMethod == "HEAD"
        ex.responseHeaders.add("Content-Type", type)
        // the JDK server leaves a HEAD answer's length to the handler; the download asks for it by HEAD
        if (head) ex.responseHeaders.set("Content-Length", bytes.size.toString())
        ex.sendResponseHeaders(if (found == null) 404 else 200, if (head) -1 else bytes.size.toLong())
        ex.responseBody.use { if (!head) it.write(bytes) }
    }

    /** audio/<kind>-<id>.wav and video/<id>.wav: the length of that episode or daily share, in ms */
    private fun mediaDuration(name: String): Int? {
        val id = name.substringAfter('/').substringBeforeLast('.')
        return if (name.startsWith("video/")) epById["drama:$id"]?.duration
        else if (id.startsWith("share-")) catalog.dailyShares.firstOrNull { it.get("id").asString == id.removePrefix("share-") }
            ?.let { it.get("duration").asInt * 1000 }
        else epById["audio:${id.removePrefix("audio-")}"]?.duration
    }

    /** a picture in a colour of its own name, 96x96 or the size that ends its name (_<width>x<height>) */
    private fun png(name: String): ByteArray {
        val rgb = name.hashCode() and 0x7f7f7f or 0x404040
        val (w, h) = Regex("_(\\d+)x(\\d+)\\.png$").find(name)?.destructured?.let { (w, h) -> w.toInt() to h.toInt() } ?: (96 to 96)
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until w) for (y in 0 until h) img.setRGB(x, y, if ((x / 24 + y / 24) % 2 == 0) rgb else rgb xor 0x202020)
        return ByteArrayOutputStream().also { ImageIO.write(img, "png", it) }.toByteArray()
    }

    /** a 440 Hz tone, 8 kHz 8-bit mono */
    private fun wav(ms: Int): ByteArray {
        val n = 8 * ms
        val out = ByteArrayOutputStream()
        fun le(v: Int, bytes: Int) = repeat(bytes) { out.write(v shr (8 * it) and 0xff) }
        out.write("RIFF".toByteArray()); le(36 + n, 4); out.write("WAVEfmt ".toByteArray())
        le(16, 4); le(1, 2); le(1, 2); le(8000, 4); le(8000, 4); le(1, 2); le(8, 2)
        out.write("data".toByteArray()); le(n, 4)
        for (i in 0 until n) out.write((128 + 60 * Math.sin(2 * Math.PI * 440 * i / 8000)).toInt())
        return out.toByteArray()
    }

    /** the update package: a small zip that says which version it is */
    private fun apk(name: String): ByteArray = ByteArrayOutputStream().also { bytes ->
        ZipOutputStream(bytes).use { zip ->
            zip.putNextEntry(ZipEntry("version.txt"))
            zip.write("${name.substringAfterLast('/')}\n".toByteArray())
            zip.closeEntry()
        }
    }.toByteArray()

    // ---------------------------------------------------------------- catalog views

    private fun album(id: String?) = catalog.albums.firstOrNull { it.id == id }
    private fun drama(id: String?) = catalog.dramas.firstOrNull { it.id == id }
    private fun novel(id: String?) = catalog.novels.firstOrNull { it.id == id }
    private fun epsOf(kind: String, item: Item) = eps["$kind:${item.id}"] ?: emptyList()
    private fun plays(item: Item) = item.playCount + (playCounts[item.id] ?: 0)
    private fun isVipItem(kind: String, item: Item) = epsOf(kind, item).any { it.viewMode == 2 }
    private fun tagNames(r: Req, ids: List<String>) = ids.mapNotNull { id -> catalog.tags.firstOrNull { it["id"] == id } }
        .joinToString(",") { (if (r.lang == "uy") it["tagName"] else it["tagNameCn"]) ?: "" }
    private fun poster(kind: String, id: String) = file("img/$kind-$id.png")
    /** an album's description images: each name ends in its real width and height, the numbers the app sizes it by */
    private fun descImages(a: Item) = listOf(360 to 200, 360 to 480).mapIndexed { i, (w, h) -> file("img/album-banner-${a.id}-${i + 1}_${w}x$h.png") }
    private fun likeCount(key: String) = likes[key]?.size ?: 0
    private fun liked(r: Req, key: String) = r.user?.let { likes[key]?.contains(it.id) } ?: false

    private fun <T> page(r: Req, list: List<T>, defSize: Int = 10): Map<String, Any?> {
        val pageNo = r.int("pageNo", 1).coerceAtLeast(1)
        val size = r.int("pageSize", defSize)
        val records = if (size <= 0) list else list.drop((pageNo - 1) * size).take(size)
        return mapOf("records" to records, "total" to list.size, "size" to size, "current" to pageNo,
            "pages" to if (size <= 0) 1 else (list.size + size - 1) / size)
    }

    private fun percent(h: History?, ep: Ep?) =
        if (h == null || ep == null) null else "${(h.position * 1000L * 100 / ep.duration.coerceAtLeast(1)).coerceAtMost(100)}%"

    private fun albumInfo(r: Req, a: Item): Map<String, Any?> {
        val h = r.user?.albumHistory?.get(a.id)
        return mapOf("id" to a.id, "albumId" to a.id, "albumName" to a.name, "albumNameCn" to a.nameCn,
            "endStatus" to a.endStatus, "description" to a.description, "tagNames" to tagNames(r, a.tags),
            "posterUrl" to poster("album", a.id), "squarePosterUrl" to poster("album-square", a.id),
            "vip" to isVipItem("audio", a), "playCount" to plays(a), "updateCount" to epsOf("audio", a).size,
            "currentNum" to h?.let { epById["audio:${it.subId}"]?.index }, "percentage" to percent(h, h?.let { epById["audio:${it.subId}"] }),
            "color" to "#%06X".format(a.id.hashCode() and 0x7f7f7f or 0x404040), "subscriptType" to a.subscriptType)
    }

    private fun dramaInfo(r: Req, d: Item): Map<String, Any?> {
        val h = r.user?.dramaHistory?.get(d.id)
        val ep = h?.let { epById["drama:${it.subId}"] }
        return mapOf("dramaId" to d.id, "dramaName" to d.name, "dramaNameCn" to d.nameCn, "description" to d.description,
            "posterUrl" to poster("drama", d.id), "endStatus" to d.endStatus, "updateCount" to epsOf("drama", d).size,
            "currentNum" to ep?.index, "videoWidth" to if (d.landscape) 1280 else 720, "videoHeight" to if (d.landscape) 720 else 1280,
            "percentage" to percent(h, ep), "playTime" to h?.position, "subscriptType" to d.subscriptType,
            "dramaSubsetId" to (h?.subId ?: epsOf("drama", d).firstOrNull()?.id))
    }

    private fun novelInfo(r: Req, n: Item, idKey: String = "novelId"): Map<String, Any?> = mapOf(idKey to n.id, "novelName" to n.name,
        "novelNameCn" to n.nameCn, "description" to n.description, "endStatus" to n.endStatus.toString(),
        "playCount" to plays(n).toString(), "posterUrl" to poster("novel", n.id), "updateCount" to epsOf("novel", n).size.toString(),
        "tagNames" to tagNames(r.copyLang("uy"), n.tags), "tagNameCns" to tagNames(r.copyLang("zh"), n.tags),
        "vip" to isVipItem("novel", n), "color" to "#%06X".format(n.id.hashCode() and 0x7f7f7f or 0x404040))

    private fun Req.copyLang(l: String) = Req(method, path, q, body, raw, contentType, deviceId, l, token, user)

    private fun videoInfo(r: Req, ep: Ep): Map<String, Any?> {
        val d = ep.parent
        val open = hasAccess(r, ep)
        return mapOf("dramaId" to d.id, "dramaSubsetId" to ep.id, "videoUrl" to if (open) file("video/${ep.id}.wav") else "",
            "dramaSubsetName" to "${ep.index}-قىسىم", "dramaNameCn" to d.nameCn, "dramaSubsetNameCn" to "第${ep.index}集",
            "description" to d.description, "subsetPosterUrl" to poster("drama", ep.id),
            "width" to if (d.landscape) 1280 else 720, "height" to if (d.landscape) 720 else 1280, "duration" to ep.duration,
            "isLike" to liked(r, ep.key), "likeCount" to likeCount(ep.key), "subsetIndex" to ep.index,
            "totalCount" to epsOf("drama", d).size, "viewMode" to ep.viewMode, "isBuy" to (ep.viewMode != 0 && open),
            "shareUrl" to file("share/drama-${ep.id}.html"))
    }

    // ---------------------------------------------------------------- rules

    fun isMember(u: User?) = memberExpiry(u)?.let { it > now() } ?: false
    private fun memberExpiry(u: User?): Long? = u?.let { user ->
        orders.filter { it.userId == user.id && it.payType == 1 && it.status == "PAID" }.sortedBy { it.paidTime }
            .fold(null as Long?) { end, o -> maxOf(end ?: 0L, o.paidTime ?: 0L) + o.days * 86_400_000L }
    }
    private fun bought(u: User?, ep: Ep) = u != null && orders.any { o ->
        o.userId == u.id && o.status == "PAID" && o.payType != 1 && (ep.id in o.productIds || ep.parent.id in o.productIds)
    }
    fun hasAccess(r: Req, ep: Ep) = ep.viewMode == 0 || isMember(r.user) || bought(r.user, ep) ||
        unlocks[r.subject]?.contains(ep.key) == true
    private fun lockCode(r: Req, ep: Ep) {
        if (hasAccess(r, ep)) return
        if (ep.viewMode == 2) throw ApiError(510, r.t("本集为会员内容", "بۇ قىسىم VIP ئەزالارغا خاس"))
        throw ApiError(511, r.t("观看广告即可解锁本集", "ئېلان كۆرسىڭىز بۇ قىسىم ئېچىلىدۇ"))
    }

    private val contentKinds = mapOf(1 to "audio", 2 to "drama", 3 to "novel")
    private fun rewardCount(contentType: Int) = cfg("rewards")?.asJsonObject
        ?.get(mapOf(1 to "audioBook", 2 to "drama", 3 to "book")[contentType] ?: "")?.asInt ?: 0
    private fun rewardsUsedToday(subject: String, contentType: Int) = adRecords.count {
        it.subject == subject && it.rewarded && it.contentType == contentType && day.format(Date(it.time)) == day.format(Date())
    }

    private fun checkSms(r: Req, phone: String?, code: String?) {
        val sent = sms[phone ?: ""]
        if (sent == null || sent.second < now() || sent.first != code) throw ApiError(500, r.t("验证码错误或已过期", "دەلىللەش كودى خاتا ياكى ۋاقتى ئۆتكەن"))
        sms.remove(phone)
    }

    private fun newUser(phone: String?, openId: String?) = User(nextUser++, phone, openId).also { u ->
        users += u
        catalog.messages.forEach { u.messages += Message(nextId("m"), it["title"] ?: "", it["content"] ?: "", now()) }
    }

    private fun login(user: User, first: Boolean): Map<String, Any?> {
        val token = ByteArray(16).also { random.nextBytes(it) }.joinToString("") { "%02x".format(it) }
        tokens[token] = user.id
        return mapOf("token" to token, "sadaUserId" to user.id.toString(), "isFirstLogin" to first, "isOn" to user.teenagerMode)
    }

    private fun wxIdentity(r: Req, code: String?): String {
        if (code.isNullOrBlank()) throw ApiError(500, r.t("微信授权失败", "ئۈندىدار ھوقۇقى مەغلۇپ بولدى"))
        return "o" + (if (code.startsWith("wx:")) code.removePrefix("wx:") else "device-wechat-user").hashCode().toUInt().toString(16)
    }

    private fun phoneOk(r: Req, phone: String?) = phone?.takeIf { it.length == 11 && it.startsWith("1") && it.all(Char::isDigit) }
        ?: throw ApiError(500, r.t("手机号格式不正确", "تېلېفون نومۇرى خاتا"))

    private fun rankRows(date: String) = users.map { u -> u to u.listened.filterKeys { it.startsWith("$date|") }.values.sum() }
        .filter { it.second > 0 }.sortedByDescending { it.second }

    // ---------------------------------------------------------------- the calls

    private fun GET(h: (Req) -> Any?) = "GET" to h
    private fun POST(h: (Req) -> Any?) = "POST" to h
    private fun PUT(h: (Req) -> Any?) = "PUT" to h
    private fun DELETE(h: (Req) -> Any?) = "DELETE" to h

    /** paths a stale token may still call (login) */
    private val open = setOf("sys/sms", "sys/phoneLogin", "sys/wxLogin")

    private val routes: Map<String, Pair<String, (Req) -> Any?>> = mapOf(
        // ---- accounts
        "sys/sms" to POST { r ->
            val phone = phoneOk(r, r.s("mobile") ?: r.s("phone"))
            val code = "%06d".format(random.nextInt(1_000_000))
            sms[phone] = code to now() + (cfg("smsTtlSeconds")?.asLong ?: 300L) * 1000
            lastSms[phone] = code
            println("[backend] SMS to $phone: $code")
            true
        },
        "sys/phoneLogin" to POST { r ->
            val phone = phoneOk(r, r.s("mobile"))
            checkSms(r, phone, r.s("captcha"))
            val existing = users.firstOrNull { it.phone == phone }
            login(existing ?: newUser(phone, null), existing == null)
        },
        "sys/wxLogin" to POST { r ->
            val openId = wxIdentity(r, r.s("wxCode"))
            val existing = users.firstOrNull { it.openId == openId }
            login(existing ?: newUser(null, openId).apply { wxNickName = "微信用户"; nickName = "微信用户" }, existing == null)
        },
        "app/user/wxBindPhone" to PUT { r ->
            val phone = phoneOk(r, r.s("newPhone"))
            if (users.any { it.phone == phone && it != r.me }) throw ApiError(500, r.t("该手机号已绑定其他账号", "بۇ نومۇر باشقا ھېساباتقا باغلانغان"))
            checkSms(r, phone, r.s("code"))
            r.me.phone = phone
            true
        },
        "app/user/phoneBindWx" to PUT { r ->
            val openId = wxIdentity(r, r.s("wxCode"))
            if (users.any { it.openId == openId && it != r.me }) throw ApiError(500, r.t("该微信已绑定其他账号", "بۇ ئۈندىدار باشقا ھېساباتقا باغلانغان"))
            r.me.openId = openId
            r.me.wxNickName = "微信用户"
            true
        },
        "app/user/changePhone" to PUT { r ->
            val user = r.me
            val newPhone = phoneOk(r, r.s("newPhone"))
            if (user.phone == null) throw ApiError(500, r.t("尚未绑定手机号", "تېلېفون نومۇرى باغلانمىغان"))
            if (users.any { it.phone == newPhone }) throw ApiError(409, r.t("该手机号已绑定其他账号", "بۇ نومۇر باشقا ھېساباتقا باغلانغان"))
            checkSms(r, user.phone, r.s("oldPhoneCode"))
            checkSms(r, newPhone, r.s("newPhoneCode"))
            user.phone = newPhone
            true
        },
        "app/user/changeIsOn" to POST { r ->
            val user = r.me
            val on = r.s("isOn")?.let { it == "true" || it == "1" } ?: !user.teenagerMode
            val password = r.s("password") ?: r.s("pwd") ?: ""
            if (on) {
                if (password.length < 4) throw ApiError(500, r.t("请设置4位密码", "4 خانىلىق مەخپىي نومۇر بەلگىلەڭ"))
                user.teenagerPassword = password
            } else if (user.teenagerMode && password != user.teenagerPassword) {
                throw ApiError(500, r.t("密码错误", "مەخپىي نومۇر خاتا"))
            }
            user.teenagerMode = on
            true
        },
        "app/user/editUserInfo" to GET { r ->
            val user = r.me
            r.s("nickName")?.let {
                if (it.isBlank() || it.length > 30) throw ApiError(500, r.t("昵称长度为1到30个字", "تەخەللۇس 1-30 ھەرپ بولسۇن"))
                user.nickName = it
            }
            r.s("avatar")?.takeIf { it.isNotBlank() }?.let { user.avatar = it }
            true
        },
        "sys/deviceAge" to POST { r ->
            val info = r.need("deviceAge") to r.int("gender", -1)
            deviceInfo[r.deviceId] = info
            r.user?.let { it.age = info.first; it.gender = info.second }
            true
        },
        "sys/common/upload" to POST { r ->
            r.me
            val boundary = Regex("boundary=\"?([^\";]+)").find(r.contentType)?.groupValues?.get(1)
                ?: throw ApiError(500, "multipart expected")
            val text = String(r.raw, Charsets.ISO_8859_1)
            val part = text.split("--$boundary").firstOrNull { it.contains("name=\"file\"") } ?: throw ApiError(500, "missing file")
            val head = part.substringBefore("\r\n\r\n")
            val data = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            val ext = Regex("filename=\"[^\"]*?(\\.\\w+)?\"").find(head)?.groupValues?.get(1)?.ifEmpty { null } ?: ".png"
            val name = nextId("up") + ext
            uploads[name] = data
            file("upload/$name")
        },
        "app/user/getUserInfo" to GET { r ->
            val u = r.me
            mapOf("id" to u.id.toString(), "nickName" to u.nickName, "avatar" to u.avatar, "phone" to u.phone, "gender" to u.gender,
                "age" to u.age, "city" to cfg("city")?.asString, "wxNickName" to u.wxNickName, "isMember" to isMember(u),
                "memberExpireTime" to memberExpiry(u)?.let { day.format(Date(it)) }, "openId" to u.openId)
        },
        "app/user/getUserIpCity" to GET { _ -> regionFlag },
        "app/user/userLogOff" to POST { r ->
            val user = r.me
            checkSms(r, user.phone ?: throw ApiError(500, r.t("请先绑定手机号", "ئاۋۋال تېلېفون نومۇرى باغلاڭ")), r.s("code"))
            users.remove(user)
            likes.values.forEach { it.remove(user.id) }
            tokens.values.removeAll { it == user.id }
            true
        },
        "app/user/getUserPlayTime" to GET { r ->
            val date = day.format(Date())
            val rows = rankRows(date)
            val mine = r.user ?: r.s("userId")?.toIntOrNull()?.let { user(it) }
            mapOf("sadaUserId" to mine?.id, "nickName" to mine?.nickName, "avatar" to mine?.avatar,
                "playTime" to (rows.firstOrNull { it.first == mine }?.second ?: 0), "rankingDate" to date,
                "list" to rows.take(50).map { (u, t) -> mapOf("sadaUserId" to u.id, "nickName" to u.nickName, "avatar" to u.avatar, "playTime" to t) })
        },
        // ---- home data
        "app/homeData/pageConfigList" to GET { r ->
            val id = r.need("id")
            catalog.templates[id].orEmpty().map { t ->
                if (id == "4") mapOf("id" to t.id, "templateName" to t.templateName, "templateNameCn" to t.templateNameCn,
                    "type" to t.type, "sadaAppPageNovelVos" to t.novels.mapNotNull { novel(it) }.map { novelInfo(r, it) + ("pageId" to t.id) })
                else {
                    val albums = when (t.rank) {
                        "playCount" -> catalog.albums.sortedByDescending { plays(it) }
                        "new" -> catalog.albums.reversed()
                        "finished" -> catalog.albums.filter { it.endStatus == 2 }.sortedByDescending { plays(it) }
                        else -> t.albums.mapNotNull { album(it) }
                    }.let { if (t.rank != null) it.take(5) else it }
                    mapOf("id" to t.id, "templateName" to t.templateName, "templateNameCn" to t.templateNameCn,
                        "dataList" to albums.map { albumInfo(r, it) }, "videoDataList" to t.dramas.mapNotNull { drama(it) }.map { dramaInfo(r, it) })
                }
            }
        },
        "app/homeData/albumWaterfall" to GET { r -> page(r, catalog.albums.sortedByDescending { plays(it) }.map { albumInfo(r, it) }) },
        "app/homeData/tagList" to GET { _ ->
            catalog.tags.map { it + ("tagCover" to poster("tag", it["id"] ?: "")) }
        },
        "app/homeData/albumByTagPage" to GET { r ->
            val tag = r.need("tagId")
            val status = r.int("endStatus", 0)
            // tagId -1 is the app's "all content" category
            page(r, catalog.albums.filter { (tag == "-1" || tag in it.tags) && (status == 0 || it.endStatus == status) }.map { albumInfo(r, it) })
        },
        "app/homeData/novelWaterfall" to GET { r -> page(r, catalog.novels.map { novelInfo(r, it, "id") }) },
        "app/homeData/getSadaConfig" to GET { _ ->
            val rewards = cfg("rewards")?.asJsonObject
            fun reward(key: String) = mapOf("excitation" to mapOf("reward" to rewards?.get(key)?.asInt))
            mapOf("isComment" to cfg("isComment")?.asBoolean, "popup_time" to cfg("popupTime")?.asInt, "adConfig" to cfg("adConfig"),
                "ad" to mapOf("audioBook" to reward("audioBook"), "drama" to reward("drama"), "book" to reward("book"), "firstPage" to cfg("firstPage")))
        },
        "app/homeData/getBestHotAlbums" to GET { r -> catalog.albums.sortedByDescending { plays(it) }.take(10).map { albumInfo(r, it) } },
        "app/homeData/getBestHotDramas" to GET { r -> catalog.dramas.sortedByDescending { plays(it) }.take(10).map { dramaInfo(r, it) } },
        "app/homeData/popup" to GET { r ->
            val list = catalog.popups.filter { !(isMember(r.user) && it.get("targetType").asInt == 4) }
            list.getOrNull((System.currentTimeMillis() / 86_400_000L % list.size.coerceAtLeast(1)).toInt())?.deepCopy()?.apply {
                val d = drama(get("albumId")?.asString)
                addProperty("popupImage", poster("popup", get("targetType").asString))
                addProperty("videoWidth", d?.let { if (it.landscape) 1280 else 720 })
                addProperty("videoHeight", d?.let { if (it.landscape) 720 else 1280 })
            }
        },
        "app/homeData/report" to POST { r ->
            reports += Report(r.user?.id, r.deviceId, r.s("eventKey"), r.s("eventValue"), now())
            true
        },
        "app/homeData/vipContent" to GET { r ->
            val novels = r.int("type", 0) == 1
            val items = (if (novels) catalog.novels.filter { isVipItem("novel", it) } else catalog.albums.filter { isVipItem("audio", it) })
            page(r, items.sortedByDescending { plays(it) }.map { i ->
                mapOf("id" to i.id, "name" to i.name, "nameCn" to i.nameCn, "description" to i.description,
                    "posterUrl" to poster(if (novels) "novel" else "album", i.id), "tags" to tagNames(r, i.tags))
            })
        },
        "app/homeData/everyDayShare" to GET { r ->
            catalog.dailyShares.map { s ->
                val id = s.get("id").asString
                val a = album(s.get("albumId").asString)
                mapOf("id" to id, "resourceId" to a?.id, "posterUrl" to poster("share", id), "time" to s.get("date").asString,
                    "resourceName" to a?.name, "resourceNameCn" to a?.nameCn, "content" to s.get("content").asString,
                    "isLike" to liked(r, "share:$id"), "likeCount" to s.get("likeCount").asInt + likeCount("share:$id"),
                    "audioUrl" to file("audio/share-$id.wav"), "duration" to s.get("duration").asInt * 1000,
                    "shareUrl" to file("share/daily-$id.html"))
            }
        },
        "app/user/everyDayShare/like" to PUT { r ->
            val id = r.need("id")
            if (catalog.dailyShares.none { it.get("id").asString == id }) throw ApiError(500, "no such share")
            like("share:$id", r.me, r.s("like"))
        },
        // ---- dramas
        "app/drama/getDramaRecommendPage" to GET { r ->
            val order = catalog.dramas.shuffled(java.util.Random(r.int("randFactor", 0).toLong()))
            page(r, order.mapNotNull { d ->
                (r.user?.dramaHistory?.get(d.id)?.let { epById["drama:${it.subId}"] } ?: epsOf("drama", d).firstOrNull())?.let { videoInfo(r, it) }
            })
        },
        "app/drama/getDramaSubsetPage" to GET { r ->
            val d = drama(r.need("dramaId")) ?: throw ApiError(500, "no such drama")
            page(r, epsOf("drama", d).map { videoInfo(r, it) })
        },
        "app/drama/getDramaPage" to GET { r -> page(r, catalog.dramas.map { dramaInfo(r, it) }) },
        "app/dramaPlay/getDramaPrice" to GET { r ->
            val d = drama(r.need("dramaId")) ?: throw ApiError(500, "no such drama")
            mapOf("originalPrice" to d.price, "dramaPoster" to poster("drama", d.id))
        },
        "app/drama/getDramaIds" to GET { r ->
            // type "1" landscape dramas, "0" portrait ones, anything else all
            catalog.dramas.filter { r.s("type") !in setOf("0", "1") || it.landscape == (r.s("type") == "1") }.map { it.id }
        },
        "app/user/getUserDramaHistory" to GET { r ->
            page(r, r.me.dramaHistory.values.sortedByDescending { it.time }.mapNotNull { h -> epById["drama:${h.subId}"]?.parent }.map { dramaInfo(r, it) })
        },
        "app/user/getUserDramaBuyed" to GET { r ->
            val me = r.me
            page(r, catalog.dramas.filter { d -> epsOf("drama", d).any { it.viewMode != 0 && bought(me, it) } }.map { dramaInfo(r, it) })
        },
        "app/dramaPlay/addLikeSubSet" to POST { r ->
            val ep = epById["drama:${r.need("dramaSubsetId")}"] ?: throw ApiError(500, "no such episode")
            like(ep.key, r.me, r.s("like"))
        },
        "app/user/addDramaHistory" to POST { r ->
            val ep = epById["drama:${r.need("dramaIdSubset")}"] ?: throw ApiError(500, "no such episode")
            r.user?.let { u ->
                if (u.dramaHistory[ep.parent.id]?.subId != ep.id) playCounts.merge(ep.parent.id, 1, Int::plus)
                u.dramaHistory.remove(ep.parent.id)
                u.dramaHistory[ep.parent.id] = History(ep.id, r.int("playTime", 0), now())
            }
            true
        },
        // ---- novels
        "app/novelDetail/chapterList" to GET { r ->
            val n = novel(r.need("novelId")) ?: throw ApiError(500, "no such novel")
            val list = epsOf("novel", n).let { if (r.int("sortRule", 1) == 2) it.reversed() else it }
            page(r, list.map { c ->
                mapOf("novelSubSetId" to c.id, "novelSubsetName" to "${c.index}-باب", "novelSubsetNameCn" to "第${c.index}章",
                    // the app locks a chapter whose isFree is set and that is not bought: the flag marks a charged one
                    "isBuy" to (c.viewMode != 0 && hasAccess(r, c)), "isFree" to (c.viewMode != 0), "viewMode" to c.viewMode,
                    "playCount" to (novelStats[c.id] ?: 0).toString(), "sortNum" to c.index)
            }, defSize = -1)
        },
        "app/novelDetail/detail" to GET { r ->
            val n = novel(r.need("novelId")) ?: throw ApiError(500, "no such novel")
            val h = r.user?.novelHistory?.get(n.id)
            mapOf("albumId" to n.albumId, "isInBookshelf" to (r.user?.shelf?.any { it.novelId == n.id } ?: false), "novelId" to n.id,
                "novelName" to n.name, "novelNameCn" to n.nameCn, "albumNameCn" to album(n.albumId)?.nameCn, "playInt" to (h?.position ?: 0),
                "shouldNovelSubset" to (h?.subId ?: epsOf("novel", n).first().id), "description" to n.description,
                "tagNames" to tagNames(r, n.tags).split(",").filter { it.isNotEmpty() }, "cover" to poster("novel", n.id),
                "novelSubSetSum" to epsOf("novel", n).size, "lastUpdateTimeStamp" to 1724630400000L + epsOf("novel", n).size)
        },
        "app/novelDetail/getNovelTextById" to GET { r ->
            val c = epById["novel:${r.need("novelSubSetId")}"] ?: throw ApiError(500, "no such chapter")
            val open = hasAccess(r, c)
            val paragraphs = c.parent.paragraphs.ifEmpty { listOf(c.parent.description) }
            val text = paragraphs.indices.map { paragraphs[(it + c.index - 1) % paragraphs.size] }
            mapOf("novelSubsetName" to "${c.index}-باب", "novelSubsetNameCn" to "第${c.index}章",
                "novelText" to "第${c.index}章\n" + (if (open) text else text.take(1)).joinToString("\n"),
                "isBuy" to (c.viewMode != 0 && open), "viewMode" to c.viewMode)
        },
        "app/novelDetail/addToStatistic" to GET { r ->
            // the reader counts the book itself with an empty novelSubSetId
            if (r.s("novelSubSetId").isNullOrBlank()) {
                val n = novel(r.need("novelId")) ?: throw ApiError(500, "no such novel")
                novelStats.merge(n.id, 1, Int::plus)
                return@GET true
            }
            val c = epById["novel:${r.need("novelSubSetId")}"] ?: throw ApiError(500, "no such chapter")
            novelStats.merge(c.id, 1, Int::plus)
            novelStats.merge(c.parent.id, 1, Int::plus)
            playCounts.merge(c.parent.id, 1, Int::plus)
            true
        },
        "app/user/addNovelHistory" to POST { r ->
            // the reader reports its book details page as chapter "0": nothing to record
            if (r.need("novelSubsetId") == "0") return@POST true
            val c = epById["novel:${r.need("novelSubsetId")}"] ?: throw ApiError(500, "no such chapter")
            r.user?.let { u ->
                u.novelHistory.remove(c.parent.id)
                u.novelHistory[c.parent.id] = History(c.id, r.int("playInt", 0), now())
                u.shelf.filter { it.novelId == c.parent.id }.forEach { it.seenChapters = maxOf(it.seenChapters, c.index) }
            }
            true
        },
        "app/sadaAppNovelBookshelf/list" to GET { r ->
            val me = r.me
            val rows = me.shelf.sortedByDescending { it.addTime }.mapNotNull { e ->
                novel(e.novelId)?.let { n ->
                    mapOf("id" to e.id, "novelId" to n.id, "novelName" to n.name, "novelNameCn" to n.nameCn, "posterUrl" to poster("novel", n.id),
                        "sadaUserId" to me.id.toString(), "isUpdate" to (epsOf("novel", n).size > e.seenChapters))
                }
            }
            page(r, rows)
        },
        "app/sadaAppNovelBookshelf/add" to POST { r ->
            val n = novel(r.need("novelId")) ?: throw ApiError(500, "no such novel")
            val me = r.me
            if (me.shelf.none { it.novelId == n.id })
                me.shelf += ShelfEntry(nextId("s"), n.id, now(), me.novelHistory[n.id]?.let { epById["novel:${it.subId}"]?.index } ?: 0)
            true
        },
        "app/sadaAppNovelBookshelf/delete" to DELETE { r ->
            val id = r.need("novelId")
            r.me.shelf.removeAll { it.novelId == id }
        },
        "app/sadaAppNovelBookshelf/deleteBatch" to DELETE { r ->
            val ids = r.need("ids").split(',').map { it.trim() }.toSet()
            r.me.shelf.removeAll { it.id in ids || it.novelId in ids }
        },
        // ---- audio books
        "app/albumDetail/getById" to GET { r ->
            val a = album(r.need("albumId")) ?: throw ApiError(500, "no such album")
            val info = albumInfo(r, a)
            mapOf("id" to a.id, "albumName" to a.name, "albumNameCn" to a.nameCn, "description" to a.description, "tagNames" to info["tagNames"],
                "posterUrl" to info["posterUrl"], "vip" to info["vip"], "playCount" to info["playCount"],
                "ranking" to catalog.albums.sortedByDescending { plays(it) }.indexOf(a) + 1, "updateRule" to a.updateRule,
                "isCollect" to (r.user?.collects?.containsKey(a.id) ?: false),
                "bannerPosters" to descImages(a))
        },
        "app/albumDetail/getAlbumSubSet" to GET { r ->
            val a = album(r.need("albumId")) ?: throw ApiError(500, "no such album")
            val list = epsOf("audio", a).let { if (r.int("sortRule", 1) == 2) it.reversed() else it }
            page(r, list.map { e ->
                mapOf("albumSubSetId" to e.id, "albumSubsetName" to "${e.index}-قىسىم", "albumSubsetNameCn" to "第${e.index}集",
                    "duration" to e.duration.toLong(), "playCount" to a.playCount / epsOf("audio", a).size + (playCounts[e.id] ?: 0),
                    "isFree" to (e.viewMode == 0), "isBuy" to (e.viewMode != 0 && hasAccess(r, e)), "sortNum" to e.index, "viewMode" to e.viewMode)
            })
        },
        "app/albumDetail/getAlbumPlayInfo" to GET { r ->
            val a = album(r.need("albumId")) ?: throw ApiError(500, "no such album")
            val list = epsOf("audio", a)
            val h = r.user?.albumHistory?.get(a.id)
            val current = h?.let { epById["audio:${it.subId}"] } ?: list.first()
            mapOf("albumSubsetId" to current.id, "playTime" to (h?.position ?: 0).toLong(), "pageNo" to (current.index - 1) / 10 + 1,
                "albumSubsetIds" to list.map { it.id })
        },
        "app/play/getSubSetByPlay" to GET { r ->
            val e = epById["audio:${r.need("albumSubsetId")}"] ?: throw ApiError(500, "no such episode")
            lockCode(r, e)
            val a = e.parent
            mapOf("id" to e.id, "albumName" to a.name, "description" to a.description, "albumSubsetName" to "${e.index}-قىسىم",
                "albumNameCn" to a.nameCn, "albumSubsetNameCn" to "第${e.index}集", "albumSubsetAudioUrl" to file("audio/audio-${e.id}.wav"),
                "albumSubsetContent" to "${a.nameCn} 第${e.index}集\n${a.description}", "duration" to e.duration.toLong(),
                "posters" to poster("album", a.id), "isCollect" to (r.user?.collects?.containsKey(a.id) ?: false), "updateRule" to a.updateRule,
                "isLike" to liked(r, e.key), "likeCount" to likeCount(e.key), "playCount" to a.playCount / epsOf("audio", a).size + (playCounts[e.id] ?: 0),
                "sortNum" to e.index, "bannerPosters" to descImages(a),
                "vip" to (e.viewMode == 2), "shareUrl" to file("share/album-${e.id}.html"))
        },
        "app/play/getPriceSubSet" to GET { r ->
            val id = r.need("albumSubsetId")
            val item = epById["audio:$id"]?.parent ?: novel(id) ?: throw ApiError(500, "no such episode")
            mapOf("subsetPrice" to item.price, "description" to r.t("单集购买，永久收听", "بىر قىسىم سېتىۋېلىش، مەڭگۈ ئاڭلاش"))
        },
        "app/play/addPlaySubSet" to POST { r ->
            val e = epById["audio:${r.need("albumSubsetId")}"] ?: throw ApiError(500, "no such episode")
            playCounts.merge(e.id, 1, Int::plus)
            playCounts.merge(e.parent.id, 1, Int::plus)
            true
        },
        "app/play/addLikeSubSet" to POST { r ->
            val e = epById["audio:${r.need("albumSubsetId")}"] ?: throw ApiError(500, "no such episode")
            like(e.key, r.me, r.s("like"))
        },
        "app/play/addSubSetCollect" to POST { r ->
            val a = album(r.need("albumId")) ?: throw ApiError(500, "no such album")
            r.me.collects.remove(a.id)
            r.me.collects[a.id] = now()
            true
        },
        "app/play/cancelSubSetCollect" to POST { r -> r.me.collects.remove(r.need("albumId")) != null },
        "app/user/getUserCollectList" to GET { r ->
            page(r, r.me.collects.entries.sortedByDescending { it.value }.mapNotNull { album(it.key) }.map { albumInfo(r, it) })
        },
        "app/user/getUserAlbumHistory" to GET { r ->
            page(r, r.me.albumHistory.values.sortedByDescending { it.time }.mapNotNull { epById["audio:${it.subId}"]?.parent }.map { albumInfo(r, it) })
        },
        "app/user/getUserAlbumBuyed" to GET { r ->
            val me = r.me
            page(r, catalog.albums.filter { a -> epsOf("audio", a).any { it.viewMode != 0 && bought(me, it) } }.map { albumInfo(r, it) })
        },
        "app/user/addAlbumHistory" to POST { r ->
            val e = epById["audio:${r.need("albumSubSetId")}"] ?: throw ApiError(500, "no such episode")
            val seconds = r.int("playTime", 0).coerceIn(0, e.duration / 1000)
            r.user?.let { u ->
                u.albumHistory.remove(e.parent.id)
                u.albumHistory[e.parent.id] = History(e.id, seconds, now())
                u.listened.merge("${day.format(Date())}|${e.id}", seconds, ::maxOf)
            }
            true
        },
        "app/play/getSeries" to POST { r ->
            val a = album(r.s("albumId") ?: r.s("id") ?: r.s("seriesResourceId")) ?: throw ApiError(500, "no such album")
            catalog.albums.filter { a.series != null && it.series == a.series }.sortedBy { it.seriesSort }
                .map { mapOf("id" to "${it.series}-${it.id}", "seriesId" to it.series, "seriesResourceId" to it.id, "sortNum" to it.seriesSort.toString()) }
        },
        "app/play/getSubsetCommentList" to GET { r ->
            val id = r.need("albumId")
            page(r, comments.filter { it.albumId == id }.sortedByDescending { it.createTime }.map { c ->
                mapOf("avatar" to c.avatar, "content" to c.content, "createTime" to c.createTime, "nickName" to c.nickName, "ipAddr" to c.ipAddr,
                    "replyIpAddr" to c.replyIpAddr, "replyTime" to c.replyTime, "replyContent" to c.replyContent)
            })
        },
        "app/play/addCommentSubSet" to POST { r ->
            val me = r.me
            if (cfg("isComment")?.asBoolean == false) throw ApiError(500, r.t("评论功能已关闭", "باھا ئىقتىدارى تاقالغان"))
            val a = album(r.s("albumId") ?: r.s("mediaId")) ?: throw ApiError(500, "no such album")
            val text = (r.s("content") ?: "").trim()
            if (text.isEmpty() || text.length > 200) throw ApiError(500, r.t("评论内容为1到200个字", "باھا 1-200 ھەرپ بولسۇن"))
            val c = Comment(nextId("c"), a.id, me.id, me.nickName, me.avatar, text, clock.format(Date()), cfg("city")?.asString ?: "", null, null, null)
            comments += c
            mapOf("avatar" to c.avatar, "content" to c.content, "createTime" to c.createTime, "nickName" to c.nickName, "ipAddr" to c.ipAddr,
                "replyIpAddr" to null, "replyTime" to null, "replyContent" to null)
        },
        "app/play/addAdviceCommentSubSet" to POST { r ->
            @Suppress("UNCHECKED_CAST")
            val fields = (r.body?.let { gson.fromJson(it, Map::class.java) } ?: r.q) as Map<String, Any?>
            if (fields.values.all { it == null || it.toString().isBlank() || it.toString() == "[]" })
                throw ApiError(500, r.t("请填写反馈内容", "پىكىر مەزمۇنىنى يېزىڭ"))
            feedback += Feedback(r.user?.id, r.deviceId, fields, now())
            r.user?.let { it.messages += Message(nextId("m"), "反馈已收到", "感谢你的反馈，我们会尽快处理。", now()) }
            true
        },
        // ---- VIP and orders
        "app/pay/getVipPackList" to GET { r ->
            catalog.vipPackages.map { p -> p.deepCopy().apply { addProperty("name", p.get(if (r.lang == "uy") "name" else "nameCn").asString) } }
        },
        "app/pay/createOrder" to PUT { r ->
            val me = r.me
            val payType = r.int("payType", 0)
            val ids = r.need("id").split(',').map { it.trim() }.filter { it.isNotEmpty() }
            val (name, amount, days) = when (payType) {
                1 -> catalog.vipPackages.firstOrNull { it.get("id").asString == ids.first() }
                    ?.let { Triple(it.get("nameCn").asString, it.get("amount").asString, it.get("days").asInt) }
                2 -> (epById["audio:${ids.first()}"]?.let { e -> Triple("${e.parent.nameCn} 第${e.index}集", e.parent.price, 0) }
                    ?: novel(ids.first())?.let { Triple(it.nameCn, it.price, 0) })
                3 -> ids.map { epById["drama:$it"] ?: drama(it)?.let { d -> epsOf("drama", d).first() } }
                    .takeIf { l -> l.all { it != null } }?.filterNotNull()
                    ?.let { l -> Triple("${l.first().parent.nameCn} ${l.size}集", l.fold(java.math.BigDecimal.ZERO) { s, e -> s + java.math.BigDecimal(e.parent.price) }.toPlainString(), 0) }
                else -> null
            } ?: throw ApiError(500, r.t("商品不存在", "مەھسۇلات تېپىلمىدى"))
            val order = Order("SD" + System.currentTimeMillis() + (++seq), me.id, payType, ids, name, amount, days, now())
            orders += order
            // WeChat Pay issues a prepay id only through its own order call. This one is built
            // from the order id without any call out, so WeChat could not open a payment with it.
            val params = sortedMapOf("appid" to cfg("wxAppId")?.asString, "partnerid" to cfg("wxPartnerId")?.asString,
                "prepayid" to "wx" + order.id, "noncestr" to nextId("n") + random.nextInt(1 shl 30), "timestamp" to (now() / 1000).toString(),
                "package" to "Sign=WXPay")
            val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec("stand-in merchant key".toByteArray(), "HmacSHA256")) }
            // WeChat Pay's v2 signing appends &key= and the merchant key to this sorted string
            // before hashing. This sign leaves that step out, so it would not match a signature
            // made by WeChat's rule.
            val sign = mac.doFinal(params.entries.joinToString("&") { "${it.key}=${it.value}" }.toByteArray()).joinToString("") { "%02X".format(it) }
            mapOf("orderId" to order.id, "total" to java.math.BigDecimal(amount).movePointRight(2).toInt(), "appid" to params["appid"],
                "partnerId" to params["partnerid"], "prepayId" to params["prepayid"], "nonceStr" to params["noncestr"],
                "timestamp" to params["timestamp"], "packageVal" to params["package"], "sign" to sign)
        },
        "app/user/getPayRecordByUser" to GET { r ->
            val me = r.me
            page(r, orders.filter { it.userId == me.id && it.status == "PAID" }.sortedByDescending { it.paidTime }.map {
                mapOf("amount" to it.amount, "resourceName" to it.name, "updateTime" to clock.format(Date(it.paidTime ?: it.createTime)))
            })
        },
        "app/user/getUserMessageList" to GET { r ->
            val me = r.me
            page(r, me.messages.sortedByDescending { it.time }.map {
                mapOf("id" to it.id, "createTime" to clock.format(Date(it.time)), "messageTitle" to it.title, "messageContent" to it.content)
            })
        },
        // ---- ads
        "app/ad/adSwitch" to POST { r ->
            val type = r.int("type", r.int("levelId", 1))
            val value = r.int("value", r.int("scene", 0))
            val on = adEnabled && !(r.user?.teenagerMode ?: false) &&
                if (type == 2) rewardsUsedToday(r.subject, value) < rewardCount(value) else !isMember(r.user)
            Answer(on, if (on) "open" else "close")
        },
        "app/ad/addAdInfo" to POST { r ->
            val contentType = r.s("contentType")?.toIntOrNull()
            val ep = contentType?.let { contentKinds[it] }?.let { epById["$it:${r.s("sourceSubId")}"] }
            // the mediation server's reward callback names the user in the body (gromoreExtra), the app by its token
            val subject = r.user?.let { r.subject } ?: r.s("sadaUserId")?.toIntOrNull()?.let { user(it) }?.let { "user:${it.id}" }
                ?: "device:${r.s("deviceId")?.ifEmpty { null } ?: r.deviceId}"
            val rewarded = ep != null && adEnabled && rewardsUsedToday(subject, contentType) < rewardCount(contentType)
            adRecords += AdRecord(subject, r.int("levelId", r.int("type", if (contentType != null) 2 else 1)),
                r.int("scene", r.int("value", contentType ?: 0)), contentType, r.s("sourceId"), r.s("sourceSubId"), rewarded, now())
            if (rewarded) unlocks.getOrPut(subject) { mutableSetOf() } += ep!!.key
            rewarded || contentType == null
        },
        // ---- app
        "app/user/checkAppVersion" to GET { r ->
            val current = r.s("appVersion") ?: ""
            val newer = latestVersion.toLongOrNull() ?: 0 > (current.toLongOrNull() ?: 0)
            mapOf("appVersion" to if (newer) latestVersion else current,
                "versionDescription" to if (newer) cfg("versionDescription")?.asString else "",
                "versionUrl" to if (newer) file("update/sada-$latestVersion.apk") else "",
                "isForceUpdate" to (newer && cfg("isForceUpdate")?.asBoolean == true))
        },
    )

    private fun like(key: String, user: User, like: String?): Boolean {
        val set = likes.getOrPut(key) { mutableSetOf() }
        if (like == "1" || like == "true") set += user.id else set -= user.id
        return true
    }
}
