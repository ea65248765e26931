/*
 * Packs the settings for opening an in-app web page into an ACTION_VIEW Intent, and reads them
 * back out. Callers use raw for just a URL and title, or chain Builder methods. Builder changes
 * one private WebViewIntent until build calls toIntent. The receiving side rebuilds the values
 * with fromIntent. toIntent and fromIntent must keep using the same KEY_ constant for each field,
 * and every field is written on every toIntent call, including null strings.
 */
package com.bridevo.mocar.web

import android.content.Intent
import android.net.Uri

class WebViewIntent {

    companion object {

        /**
         * These are the extra names. Each is written by toIntent and read by fromIntent, so if one
         * side uses a different key, the reader silently falls back to its default.
         */
        const val KEY_WHITE_NO_TITLE = "com.bridevo.extra.webview.no_title"
        const val KEY_BACK_FINISH = "com.bridevo.extra.webview.back_or_finish"
        const val KEY_BACK_FINISH_IC = "com.bridevo.extra.webview.back_or_finish_ic"
        const val KEY_TITLE = "com.bridevo.extra.webview.title"
        const val KEY_URL = "com.bridevo.extra.webview.url"
        const val KEY_URL_INTERCEPT = "com.bridevo.extra.webview.url_intercept"
        const val KEY_SOURCE = "com.bridevo.extra.webview.source"
        const val KEY_SOURCE_EXTRA = "com.bridevo.extra.webview.source.ext"
        const val KEY_SOURCE_EXTRA2 = "com.bridevo.extra.webview.source.ext2"
        const val KEY_NEED_RELOAD = "com.bridevo.extra.webview.need_reload"
        const val KEY_IS_OPEN_CACHE = "com.bridevo.extra.webview.is_open_cache"

        fun raw(url: String?, title : String?): Intent {
            val wit = WebViewIntent()
            wit.url = url
            wit.title = title
            return wit.toIntent()
        }

        /**
         * Unlike fromBuilder(url), this leaves the title null rather than empty.
         */
        fun raw(url: String): Intent {
            val wit = WebViewIntent()
            wit.url = url
            return wit.toIntent()
        }

        /**
         * Starts with an empty title, not null, so the title extra is written as an empty string.
         */
        fun fromBuilder(url: String): Builder {
            return Builder(url, "")
        }

        fun fromBuilder(url: String?, title: String?): Builder {
            return Builder(url, title)
        }

        /**
         * A null intent gives a plain instance with the field defaults. If the intent lacks an
         * extra, the field gets the default named here. For KEY_BACK_FINISH that differs from the
         * field default: a missing extra reads as true, while a fresh instance holds false.
         * deepLink is not carried in extras and keeps its default.
         */
        fun fromIntent(intent: Intent?): WebViewIntent {
            val wit = WebViewIntent()
            if (intent != null) {
                wit.disableTitle = intent.getBooleanExtra(KEY_WHITE_NO_TITLE, false)
                wit.backOtherwiseClose = intent.getBooleanExtra(KEY_BACK_FINISH, true)
                wit.backIcOtherwiseCloseIc = intent.getBooleanExtra(KEY_BACK_FINISH_IC, true)
                wit.title = intent.getStringExtra(KEY_TITLE)
                wit.url = intent.getStringExtra(KEY_URL)
                wit.needIntercept = intent.getBooleanExtra(KEY_URL_INTERCEPT, false)
                wit.source = intent.getIntExtra(KEY_SOURCE, 0)
                wit.sourceExtra = intent.getStringExtra(KEY_SOURCE_EXTRA)
                wit.sourceExtra2 = intent.getStringExtra(KEY_SOURCE_EXTRA2)
                wit.needReload = intent.getBooleanExtra(KEY_NEED_RELOAD, false)
                wit.isOpenCache = intent.getBooleanExtra(KEY_IS_OPEN_CACHE, true)
            }
            return wit
        }
    }

    interface Source {
        companion object {
            /**
             * A named value for source; fromIntent reads 0 when no source was set.
             */
            val PUSH = 100
        }
    }

    /**
     * Used only as the Intent data Uri in toIntent. fromIntent never restores it, so a round trip
     * always yields this default.
     */
    var deepLink = "xinte://home/web"

    var title: String? = null

    var url: String? = null

    var source: Int = 0

    /**
     * Defaults to empty rather than null, and the Builder setters turn null into empty, but
     * fromIntent stores null when the extra is absent.
     */
    var sourceExtra: String? = ""

    var sourceExtra2: String? = ""

    var backOtherwiseClose = false

    var backIcOtherwiseCloseIc = true

    var disableTitle = false

    var needIntercept = false

    var needReload = false

    var isOpenCache = true

    /**
     * Builds a new Intent on each call, so build may be called more than once, and later Builder
     * changes leave earlier intents as they were.
     */
    fun toIntent(): Intent {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(deepLink))
        intent.putExtra(KEY_TITLE, title)
        intent.putExtra(KEY_URL, url)
        intent.putExtra(KEY_BACK_FINISH, backOtherwiseClose)
        intent.putExtra(KEY_BACK_FINISH_IC, backIcOtherwiseCloseIc)
        intent.putExtra(KEY_WHITE_NO_TITLE, disableTitle)
        intent.putExtra(KEY_URL_INTERCEPT, needIntercept)
        intent.putExtra(KEY_SOURCE, source)
        intent.putExtra(KEY_SOURCE_EXTRA, sourceExtra)
        intent.putExtra(KEY_SOURCE_EXTRA2, sourceExtra2)
        intent.putExtra(KEY_NEED_RELOAD, needReload)
        intent.putExtra(KEY_IS_OPEN_CACHE, isOpenCache)
        return intent
    }

    /**
     * Each setter changes the one private instance and returns this for chaining. Paired calls
     * such as naviBack and naviClose overwrite the same field, so the last call wins.
     */
    class Builder(url: String?, title: String?) {

        private val wit: WebViewIntent = WebViewIntent()
                .apply {
                    this.title = title
                    this.url = url
                }

        fun setTitle(title: String): Builder {
            wit.title = title
            return this
        }

        fun setUrl(url: String): Builder {
            wit.url = url
            return this
        }

        fun naviBack(): Builder {
            wit.backOtherwiseClose = true
            return this
        }

        fun naviClose(): Builder {
            wit.backOtherwiseClose = false
            return this
        }

        fun backIcon(): Builder {
            wit.backIcOtherwiseCloseIc = true
            return this
        }

        fun closeIcon(): Builder {
            wit.backIcOtherwiseCloseIc = false
            return this
        }

        fun disableTitle(): Builder {
            wit.disableTitle = true
            return this
        }

        fun needIntercept(): Builder {
            wit.needIntercept = true
            return this
        }

        fun needReload(): Builder {
            wit.needReload = true
            return this
        }

        fun setDeepLink(deepLink: String): Builder {
            wit.deepLink = deepLink
            return this
        }

        fun setSource(source: Int): Builder {
            wit.source = source
            return this
        }

        fun setSourceExtra(sourceExtra: String?): Builder {
            wit.sourceExtra = sourceExtra ?: ""
            return this
        }

        fun setSourceExtra2(extra: String?): Builder {
            wit.sourceExtra2 = extra ?: ""
            return this
        }

        /**
         * No Builder method turns caching back on; isOpenCache starts true.
         */
        fun closeCache(): Builder {
            wit.isOpenCache = false
            return this
        }

        fun build(): Intent {
            return wit.toIntent()
        }
    }
}
