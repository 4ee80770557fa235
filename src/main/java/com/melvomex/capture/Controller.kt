/*
 * Application subclass that starts Koin once per process, giving it the Android context, a Koin
 * fragment factory and the dashboard module, and offers a connectivity check that scans every
 * network the ConnectivityManager reports.
 */
package com.melvomex.capture

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.vellelia.geocouponalert.di.dashboardModule
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.androidx.fragment.koin.fragmentFactory
import org.koin.core.context.startKoin
import java.util.Random

class Controller : Application() {
    private val MAX_ATTEMPTS = 5
    private val BACKOFF_MILLI_SECONDS = 2000
    private val random = Random()


    override fun onCreate() {
        super.onCreate()
        // Application.onCreate runs before any activity or fragment is created, so injections
        // requested there find Koin already started.
        startKoin {
            androidLogger() // Use Koin Logger
            androidContext(this@Controller) // declare Android context
            fragmentFactory()
            // declare used modules
            koin.loadModules(
                listOf(dashboardModule)
            )
        }
    }

    /**
     * Checking for all possible internet providers
     */
    fun isConnectingToInternet(): Boolean {
        val connectivity =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info =
            connectivity.allNetworkInfo
        // Returns true at the first network in the CONNECTED state; an empty array falls through
        // to false.
        for (anInfo in info) if (anInfo.state == NetworkInfo.State.CONNECTED) {
            return true
        }
        return false
    }


}
