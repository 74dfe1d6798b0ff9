/*
 * Holds one short video's player configuration as a tree of plain mutable objects. The root points
 * to nested holders for build, embed, request, user and video data, and the request branch carries
 * the playable sources under files. No type here has methods or logic, and every property is a var
 * with a default, so an instance can be created empty and filled field by field in any order.
 * Nested classes are not inner, so each one can be constructed without a root instance.
 */
package com.bean

/**
 * 一条 小视频
 */
class QVimeoVideoBean {

    var build: BuildBeanX? = null
    var cdn_url: String? = null
    var embed: EmbedBean? = null
    var player_url: String? = null
    var request: RequestBean? = null
    var user: UserBean? = null
    var video: VideoBean? = null
    /**
     * view is an Int defaulting to 0, so an unset value cannot be told apart from an explicit
     * zero. The same holds for every Int, Double and Boolean property in this tree, while String,
     * list and object properties use null for unset.
     */
    var view: Int = 0
    var vimeo_url: String? = null

    /**
     * This is a different type from RequestBean.BuildBean, which has js where this one has rpc.
     * The two are not interchangeable even though both sit under a field named build.
     */
    class BuildBeanX {
        var player: String? = null
        var rpc: String? = null

    }

    /**
     * Most embed options are declared as Int rather than Boolean, so code reading them has to
     * compare numbers.
     */
    class EmbedBean {

        var api: Int = 0
        var autopause: Int = 0
        var autoplay: Int = 0
        var color: String? = null
        var context: String? = null
        var dnt: Int = 0
        var email: EmailBean? = null
        var log_plays: Int = 0
        var loop: Int = 0
        var on_site: Int = 0
        var outro: String? = null
        var player_id: String? = null
        /**
         * quality is typed Any?, so it accepts a value of any type and gives callers no
         * compile-time type. Readers must check or cast it before use.
         */
        var quality: Any? = null
        var settings: SettingsBean? = null
        var time: Int = 0

        class EmailBean {

            var confirmation: String? = null
            var text: String? = null
            var time: Int = 0
        }

        class SettingsBean {

            var branding: Int = 0
            var byline: Int = 0
            var collections: Int = 0
            var color: Int = 0
            var embed: Int = 0
            var fullscreen: Int = 0
            var info_on_pause: Int = 0
            var instant_sidedock: Int = 0
            var like: Int = 0
            var logo: Int = 0
            var playbar: Int = 0
            var portrait: Int = 0
            var scaling: Int = 0
            var share: Int = 0
            var spatial_compass: Int = 0
            var spatial_label: Int = 0
            var title: Int = 0
            var volume: Int = 0
            var watch_later: Int = 0

            class BadgeBean {

                var height: Int = 0
                var id: Int = 0
                var img: String? = null
                var img_2x: String? = null
                var link: String? = null
                var name: String? = null
                var svg: String? = null
                var width: Int = 0
            }
        }
    }

    class RequestBean {

        var comscore_id: String? = null
        var cookie_domain: String? = null
        var country: String? = null
        var currency: String? = null
        var expires: Int = 0
        var lang: String? = null
        /**
         * referrer is also Any?, and so are captions and quality in CookieBean; all of them need a
         * runtime check before use.
         */
        var referrer: Any? = null
        var session: String? = null
        var signature: String? = null
        var timestamp: Int = 0
        var build: BuildBean? = null
        var cookie: CookieBean? = null
        var files: FilesBean? = null
        var flags: FlagsBean? = null
        var gc_debug: GcDebugBean? = null
        var sentry: SentryBean? = null
        var thumb_preview: ThumbPreviewBean? = null
        var urls: UrlsBean? = null
        var ab_tests: AbTestsBean? = null

        class BuildBean {

            var js: String? = null
            var player: String? = null
        }

        class CookieBean {

            var captions: Any? = null
            var hd: Int = 0
            var quality: Any? = null
            var scaling: Int = 0
            var volume: Int = 0
        }

        /**
         * Holds the playable sources in three forms. dash and hls each describe CDN endpoints, and
         * progressive is a list with one entry per rendition. Any of the three may be null, so a
         * reader must check each before choosing a source.
         */
        class FilesBean {

            var dash: DashBean? = null
            var hls: HlsBean? = null
            var progressive: List<ProgressiveBean>? = null

            class DashBean {

                /**
                 * CdnsBean and HlsBean's CdnsBeanX have the same shape but are distinct classes.
                 * Code that handles both must treat them separately or copy values across.
                 */
                var cdns: CdnsBean? = null
                var default_cdn: String? = null
                var isSeparate_av: Boolean = false
                var streams: List<StreamsBean>? = null

                class CdnsBean {

                    var akfire_interconnect: AkfireInterconnectBean? = null
                    var fastly_skyfire: FastlySkyfireBean? = null

                    class AkfireInterconnectBean {

                        var origin: String? = null
                        var url: String? = null
                    }

                    class FastlySkyfireBean {

                        var origin: String? = null
                        var url: String? = null
                    }
                }

                class StreamsBean {

                    var profile: Int = 0
                    var id: Int = 0
                    /**
                     * fps is nullable here, but ProgressiveBean and VideoBean declare it as
                     * non-null Double with 0.0. Only stream entries need a null check before
                     * arithmetic.
                     */
                    var fps: Double? = null
                    var quality: String? = null
                }
            }

            class HlsBean {

                var cdns: CdnsBeanX? = null
                var default_cdn: String? = null
                var isSeparate_av: Boolean = false

                class CdnsBeanX {

                    var akfire_interconnect: AkfireInterconnectBeanX? = null
                    var fastly_skyfire: FastlySkyfireBeanX? = null

                    class AkfireInterconnectBeanX {

                        var origin: String? = null
                        var url: String? = null
                    }

                    class FastlySkyfireBeanX {

                        var origin: String? = null
                        var url: String? = null
                    }
                }
            }

            /**
             * Each rendition carries its own url, cdn, origin and dimensions. Choosing one, for
             * example the largest height, means scanning the list, since nothing here orders or
             * indexes it.
             */
            class ProgressiveBean {

                var profile: Int = 0
                var width: Int = 0
                var mime: String? = null
                var fps: Double = 0.0
                var url: String? = null
                var cdn: String? = null
                var quality: String? = null
                var id: Int = 0
                var origin: String? = null
                var height: Int = 0


            }
        }

        /**
         * FlagsBean has no body and no properties, so an instance holds no data; AbTestsBean below
         * is the same.
         */
        class FlagsBean

        class GcDebugBean {

            var bucket: String? = null


        }

        class SentryBean {

            var url: String? = null
            /**
             * isEnabled and isDebug_enabled are Booleans defaulting to false, unlike the
             * Int-valued switches in EmbedBean and SettingsBean.
             */
            var isEnabled: Boolean = false
            var debug_intent: Int = 0
            var isDebug_enabled: Boolean = false


        }

        /**
         * Holds one url with the image's overall width and height plus frame_width, frame_height,
         * frames and columns. Nothing in this class derives frame positions from these numbers.
         */
        class ThumbPreviewBean {

            var url: String? = null
            var frame_width: Int = 0
            var frames: Int = 0
            var width: Int = 0
            var columns: Int = 0
            var frame_height: Int = 0
            var height: Int = 0


        }

        /**
         * Every entry is an independent nullable String, so any single url may be missing while
         * the others are set.
         */
        class UrlsBean {

            var flideo: String? = null
            var vuid_js: String? = null
            var zeroclip_swf: String? = null
            var zeroclip_js: String? = null
            var js: String? = null
            var proxy: String? = null
            var css: String? = null
            var three_js: String? = null
            var comscore_js: String? = null
            var moog_js: String? = null
            var chromeless_css: String? = null
            var blurr: String? = null
            var chromeless_js: String? = null
            var moog: String? = null
        }

        class AbTestsBean
    }

    /**
     * The status fields, such as liked, logged_in and owner, are Ints defaulting to 0, not
     * Booleans.
     */
    class UserBean {

        var account_type: String? = null
        var id: Int = 0
        var liked: Int = 0
        var logged_in: Int = 0
        var mod: Int = 0
        var owner: Int = 0
        var progress: Int = 0
        var watch_later: Int = 0
    }

    /**
     * duration, width and height are plain Ints defaulting to 0. Code dividing by or scaling with
     * them has to guard against the zero left when they are unset.
     */
    class VideoBean {

        var allow_hd: Int = 0
        var default_to_hd: Int = 0
        var duration: Int = 0
        var embed_code: String? = null
        var embed_permission: String? = null
        var fps: Double = 0.0
        var hd: Int = 0
        var height: Int = 0
        var id: Int = 0
        var lang: String? = null
        var owner: OwnerBean? = null
        var privacy: String? = null
        var rating: RatingBean? = null
        var share_url: String? = null
        var spatial: Int = 0
        var thumbs: ThumbsBean? = null
        var title: String? = null
        var url: String? = null
        var width: Int = 0

        class OwnerBean {

            var account_type: String? = null
            var id: Int = 0
            var img: String? = null
            var img_2x: String? = null
            var name: String? = null
            var url: String? = null
        }

        class RatingBean {

            var id: Int = 0
        }

        class ThumbsBean {

            // Thumbnail URLs keyed by width
            var `_$1280`: String? = null
            var `_$640`: String? = null
            var `_$960`: String? = null
            /**
             * base is a separate nullable string alongside the width-keyed entries. Each of the
             * four may be null on its own.
             */
            var base: String? = null
        }
    }
}
