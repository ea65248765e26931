/*
 * Robolectric tests that drive the real profile and common-address screens against the test server
 * held by Driver, each in a fresh process after a login made through the same API calls the login
 * screen uses. The helpers chain screens: a click or list-row click is followed by Driver.follow,
 * which returns the activity that click started, so each step hands its screen to the next.
 * Assertions check three places together: the texts on screen, the server's record for the mobile
 * number, and local stores such as PassportManager and PreferencesManager. Server answers arrive
 * asynchronously, so every outcome is awaited with Driver.waitUntil.
 */
package com.bridevo.mocar

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ListView
import com.bridevo.mocar.api.api
import com.bridevo.mocar.data.LoginInfo
import com.bridevo.mocar.search.activity.CommonlyAddressSettingActivity
import com.bridevo.mocar.setting.SettingAddressActivity
import com.bridevo.mocar.setting.SettingsActivity
import com.bridevo.mocar.splash.SplashActivity
import com.bridevo.mocar.user.ModifyNickNameActivity
import com.bridevo.mocar.user.UserDetailActivity
import com.bridevo.mocar.web.WebViewIntent
import com.bridevo.utils.PassportManager
import com.bridevo.utils.PreferencesManager
import com.zallerex.mobikeapp.imagepicker.bean.ImageItem
import com.zallerex.mobikeapp.imagepicker.ui.ImageGridActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL

/** Profile (nickname, gender, avatar, qualification page) and common addresses, from the start, logged in. */
@RunWith(FreshProcessRunner::class)
@Config(application = TestApp::class)
class ProfileAndAddressesTest {
    /**
     * The number every test logs in with; server.user and server.lastCode are looked up by it.
     */
    private val mobile = "13800000001"
    /**
     * A getter, so each use reads Driver.server as it is at that moment.
     */
    private val server get() = Driver.server

    /** Logs in as the login screen does once the SMS code is accepted (verifyCodeLogin, then loginConfirm), then starts the app. */
    private fun mainScreenLoggedIn(): MainTabActivity {
        // The code is requested first so that server.lastCode has one for this number; waiting for
        // the subscriber keeps the !! below from meeting a null.
        var sent = false
        api.misc.verifyCode(mobile).subscribe { sent = true }
        Driver.waitUntil("the SMS code") { sent }
        var info: LoginInfo? = null
        // The error handler rethrows, so a refused code surfaces as that error.
        api.login.verifyCodeLogin(mobile, server.lastCode(mobile)!!).subscribe({ info = it }, { throw it })
        Driver.waitUntil("the login") { info != null }
        // Commits the login info received, so the splash started next finds a logged-in user.
        api.login.loginConfirm(true)
        val splash = Driver.start(SplashActivity::class.java)
        // The splash waits on its permission request; granting it lets it go on, and the activity
        // it starts next is the main screen that is followed.
        Driver.answerPermissions(splash, grant = true)
        Driver.waitUntil("the main screen") { shadowOf(splash).peekNextStartedActivity() != null }
        return Driver.follow(splash)
    }

    /**
     * Clicks the view and returns the activity the click started; T comes from the caller's
     * declared type, so a screen of another type fails with a cast error at that assignment.
     */
    private fun <T : Activity> tap(from: Activity, id: Int): T {
        from.findViewById<View>(id).performClick()
        return Driver.follow(from)
    }

    /**
     * Same as tap, for a ListView row; row is the adapter position.
     */
    private fun <T : Activity> tapRow(from: Activity, listId: Int, row: Int): T {
        shadowOf(from.findViewById<ListView>(listId)).performItemClick(row)
        return Driver.follow(from)
    }

    private fun texts(a: Activity) = Driver.texts(a.window.decorView)

    /**
     * The main screen is returned too, because its drawer also shows the nickname.
     */
    private fun profile(): Pair<MainTabActivity, UserDetailActivity> {
        val main = mainScreenLoggedIn()
        return main to tap(main, R.id.drawer_header)
    }

    @Test
    fun nicknameEditedInProfileReachesTheServerAndTheDrawer() {
        val (main, detail) = profile()
        // The nickname the server starts with for this number is shown before any edit.
        assertTrue(texts(detail).contains("张三"))
        // Row 0 of the profile list is the nickname row.
        val modify: ModifyNickNameActivity = tapRow(detail, R.id.list_user_detail_info, 0)
        modify.findViewById<EditText>(R.id.name_edit).setText("小张")
        modify.findViewById<View>(R.id.save).performClick()
        // The editor finishes itself once the save is answered; waiting for that puts the server
        // check after the rename.
        Driver.waitUntil("the rename") { modify.isFinishing }
        assertEquals("小张", server.user(mobile)!!.nickname)
        assertTrue(texts(detail).contains("小张"))
        // The drawer's phone_number view holds exactly one text, the new nickname.
        assertEquals("小张", Driver.texts(main.findViewById(R.id.phone_number)).single())

        // The qualification row opens its page.
        shadowOf(detail.findViewById<ListView>(R.id.list_user_detail_info)).performItemClick(2)
        // The page's intent is checked without starting it.
        val page = shadowOf(detail).nextStartedActivity
        assertTrue(page.getStringExtra(WebViewIntent.KEY_URL)!!.contains("/h5/user_auth/zh/index.html"))
    }

    @Test
    fun nicknameOverElevenCharactersOrStartingWithAnEmojiIsRefused() {
        val (_, detail) = profile()
        val modify: ModifyNickNameActivity = tapRow(detail, R.id.list_user_detail_info, 0)
        val edit = modify.findViewById<EditText>(R.id.name_edit)
        // Twelve characters are typed and the field keeps eleven, so the last is dropped.
        edit.setText("一二三四五六七八九十百千")
        assertEquals("一二三四五六七八九十百", edit.text.toString())
        // Text that begins with a surrogate pair (an emoji) is refused as a whole, leaving the
        // field empty.
        edit.setText("\uD83D\uDE00小张")
        assertEquals("", edit.text.toString())
        // Saving the empty name shows the nonnull toast, and the server keeps the old nickname.
        modify.findViewById<View>(R.id.save).performClick()
        Driver.waitUntil("the toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(modify.getString(R.string.zallerex_nick_name_nonnull), ShadowToast.getTextOfLatestToast())
        assertEquals("张三", server.user(mobile)!!.nickname)
    }

    @Test
    fun genderChosenInTheBottomSheetIsSaved() {
        val (_, detail) = profile()
        // Row 1 opens the gender bottom sheet; the button pressed next is the choice that is
        // stored as gender 2.
        shadowOf(detail.findViewById<ListView>(R.id.list_user_detail_info)).performItemClick(1)
        detail.findViewById<View>(R.id.carpool_bottomsheet_trip_cancel_button_2).performClick()
        Driver.waitUntil("the gender") { server.user(mobile)!!.gender == 2 }
        Driver.waitUntil("the gender row") { texts(detail).contains(detail.getString(R.string.zallerex_userinfo_item_gender_girl)) }
        // Server, row text and PassportManager all hold the same value, 2.
        assertEquals(2, PassportManager.getInstance().gender)
    }

    @Test
    fun avatarPickedIsUploadedAndItsUrlStored() {
        val (_, detail) = profile()
        detail.findViewById<View>(R.id.avater_circle).performClick()
        // Tapping the avatar asks for a permission; once it is granted, ImageGridActivity opens.
        Driver.answerPermissions(detail, grant = true)
        val grid: ImageGridActivity = Driver.follow(detail)
        // The user picks a photo in the system picker the stand-in opens.
        val photo = Uri.parse("content://media/external/images/media/7")
        // A 400×300 PNG is registered as the content of that URI in Robolectric's content
        // resolver, so reading the URI gives these bytes.
        val png = java.io.ByteArrayOutputStream().also { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        shadowOf(Driver.app.contentResolver).registerInputStream(photo, png.inputStream())
        // The grid gets RESULT_OK with the URI as the answer to the activity it started.
        shadowOf(grid).receiveResult(shadowOf(grid).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(photo))
        val picked = shadowOf(grid).resultIntent
        // The grid's result code and intent go to the profile screen as the answer to its
        // ImageGridActivity request, as the system would deliver them on return.
        shadowOf(detail).receiveResult(Intent(detail, ImageGridActivity::class.java), shadowOf(grid).resultCode, picked)

        Driver.waitUntil("the avatar upload") { server.user(mobile)!!.avatar.isNotEmpty() }
        val url = server.user(mobile)!!.avatar
        // The server stores the uploaded image under baseUrl + "/files/".
        assertTrue(url.startsWith(server.baseUrl + "/files/"))
        @Suppress("UNCHECKED_CAST")
        val file = File((picked.getSerializableExtra("extra_result_items") as ArrayList<ImageItem>)[0].path)
        // The bytes served at that URL match the file named in the picker's extra_result_items, so
        // the upload is that file byte for byte.
        assertTrue(URL(url).readBytes().contentEquals(file.readBytes()))
        Driver.waitUntil("the stored avatar") { PassportManager.getInstance().getAvatarPath(detail) == url }
        // The upload progress view is hidden once the upload is over.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.avatar_upload_progress).visibility) // nothing left over the avatar
    }

    @Test
    fun avatarWithoutTheStoragePermissionOpensNoPicker() {
        val (_, detail) = profile()
        detail.findViewById<View>(R.id.avater_circle).performClick()
        // Denying the permission gives a toast and starts no picker.
        Driver.answerPermissions(detail, grant = false)
        Driver.waitUntil("the toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(detail.getString(R.string.zallerex_deny_avatar_hint), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(detail).nextStartedActivity)
    }

    /**
     * Main screen, settings, address settings row 0, then address row 0 opens the search screen;
     * the address screen is returned as well because the search result is delivered to it.
     */
    private fun addressSearch(): Pair<SettingAddressActivity, CommonlyAddressSettingActivity> {
        val main = mainScreenLoggedIn()
        val settings: SettingsActivity = tap(main, R.id.settings)
        val addresses: SettingAddressActivity = tapRow(settings, R.id.settings_listview, 0)
        return addresses to tapRow(addresses, R.id.address_list, 0)
    }

    /**
     * The texts of the search list's rows.
     */
    private fun results(search: Activity) = Driver.texts(search.findViewById(R.id.search_list))

    @Test
    fun homeAddressSetBySearchShowsInItsRow() {
        val (addresses, search) = addressSearch()
        val input = search.findViewById<EditText>(R.id.search_input)
        input.setText("王府井")
        // Typing alone brings suggestions; the IME search action brings places with their street
        // addresses.
        Driver.waitUntil("suggestions") { results(search).contains("王府井百货大楼") }
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Driver.waitUntil("places") { results(search).contains("北京市东城区王府井大街255号") }
        // Picking row 0 finishes the search screen with a result, which is handed by hand to the
        // address screen as the answer to its CommonlyAddressSettingActivity request.
        shadowOf(search.findViewById<ListView>(R.id.search_list)).performItemClick(0)
        assertTrue(search.isFinishing)
        shadowOf(addresses).receiveResult(Intent(addresses, CommonlyAddressSettingActivity::class.java),
            shadowOf(search).resultCode, shadowOf(search).resultIntent)
        Driver.waitUntil("the home row") { texts(addresses).contains("王府井百货大楼") }
        assertEquals("王府井百货大楼", PreferencesManager.getInstance().firstAddress.title)
        // The address is saved on the server with position 1, the home row.
        Driver.waitUntil("the address on the server") { server.user(mobile)!!.addresses.any { it["title"] == "王府井百货大楼" && it["position"] == 1 } }
    }

    @Test
    fun searchFromBeijingOffersNothingOfShanghai() {
        val (_, search) = addressSearch()
        val input = search.findViewById<EditText>(R.id.search_input)
        input.setText("天安门")
        Driver.waitUntil("suggestions") { results(search).contains("天安门") }
        input.setText("人民广场") // 上海人民广场 is in the data, in Shanghai
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // The server has seen three keywords: each of the two texts typed and the search. Waiting
        // for all three answers before checking for an empty list keeps an earlier answer from
        // being mistaken for the last one.
        Driver.waitUntil("nothing") { server.mapKeywords.size == 3 && results(search).isEmpty() }
    }

    @Test
    fun searchSendsSymbolsIntactAndShowsNothingWithoutAMatch() {
        val (_, search) = addressSearch()
        val input = search.findViewById<EditText>(R.id.search_input)
        input.setText("H&M")
        // each answer waited for in turn: a late one would reach the newest search's listener
        Driver.waitUntil("suggestions") { server.mapKeywords.size == 1 && results(search).contains("H&M(三里屯店)") }
        val list = search.findViewById<ListView>(R.id.search_list)
        val suggestion = list.adapter.getItem(0)
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Suggestions and places share this text; the row object at position 0 changing is what
        // shows the places list has replaced the suggestions.
        Driver.waitUntil("places") { list.adapter.getItem(0) !== suggestion && results(search).contains("H&M(三里屯店)") }
        // The server received "H&M" exactly as typed, once for the suggestions and once for the
        // search.
        assertEquals(listOf("H&M", "H&M"), server.mapKeywords)
        input.setText("火星基地")
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // Keywords 3 and 4 are the suggestion for the typed text and the search; both must be
        // answered before the empty list counts.
        Driver.waitUntil("no results") { server.mapKeywords.size == 4 && results(search).isEmpty() }
    }
}
