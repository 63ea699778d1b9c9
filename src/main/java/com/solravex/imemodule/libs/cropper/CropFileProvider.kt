package com.solravex.imemodule.libs.cropper

import androidx.core.content.FileProvider
import com.solravex.imemodule.R

/**
 * 裁剪FileProvider
 */
class CropFileProvider : FileProvider(R.xml.cropper_library_file_paths)
