/*
 * Handles a share-board pick for CourseIntroFragment. Only the WEIXIN choice starts a share of
 * webUrl, and any other choice does nothing. The attached listener shows a toast and calls the
 * fragment's onDialogEnd on result, error or cancel, so the fragment gets that call whichever way
 * a started share finishes.
 */
package com.bradano.bubugao.components.course

import com.bradano.bubugao.utils.ToastUtil
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMWeb
import com.umeng.socialize.shareboard.SnsPlatform
import com.umeng.socialize.utils.ShareBoardlistener

class CourseIntroFragmentShareClosure(
    private val fragment: CourseIntroFragment,
    private val webUrl: UMWeb
) :
    ShareBoardlistener {
    override fun onclick(snsPlatform: SnsPlatform?, share_media: SHARE_MEDIA?) {
        when (share_media) {
            SHARE_MEDIA.WEIXIN -> {
                // share_media is non-null here because it matched WEIXIN, so !! cannot throw.
                ShareAction(fragment.requireActivity()).setPlatform(share_media!!)
                    .setCallback(object : UMShareListener {
                        override fun onResult(share_media: SHARE_MEDIA?) {
                            ToastUtil.showToast(fragment.requireContext(), "分享成功")
                            fragment.onDialogEnd()
                        }

                        override fun onError(share_media: SHARE_MEDIA?, throwable: Throwable?) {
                            ToastUtil.showToast(fragment.requireContext(), "分享出错")
                            fragment.onDialogEnd()
                        }

                        override fun onCancel(share_media: SHARE_MEDIA?) {
                            ToastUtil.showToast(fragment.requireContext(), "分享成功")
                            fragment.onDialogEnd()
                        }

                        // onStart shows no toast and does not call onDialogEnd; only the three
                        // finishing callbacks do.
                        override fun onStart(share_media: SHARE_MEDIA?) {}
                    }).withMedia(webUrl)
                    .share()
            }
            else -> {}
        }
    }
}
