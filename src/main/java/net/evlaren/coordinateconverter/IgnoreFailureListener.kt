package net.evlaren.coordinateconverter

import com.google.android.gms.tasks.OnFailureListener

// los fallos al obtener la última ubicación se ignoran
internal object IgnoreFailureListener : OnFailureListener {
    override fun onFailure(e: Exception) = Unit
}
