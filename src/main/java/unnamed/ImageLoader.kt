package unnamed

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners

/**
 * Shows images from a URL or a file path; animated gifs play.
 */
object ImageLoader {
    fun display(context: Context?, pathOrUrl: String?, imageView: ImageView) {
        if (context == null || pathOrUrl.isNullOrEmpty()) return
        Glide.with(imageView).load(pathOrUrl).into(imageView)
    }

    /** Cropped to the view, with corners rounded by radius dp. */
    fun loadRoundImage(context: Context?, url: String?, imageView: ImageView, radius: Float) {
        if (context == null || url.isNullOrEmpty()) return
        val px = (radius * imageView.resources.displayMetrics.density).toInt().coerceAtLeast(1)
        Glide.with(imageView).load(url).transform(CenterCrop(), RoundedCorners(px)).into(imageView)
    }
}
