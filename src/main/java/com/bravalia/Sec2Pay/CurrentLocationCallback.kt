package com.bravalia.Sec2Pay

import android.location.Location
import android.os.Looper
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/** getCurrentLocation (kind 2): the last known fix, or else the next one, goes to MainActivity and the page. */
class CurrentLocationCallback(private val kind: Int, private val act: MainActivity, private val client: FusedLocationProviderClient) :
    LocationCallback(), OnCompleteListener<Location> {

    override fun onComplete(task: Task<Location>) {
        val location = if (task.isSuccessful) task.result else null
        if (location != null) return deliver(location)
        client.requestLocationUpdates(
            LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000).build(), this, Looper.getMainLooper()
        )
    }

    override fun onLocationResult(result: LocationResult) {
        client.removeLocationUpdates(this)
        result.lastLocation?.let { deliver(it) }
    }

    private fun deliver(location: Location) {
        act.latitude = location.latitude
        act.longitude = location.longitude
        act.callPage("setCurrentLocation", location.latitude, location.longitude)
    }
}
