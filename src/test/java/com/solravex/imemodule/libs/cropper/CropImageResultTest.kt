package com.solravex.imemodule.libs.cropper

import android.graphics.Rect
import android.net.Uri
import android.os.Parcel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CropImageResultTest {
    @Test
    fun activityResultSurvivesAParcel() {
        val points = floatArrayOf(100f, 200f, 700f, 200f, 700f, 500f, 100f, 500f)
        val result = CropImage.ActivityResult(
            Uri.parse("file:///cache/picked.png"), Uri.parse("file:///cache/cropped.png"), null, points,
            Rect(0, 0, 1400, 1000), 90, Rect(100, 200, 700, 500), 2
        )
        val parcel = Parcel.obtain()
        result.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        val back = CropImage.ActivityResult.CREATOR.createFromParcel(parcel)
        parcel.recycle()

        assertEquals(result.originalUri, back.originalUri)
        assertEquals(result.croppedUri, back.croppedUri)
        assertArrayEquals(points, back.cropPoints, 0f)
        assertEquals(Rect(0, 0, 1400, 1000), back.wholeImageRect)
        assertEquals(Rect(100, 200, 700, 500), back.cropRect)
        assertEquals(90, back.rotation)
        assertEquals(2, back.sampleSize)
    }
}
