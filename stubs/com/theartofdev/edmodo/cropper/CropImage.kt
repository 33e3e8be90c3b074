// Stand-in for com.theartofdev.edmodo:android-image-cropper, which no registry here serves:
// opens the system image picker (no crop screen) and hands back the picked image's uri.
package com.theartofdev.edmodo.cropper

import android.app.Activity
import android.content.Intent
import android.net.Uri

object CropImage {
    const val CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203

    fun activity(): ActivityBuilder {
        return ActivityBuilder()
    }

    fun getActivityResult(data: Intent?): ActivityResult? {
        val uri = data?.data ?: return null
        return ActivityResult(uri)
    }

    class ActivityBuilder {
        fun setGuidelines(guidelines: CropImageView.Guidelines): ActivityBuilder {
            return this
        }

        fun start(activity: Activity) {
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "image/*"
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE)
        }
    }

    class ActivityResult(val uri: Uri)
}
