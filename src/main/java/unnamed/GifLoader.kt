package unnamed

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide

import java.io.File

/**
 * Plays an animated gif from a file on the device in an ImageView.
 */
object GifLoader {
    fun load(context: Context?, path: String?, imageView: ImageView) {
        if (context == null || path.isNullOrEmpty()) return
        Glide.with(imageView).asGif().load(File(path)).into(imageView)
    }
}
