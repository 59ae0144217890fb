package com.melrelix.playwiresdk.ads

class PWTargeting {
    companion object {
        /**
         * Shared by all instances; changing it means later set or remove calls use different keys
         * than tags added before.
         */
        var clientTagBase = "cust_cli_tag_"
    }

    /**
     * Keys are unique, so writing an existing key replaces its value.
     */
    internal val targeting: HashMap<String, String> = HashMap()

    /**
     * Clears all targeting.
     *
     * @return PWTargeting instance
     */
    fun clear(): PWTargeting {
        targeting.clear()
        return this
    }

    /**
     * Adds all targeting from set.
     *
     * @param targeting Targeting to copy into this targeting
     * @return PWTargeting instance
     */
    fun add(targeting: PWTargeting): PWTargeting {
        return add(targeting.targeting)
    }

    /**
     * Adds all targeting from map.
     *
     * @param targets Targeting to copy into this targeting
     * @return PWTargeting instance
     */
    fun add(targets: Map<String, String>?): PWTargeting {
        if (targets != null) {
            targeting.putAll(targets)
        }
        return this
    }

    /**
     * Removes all targeting by key name.
     *
     * @param keys Keys to remove from this targeting
     * @return PWTargeting instance
     */
    fun remove(keys: Array<String>): PWTargeting {
        keys.forEach {
            targeting.remove(it)
        }
        return this
    }

    /**
     * Applies a specific client tag targeting key and value.
     *
     * @param tag A client tag, formatted as an identifier for ad formats. index > 0
     * @param at The index at which to apply the tag
     * @return PWTargeting instance
     */
    fun setClientTag(tag: String, at: Int): PWTargeting {
        targeting[clientTagBase + at] = tag
        return this
    }

    /**
     * Removes a specific client tag targeting key.
     *
     * @param at The index at which to remove the tag
     * @return PWTargeting instance
     */
    fun removeClientTag(at: Int): PWTargeting {
        targeting.remove(clientTagBase + at)
        return this
    }

    /**
     * Applies or removes a set of targeting tags. Identical to calling setClientTag or removeClientTag with increasing at
     *
     * @param tags An array of client tag string formatted identifiers for ad formats. Null entries will remove their respective tag index
     * @return PWTargeting instance
     */
    fun setClientTags(tags: Array<String?>): PWTargeting {
        // Indexes start at 1: ["a", null] sets cust_cli_tag_1 to "a" and removes cust_cli_tag_2.
        // The elvis branch runs only for null entries, because apply returns non-null.
        tags.forEachIndexed { index, tag -> tag?.apply { setClientTag(this, index + 1) } ?: removeClientTag(index + 1) }
        return this
    }
}
