/*
 * Groups stateless helpers for the supervisor app: image loading, coroutine wrappers for dialogs
 * and clicks, response-code mapping, input checks, date and duration text, service selection and
 * status icons. None of them keeps state between calls; the preference-based helpers create a new
 * LocalPreferences on each call. The dialog helpers turn a one-shot callback into a suspend
 * result, so the calling coroutine waits until the dialog reports a choice. Date helpers parse
 * with the ThreeTen backport and default to the yyyy-MM-dd input pattern.
 */
package com.mivovel.counter.supervisor.util

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.net.Uri
import android.os.Environment
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.MotionEvent
import android.view.View
import androidx.annotation.AnyRes
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.mivovel.counter.supervisor.R
import com.mivovel.counter.supervisor.data.model.LanguageResponse
import com.mivovel.counter.supervisor.data.model.ResponseCode
import com.mivovel.counter.supervisor.data.model.ServiceListResponse
import com.mivovel.counter.supervisor.data.vo.AppParameter
import com.mivovel.counter.supervisor.presentation.ui.dialog.LanguageDialog
import com.mivovel.counter.supervisor.presentation.ui.dialog.ServiceDialog
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import org.threeten.bp.Duration
import org.threeten.bp.LocalDate
import org.threeten.bp.LocalDateTime
import org.threeten.bp.Period
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.FormatStyle
import timber.log.Timber
import java.io.File
import java.util.Locale
import java.util.regex.Pattern
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The shared client's builder. Server certificates and host names are checked with the platform's
 * trust store and host name rules.
 */
internal fun getOkHttpClient(): OkHttpClient.Builder {
    return OkHttpClient.Builder()
}

/**
 * Returns the QueueCard folder under the public directory of the given type, creating it when
 * absent; returns null only when it does not exist and mkdirs fails.
 */
fun createDirectory(type: String): File? {
    val imageFile = File(Environment.getExternalStoragePublicDirectory(type), "QueueCard")
    return if (!imageFile.exists() && !imageFile.mkdirs()) {
        Timber.i("Can't create directory to save the image")
        null
    } else {
        imageFile
    }
}

/**
 * A null url resolves to null without touching Glide; any exception during the load also resolves
 * to null instead of propagating.
 */
suspend fun Context.loadBitmapMonochrome(
    url: String?,
    width: Int = -1,
    height: Int = -1,
    @DrawableRes defaultImageError: Int = R.drawable.ic_character_fail_1x,
): Bitmap? = suspendCoroutine {
    if (url == null) {
        it.resume(null)
    } else {
        try {
            val glideBuilder = Glide.with(this)
                .asBitmap()
                .load(url)
            // Both dimensions must differ from -1 to request that size; if either is left at -1
            // the bitmap is loaded at its own size.
            val glide = if (width != -1 && height != -1) {
                glideBuilder
                    .submit(width, height)
            } else {
                glideBuilder
                    .submit()
            }
            // get() blocks the current thread until Glide finishes, so the continuation is resumed
            // before the coroutine block returns.
            it.resume(glide.get())
        } catch (e: Exception) {
            it.resume(null)
        }
    }
}

/**
 * The coroutine stays suspended until the dialog's select callback fires, then returns the chosen
 * language.
 */
suspend fun languageDialog(fragmentManager: FragmentManager) = suspendCoroutine<LanguageResponse> {
    LanguageDialog(onClickSelect = { language ->
        it.resume(language)
    }).show(fragmentManager, "languageDialog_coroutine")
}

/**
 * Shrinks the view a little while it is pressed, as feedback for a tap.
 */
fun <T : View> T.animationScale(): T = apply {
    setOnTouchListener { view, event ->
        when (event.action) {
            MotionEvent.ACTION_DOWN -> view.animate().scaleX(0.95f).scaleY(0.95f).setDuration(100).start()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> view.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
        }
        // Returning false leaves the event unconsumed, so click listeners on the same view still
        // fire after the scale animation starts.
        false
    }
}

/**
 * Each click launches a separate coroutine in the owner's lifecycle scope, so a click does not
 * wait for an earlier one, and running handlers are cancelled when the owner is destroyed.
 */
fun View.setOnClickCoroutine(owner: LifecycleOwner, listener: suspend (View) -> Unit) {
    setOnClickListener { view ->
        owner.lifecycleScope.launch {
            listener(view)
        }
    }
}

/**
 * Resumes with the index of the tapped entry in items, for the caller to look up its own data.
 */
suspend fun FragmentManager.serviceDialog(items: List<String>) = suspendCoroutine<Int> {
    ServiceDialog(items, onClickItemListener = { index ->
        it.resume(index)
    }).show(this, "serviceDialog_coroutine")
}

/**
 * Only the Error state carries the server message; the two listed codes map to fixed states and
 * every other code, null included, becomes Error.
 */
fun ResponseCode.checkResponseType(): ResponseCodeState = when (code) {
    "0000" -> ResponseCodeState.Success(this.code)
    "9001" -> ResponseCodeState.InvalidToken(this.code)
    else -> ResponseCodeState.Error(this.code, this.message)
}

internal fun String.isEmailPattern(): Boolean = Pattern.compile(
    "^[\\w!#\$%&'*+/=?`{|}~^-]+(?:\\.[\\w!#\$%&'*+/=?`{|}~^-]+)*@(?:[a-zA-Z0-9-]+\\.)+[a-zA-Z]{2,6}\$"
).matcher(this).matches()


fun drawableToUriPath(context: Context, @AnyRes resId: Int): Uri = with(context) {
    Uri.parse(
        ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                + resources.getResourcePackageName(resId) + '/'
                + resources.getResourceTypeName(resId) + '/'
                + resources.getResourceEntryName(resId)
    )
}

/**
 * A missing login or token and a missing board token become empty strings, so the returned
 * parameter always holds non-null text.
 */
fun appParameter(context: Context): AppParameter = with(context) {
    val pref = LocalPreferences(this)
    val token = pref.login?.token.orEmpty()
    val language = pref.getLanguageCode()
    val boardToken = pref.getBoardToken().orEmpty()
    AppParameter(token, language, boardToken)
}

/**
 * Creates a new Gson for each call; malformed JSON makes fromJson throw.
 */
fun <T> String.jsonToObject(clazz: Class<T>): T {
    val gson = Gson()
    return gson.fromJson(this, clazz)
}

/**
 * Null, empty and whitespace-only text all become "-", for display fields that must not look
 * blank.
 */
internal fun String?.initEmptyText(): String = if (isNullOrEmpty() || isBlank()) "-" else this

@JvmName("initEmptyTextOf")
internal fun initEmptyText(text: String?): String = text.initEmptyText()

fun String.localDate(patternFrom: String = "yyyy-MM-dd", patternTo: String): String {
    // Only an empty string returns ""; any other text, including whitespace, goes to parse, and a
    // parse failure is thrown to the caller.
    if (this.isNotBlank() || this.isNotEmpty()) {
        return LocalDate.parse(this, DateTimeFormatter.ofPattern(patternFrom))
            .format(DateTimeFormatter.ofPattern(patternTo))
    }
    return ""
}

fun dateTimeFormatterLocal(date: String, local: String, patternFrom: String = "yyyy-MM-dd"): String {
    if (date.isNotBlank() || date.isNotEmpty()) {
        val localDate = LocalDate.parse(date, DateTimeFormatter.ofPattern(patternFrom))
        val formatterLocalized = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
        // Only the exact code "zh-tw" switches to the Taiwan locale; every other code keeps the
        // formatter's default locale.
        val format = if (local == "zh-tw") {
            formatterLocalized.withLocale(Locale.TAIWAN)
        } else {
            formatterLocalized
        }
        return format.format(localDate)
    }
    return ""
}

fun String.dayPeriodDate(patternFrom: String = "yyyy-MM-dd"): Int {
    val date = LocalDate.now()
    val future = LocalDate.parse(this, DateTimeFormatter.ofPattern(patternFrom))
    // Counts whole days from today to the parsed date: a date three days ahead gives 3 and
    // yesterday gives -1.
    return (future.toEpochDay() - date.toEpochDay()).toInt()
}

fun String.dateFormatOfLocalizedDate(patternFrom: String = "yyyy-MM-dd"): String {
    val date = LocalDate.parse(this, DateTimeFormatter.ofPattern(patternFrom))
    val formatterLocalized = DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)
    // The locale's language is read only for the debug log and does not affect the output.
    val language = formatterLocalized.locale.language
    Timber.d("dateFormatOfLocalizedDate language $language")
    return formatterLocalized.format(date)
}

/**
 * Describes how long ago dateTime was, putting the number in bold followed by a unit string. With
 * ldt before now, 45 seconds gives the few-seconds text, 90 minutes gives "90" and the minutes
 * unit, and 150 minutes gives "2" and the hours unit.
 */
fun Context.durationTime(dateTime: String): SpannableStringBuilder {
    val ldt = LocalDateTime.parse(dateTime, DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))

    val ldt2 = LocalDateTime.now()

    val duration = Duration.between(ldt, ldt2)
    val spannableStringBuilder = SpannableStringBuilder()
    when {
        // An exact 60 seconds fails this test because toMinutes() is 1, and also fails the seconds
        // > 60 test below, so it is shown as "60" seconds.
        duration.toMinutes() == 0L && duration.seconds < 60 -> {
            spannableStringBuilder.append(resources.getString(R.string.statistic_txt_notification_a_few_seconds))
        }
        // The hour count is truncated: 179 minutes shows as 2 hours, and exactly 120 minutes still
        // falls to the minutes branch.
        duration.toMinutes() > 120 -> {
            val styleSpan = StyleSpan(Typeface.BOLD)
            val startSpan = spannableStringBuilder.length
            spannableStringBuilder.append("${duration.toHours()} ")
            // The span covers only the number and its trailing space, so the appended unit text
            // stays in the normal style.
            spannableStringBuilder.setSpan(styleSpan,
                startSpan,
                spannableStringBuilder.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            spannableStringBuilder.append(resources.getString(R.string.statistic_txt_notification_time_unit_hrs))
        }
        duration.seconds > 60 -> {

            val styleSpan = StyleSpan(Typeface.BOLD)
            val startSpan = spannableStringBuilder.length
            spannableStringBuilder.append("${duration.toMinutes()} ")
            spannableStringBuilder.setSpan(styleSpan,
                startSpan,
                spannableStringBuilder.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

            spannableStringBuilder.append(resources.getString(R.string.statistic_txt_notification_time_unit_minutes))
        }
        else -> {

            val styleSpan = StyleSpan(Typeface.BOLD)
            val startSpan = spannableStringBuilder.length
            spannableStringBuilder.append("${duration.seconds} ")
            spannableStringBuilder.setSpan(styleSpan,
                startSpan,
                spannableStringBuilder.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            spannableStringBuilder.append(resources.getString(R.string.statistic_txt_notification_time_unit_seconds))
        }
    }

    return spannableStringBuilder
}

/**
 * Keeps only checked parents. A parent with children adds its checked children's codes and never
 * its own, so a checked parent whose children are all unchecked adds nothing; a parent without
 * children adds its own code.
 */
fun mapServiceCode(childService: List<ServiceListResponse>): List<String> {
    val mapService = mutableListOf<String>()
    val filter = childService.filter { it.isCheck }

    filter.forEach { service ->
        if (service.childService.isNotEmpty()) {
            val filterChildService = service.childService.filter { it.isCheck }
            if (filterChildService.isNotEmpty()) {
                mapService.addAll(filterChildService.map { it.serviceCode })
            }
        }

        if (service.childService.isEmpty()) {
            mapService.add(service.serviceCode)
        }
    }
    return mapService
}

fun Context.getLanguageName(code: String): LanguageResponse? {
    // Returns null when no cached language has this exact code.
    return LocalPreferences(this).getCacheLanguageWrapper().language.firstOrNull { it.code == code }
}

@JvmName("parserColorToCodeColorOf")
fun parserColorToCodeColor(context: Context, @ColorRes color: Int): String = context.parserColorToCodeColor(color)

fun Context.parserColorToCodeColor(@ColorRes color: Int): String {
    val getColor = this.getString(color)
    // Drops the first three characters of the colour string and prefixes "#", so "#ff112233"
    // becomes "#112233".
    val unsigned = getColor.substring(3)

    return "#$unsigned"
}

@JvmName("iconFormQueueStatusIdOf")
fun iconFormQueueStatusId(status: Int): Int = status.iconFormQueueStatusId()

/**
 * Each listed status maps to its own drawable; any other status returns 0, which is not a valid
 * resource id.
 */
fun Int.iconFormQueueStatusId(): Int {
    return when (this) {
        300 -> R.drawable.ic_forward_queue_300
        301 -> R.drawable.ic_receive_queue_301
        101 -> R.drawable.ic_call_queue_101
        102 -> R.drawable.ic_done_green
        104 -> R.drawable.ic_pause_104
        105 -> R.drawable.ic_unpause_105
        else -> 0
    }
}
