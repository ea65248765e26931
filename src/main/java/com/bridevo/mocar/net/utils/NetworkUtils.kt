package com.bridevo.mocar.net.utils

import java.io.InputStream
import java.security.KeyStore
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object NetworkUtils {

    class SSLParams(val sslSocketFactory: SSLSocketFactory, val x509TrustManager: X509TrustManager)

    /**
     * Trusts only the certificates of the given BKS keystore. Returns null, so that the platform's
     * trust is used, when debuggable or when the keystore cannot be loaded (empty, unreadable, or
     * no BKS provider). The stream is always closed.
     */
    fun createSSLParams(certificates: InputStream, password: String, debuggable: Boolean): SSLParams? = certificates.use {
        if (debuggable) return null
        try {
            val keyStore = KeyStore.getInstance("BKS").apply { load(it, password.toCharArray()) }
            if (keyStore.size() == 0) return null
            val trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            trustManagerFactory.init(keyStore)
            val trustManager = trustManagerFactory.trustManagers.filterIsInstance<X509TrustManager>().firstOrNull()
                    ?: return null
            val sslContext = SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustManager), null) }
            SSLParams(sslContext.socketFactory, trustManager)
        } catch (e: Exception) {
            null
        }
    }
}
