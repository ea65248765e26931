/*
 * Gathers device identifiers and network addresses, computes MD5 hex strings, and adds Context
 * extensions that check permissions and read or switch the Bluetooth adapter. The getters return
 * an empty string rather than null on their failure paths: a missing permission, an absent service
 * or interface, or a caught exception. Permission-gated lookups call hasPermission before touching
 * a system service.
 */
package com.bridevo.utils

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.pm.PackageManager
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.telephony.TelephonyManager
import com.bridevo.mocar.lib.core.android.app.androidApp
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * 获取设备信息相关操作
 *
 */
object DeviceInfoUtils {

    /**
     * 获得设备的IMEI，非异步方法，需要有防抖动机制防止过多的调用。
     */
    fun getIMEI(context: Context): String {
        try {
            // Without READ_PHONE_STATE the lookup is skipped and the method falls through to the
            // empty result.
            if (context.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    // From API 26 the imei property is used, while older releases read deviceId. A
                    // null manager or a null value yields an empty string.
                    tm?.imei ?: ""
                else
                    tm?.deviceId ?: ""
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * 获取androidId
     */
    fun getAndroidId() : String {
        var androidId = ""
        try {
            // A null from the settings provider becomes an empty string, so the result is never
            // null.
            androidId = Settings.Secure.getString(androidApp.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
            // 许多设备共用的无效 ANDROID_ID
            if (androidId == "9774d56d682e549c")
                androidId = ""
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return androidId
    }

    /**
     * Reads the int with its lowest byte as the first octet. For example, 0x0100A8C0 gives C0=192,
     * A8=168, 00=0, 01=1, which is 192.168.0.1. The masks keep each part in 0..255 even for
     * negative ints.
     */
    fun intIP2StringIP(ip: Int): String = "${ip and 0xFF}.${(ip shr 8) and 0xFF}.${(ip shr 16) and 0xFF}.${(ip shr 24) and 0xFF}"

        /**
     * 获取WIFI ip地址，非异步方法，需要有防抖动机制防止过多的调用
     */
    fun getWifiIPAddress(context: Context): String {
        try {
            if (context.hasPermission(Manifest.permission.ACCESS_WIFI_STATE)) {
                val wifiMgr = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
                wifiMgr?.connectionInfo?.apply {
                    // Returns from inside apply, so a null manager or null connection info falls
                    // through to the empty string. An ipAddress of 0 becomes 0.0.0.0.
                    return DeviceInfoUtils.intIP2StringIP(ipAddress)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ""
    }

    /**
     * 获取移动ip地址
     */
    fun getMobileIpAddress(): String {
        try {
            // Walks the interfaces in enumeration order and returns the first non-loopback IPv4
            // address, skipping IPv6. With several active interfaces, the result depends on that
            // order.
            val en = NetworkInterface.getNetworkInterfaces()
            while (en.hasMoreElements()) {
                val intf = en.nextElement()
                val enumIpAddr = intf.inetAddresses
                while (enumIpAddr.hasMoreElements()) {
                    val inetAddress = enumIpAddr.nextElement()
                    if (!inetAddress.isLoopbackAddress && inetAddress is Inet4Address) {
                        return inetAddress.hostAddress
                    }
                }
            }
        } catch (e: SocketException) {
            e.printStackTrace()
        }

        return ""
    }



    fun getMacAddress(): String {
        try {
            // Looks at wlan0 only when eth1 does not exist. If neither exists, the result is
            // empty.
            val net = NetworkInterface.getByName("eth1") ?: NetworkInterface.getByName("wlan0")
                    ?: return ""

            val buf = StringBuffer()

            // Each byte is written as two uppercase hex digits plus a colon; for example, bytes
            // 0x0A and 0x1B give "0A:1B:". A null hardware address leaves the buffer empty.
            net.hardwareAddress?.forEach {
                buf.append(String.format("%02X:", it))
            }
            // Trims the trailing colon only when something was appended, which avoids deleting at
            // index -1.
            if (buf.isNotEmpty())
                buf.deleteCharAt(buf.length - 1)

            return buf.toString()
        } catch (e: SocketException) {
            e.printStackTrace()
        }

        return ""
    }

    /**
     * md5计算
     */
    fun md5(byteArray: ByteArray): String {
        var re_md5 = ""
        try {
            val md = MessageDigest.getInstance("MD5")
            val md5 = md.digest(byteArray)
            val sb = StringBuffer()
            for (i in md5.indices) {
                // Masking with 0xFF maps a signed byte to 0..255, so -1 becomes "ff" and not
                // "ffffffff". Single digits get a leading zero, as 5 becomes "05", so a successful
                // digest gives 32 lowercase hex characters.
                val b = md5[i].toInt() and 0xFF
                var str = Integer.toHexString(b)
                if (str.length < 2) {
                    str = "0$str"
                }
                sb.append(str)
            }
            re_md5 = sb.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Stays empty when the digest could not be computed.
        return re_md5
    }
}


fun Context.hasPermission(permission: String): Boolean {
    // Any result other than PERMISSION_GRANTED, such as denied, gives false.
    return ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED
}

fun Context.isBleEnabled(): Boolean {
    return this.let {
        // Gives false without the BLUETOOTH permission or when the device has no default adapter.
        if (it.hasPermission(Manifest.permission.BLUETOOTH)) BluetoothAdapter.getDefaultAdapter()?.isEnabled ?: false
        else false
    }
}

fun Context.openBlueTooth(): Boolean {
    // Gives false below API 18 or without BLUETOOTH_ADMIN. Otherwise it returns enable()'s result,
    // or false when no adapter exists.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 || !this.hasPermission(Manifest.permission.BLUETOOTH_ADMIN))
        return false
    return BluetoothAdapter.getDefaultAdapter()?.enable() ?:false
}

fun Context.closeBlueTooth(): Boolean {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2
            || !this.hasPermission(Manifest.permission.BLUETOOTH)
            || !this.hasPermission(Manifest.permission.BLUETOOTH_ADMIN))
        return false

    val btAdapter = BluetoothAdapter.getDefaultAdapter()
    // Only an enabled adapter is asked to disable, so an adapter that is already off also yields
    // false.
    if (btAdapter != null && btAdapter.isEnabled)
        return btAdapter.disable()
    return false
}
