/*
 * Application class that generates Hilt's app-wide dependency graph.
 */
package au.com.renlabex.miwash

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class MiWashApplication : Hilt_MiWashApplication()
