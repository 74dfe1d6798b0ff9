/*
 * Lists a search URL prefix and host fragments of video sites, suited to substring checks against
 * a page URL.
 */
package com.utils

object DownloadWebUrl {

    /**
     * Ends with q= so an encoded query can be appended directly; num=20 asks for twenty results.
     */
    const val GOOGLE_CUSTOM_URL = "https://www.google.com/search?num=20&q="
    const val YOUTUBE = "youtube.com"
    const val YTBE = "youtu.be"
    const val FACEBOOK = "facebook.com"
    const val TUNE = "tune.pk"

    const val DAILYMOTION = "dailymotion.com"

    const val PORNHUB = "pornhub.com"
    const val LIVELEAK = "liveleak.com"
    const val VIMEO = "vimeo.com"
    const val VIMEOURL = "vimeo.com"
    const val FLIPAGRAM = "flipagram.com"
    const val INSTAGRAM = "instagram.com"
    const val XNXX = "xnxx.com"
    const val XVIDEOS = "xvideos.com"
    const val FUNNYORDIE = "funnyordie.com"
    const val TWITTER = "twitter.com"
    /**
     * This fragment has no domain suffix, so it matches any URL that contains it.
     */
    const val HENTAIHAVEN = "hentaihaven"
    const val VUCLIP = "vuclip.com"
    const val VSHOW = "vshow.me"
}
