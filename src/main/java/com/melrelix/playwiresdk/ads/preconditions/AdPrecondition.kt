/*
 * One check over typed params. Because P is contravariant, a check written for a supertype also
 * accepts subtypes.
 */
package com.melrelix.playwiresdk.ads.preconditions

interface AdPrecondition<in P> {
    fun check(params: P): AdPreconditionResult
}
