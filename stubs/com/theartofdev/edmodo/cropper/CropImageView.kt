// Stand-in for com.theartofdev.edmodo:android-image-cropper, which no registry here serves:
// only the Guidelines value EditProfileActivity passes to CropImage.
package com.theartofdev.edmodo.cropper

class CropImageView {
    enum class Guidelines { ON }
}
