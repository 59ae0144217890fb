/* Stand-in for the maker's RallavelMobile rendering SDK's PMAdViewPresenter: an empty presenter type. */
package com.melrelix.playwiremobile.rendering

open class PMAdViewPresenter
