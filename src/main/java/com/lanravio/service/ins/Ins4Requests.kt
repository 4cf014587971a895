package com.lanravio.service.ins

import android.content.Context
import com.lanravio.common.utils.SpUtils
import com.lanravio.service.data.bean.reponse.FeedTask

/**
 * The Instagram account's posts for the media pickers (SP_USER_VIDEOS).
 */
object Ins4Requests {

    /**
     * Replaces the cached media list with the posts of the Instagram user insId/userName. No
     * source of Instagram posts is reachable from the app, so the list is empty: the pickers show
     * no post of the previous account.
     */
    fun getInsPost(context: Context, insId: String?, userName: String?, callback: ((List<FeedTask.Media>) -> Unit)?) {
        val posts = ArrayList<FeedTask.Media>()
        SpUtils.putList(context, "SP_USER_VIDEOS", posts)
        callback?.invoke(posts)
    }
}
