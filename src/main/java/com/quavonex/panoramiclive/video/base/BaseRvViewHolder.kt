/*
 * A base ViewHolder that binds the ButterKnife-annotated fields of subclasses to views in the item
 * view when it is constructed.
 */
package com.quavonex.panoramiclive.video.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import butterknife.ButterKnife

/**
 * @描述 RecyclerView ViewHolder基类
 */
open class BaseRvViewHolder(itemView: View?) : RecyclerView.ViewHolder(itemView!!) {

    init {
        //绑定ButterKnife
        ButterKnife.bind(this, itemView!!)
    }
}
