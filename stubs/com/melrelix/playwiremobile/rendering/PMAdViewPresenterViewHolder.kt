/* Stand-in for the maker's RallavelMobile rendering SDK's PMAdViewPresenterViewHolder: presentation callbacks. */
package com.melrelix.playwiremobile.rendering

interface PMAdViewPresenterViewHolder {
    fun willStartPresentingAd(presenter: PMAdViewPresenter, refresh: Boolean)

    fun didEndPresentingAd(presenter: PMAdViewPresenter, willRefresh: Boolean)
}
