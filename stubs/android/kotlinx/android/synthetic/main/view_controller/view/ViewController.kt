/*
 * Stands in for the accessors the kotlin-android-extensions Gradle plugin generates for
 * layout view_controller (kotlinx.android.synthetic.main.view_controller.view): one extension
 * property per id, looked up with findViewById in the view it is read on.
 */
package kotlinx.android.synthetic.main.view_controller.view

import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.quavonex.panoramiclive.R
import com.quavonex.panoramiclive.video.utils.autolinktextview.AutoLinkTextView
import com.quavonex.panoramiclive.video.view.CircleImageView

val View.ivHead: CircleImageView get() = findViewById(R.id.ivHead)
val View.tvNickname: TextView get() = findViewById(R.id.tvNickname)
val View.ivFocus: ImageView get() = findViewById(R.id.ivFocus)
val View.live: ImageView get() = findViewById(R.id.live)
val View.living: View get() = findViewById(R.id.living)
val View.rlLike: RelativeLayout get() = findViewById(R.id.rlLike)
val View.ivLike: ImageView get() = findViewById(R.id.ivLike)
val View.tvLikecount: TextView get() = findViewById(R.id.tvLikecount)
val View.ivComment: ImageView get() = findViewById(R.id.ivComment)
val View.tvCommentcount: TextView get() = findViewById(R.id.tvCommentcount)
val View.ivCollect: ImageView get() = findViewById(R.id.ivCollect)
val View.collect: TextView get() = findViewById(R.id.collect)
val View.ivShare: ImageView get() = findViewById(R.id.ivShare)
val View.tvSharecount: TextView get() = findViewById(R.id.tvSharecount)
val View.autoLinkTextView: AutoLinkTextView get() = findViewById(R.id.autoLinkTextView)
