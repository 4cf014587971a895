package com.lanravio.service.utils

import com.lanravio.common.utils.AppContextHolder
import com.lanravio.service.AppDataManager
import com.lanravio.service.ins.InstagramSession
import com.lanravio.service.tiktok.TikTokSessionNew

/**
 * Which platform the app works for, from the settings, and whether its account is logged in.
 */
object LoginHelper {

    private const val INSTAGRAM = "Instagram"

    /** The settings name Instagram as the platform; otherwise it is TikTok. */
    fun isInstagram(): Boolean = INSTAGRAM == AppDataManager.getInstance().platform

    /** An account of the current platform is logged in. */
    fun isLogin(): Boolean {
        val context = AppContextHolder.AppContext.getContext()
        return if (isInstagram()) {
            InstagramSession.getInstance(context).currentInsUser != null
        } else {
            TikTokSessionNew(context).isLogin
        }
    }

    /** TikTok without a logged-in account: a purchase names the account by hand. */
    fun isNoLoginMode(): Boolean = !isInstagram() && !isLogin()
}
